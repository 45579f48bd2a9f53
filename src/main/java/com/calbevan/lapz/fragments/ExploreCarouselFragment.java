/*
 * Displays one carousel image, titled with its module reference, and reports clicks and load
 * completion to the host activity. newInstance packs the URL, the reference and a position count
 * into the fragment arguments. onCreate reads them back, so the values survive recreation by the
 * fragment manager. onCreateView then loads the image with Glide and wires the click handler. The
 * host is expected to implement OnExploreCarouselFragmentInteractionListener; onAttach only logs
 * an error otherwise.
 */
package com.calbevan.lapz.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calbevan.lapz.R;

public class ExploreCarouselFragment extends Fragment {

    /**
     * Keys for the arguments Bundle, shared by newInstance when writing and onCreate when reading.
     */
    private static String IMAGE_URL = "carouselImageUrl";
    private static String MODULE_REF = "moduleReference";
    private static String COUNT = "count";

    private String mImageUrl;
    private String mModuleRef;
    /**
     * The position handed back to the host through onImageLoaded, so the host knows which slide
     * finished.
     */
    private int currentCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnExploreCarouselFragmentInteractionListener) {
            mListener = (OnExploreCarouselFragmentInteractionListener)context;
        } else {
            Log.e("ExploreCarouselFragment", "Not implemented");
        }
    }

    public interface OnExploreCarouselFragmentInteractionListener {
        void onImageClicked(String moduleRef);
        void onImageLoaded(int count);
    }

    private OnExploreCarouselFragmentInteractionListener mListener;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the values
     * come from the arguments instead.
     */
    public ExploreCarouselFragment() {

    }

    /**
     * Use this factory rather than setting fields directly, so the values are kept in the
     * arguments across recreation.
     */
    public static ExploreCarouselFragment newInstance(String url,String reference,int currentCount) {
        ExploreCarouselFragment fragment = new ExploreCarouselFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        args.putString(MODULE_REF, reference);
        args.putInt(COUNT,currentCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore_carousel, container, false);
        initImage(rootView);

        return rootView;
    }

    private void initImage(View rootView) {
        ImageView imageView = rootView.findViewById(R.id.explore_carousel_image);
        // The placeholder drawable is shown until the download finishes. A null URL leaves Glide's
        // failure path in charge.
        Glide.with(getActivity()).load(mImageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide apply its default failure handling to the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Notify the listener which position has finished loading
                mListener.onImageLoaded(currentCount);
                // Returning false lets Glide still put the drawable into imageView after the
                // listener is notified.
                return false;
            }
        }).placeholder(R.drawable.module_loading).into(imageView);
        imageView.setOnClickListener(view -> {
            // The click reports the module reference, which the host can use to open that module.
            mListener.onImageClicked(mModuleRef);
        });
        TextView title = rootView.findViewById(R.id.explore_carousel_title);
        // The title shows the raw reference string passed to newInstance.
        title.setText(mModuleRef);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the URL and reference stay null and the count stays 0.
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(IMAGE_URL);
            mModuleRef = getArguments().getString(MODULE_REF);
            currentCount = getArguments().getInt(COUNT);
        }
    }
}
