/*
 * Shows slider entries as RecyclerView items, each with an image that Glide loads from the entry's
 * slider file and a title taken from the projectName of the project the entry points to. When a
 * listener is given, tapping an item reports its position and its entry.
 */
package com.calbevan.lapz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseSliderModuleList;

import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.ViewHolder> {

    private Context mContext;
    private List<ParseSliderModuleList> list;
    private CarouselEventListener mListener;

    public CarouselAdapter(Context ctx, CarouselEventListener carouselEventListener, List<ParseSliderModuleList> sliderModuleList) {
        mContext = ctx;
        mListener = carouselEventListener;
        list = sliderModuleList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_explore_carousel, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ParseSliderModuleList sliderModule = list.get(position);
        // module_loading is shown until the image arrives, and DiskCacheStrategy.ALL keeps both
        // the downloaded and the transformed image on disk so later binds can skip the network.
        Glide.with(mContext).load(sliderModule.getSliderImage().getUrl()).placeholder(R.drawable.module_loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mCarouselImage);
        try {
            // A missing module reference or projectName throws NullPointerException, and the title
            // is then left empty.
            holder.mCarouselTitle.setText(sliderModule.getModuleRef().get("projectName").toString());
        } catch (NullPointerException nullExp) {
            holder.mCarouselTitle.setText("");
        }
        if (mListener != null) {
            // The position and the entry are captured at bind time.
            holder.mContainer.setOnClickListener(view -> {
                mListener.onCarouselItemSelected(position, sliderModule);
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mContainer;
        public ImageView mCarouselImage;
        public TextView mCarouselTitle;

        public ViewHolder(View v) {
            super(v);
            mCarouselImage = v.findViewById(R.id.explore_carousel_image);
            mCarouselTitle = v.findViewById(R.id.explore_carousel_title);
            mContainer = v.findViewById(R.id.explore_carousel_container);
        }
    }

    /**
     * Receives the adapter position and the slider entry of the tapped item.
     */
    public interface CarouselEventListener {
        void onCarouselItemSelected(int i, ParseSliderModuleList parseData);
    }
}
