/*
 * Shows a grid or list of images whose URLs come from a JSON array, one image per adapter
 * position. Each bound row is given a minimum height of the screen height divided by 2.9 and loads
 * its image through Glide with a placeholder and full disk caching. Taps and successful loads are
 * both reported to the listener by position, so the caller can react to a selection or track which
 * images have arrived.
 */
package com.calbevan.lapz.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calbevan.lapz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleImageAdapter extends RecyclerView.Adapter<ModuleImageAdapter.ViewHolder> {

    /**
     * Each entry must be a JSON object with a "url" string. The array must not be null, because
     * getItemCount reads its length.
     */
    private JSONArray mImageUrlList = null;
    private OnModuleImageAdapterInteraction mListener = null;
    private Context mContext;

    public ModuleImageAdapter(JSONArray urlList, OnModuleImageAdapterInteraction listener, Context context){
        mImageUrlList = urlList;
        mListener = listener;
        mContext = context;
    }

    @Override
    public ModuleImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_module_image, parent, false);

        return new ModuleImageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try{
            // The minimum height is the screen height divided by 2.9, rounded down: a 1920 px
            // screen gives 662.07, so 662 px.
            int h = mContext.getResources().getDisplayMetrics().heightPixels;
            double imageHeight = ((double) h) / 2.9;
            holder.mModuleImage.setMinimumHeight((int) Math.floor(imageHeight));

            holder.mModuleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound, not the holder's
                    // current adapter position.
                    mListener.onImageSelected(position);
                }
            });

            // A missing "url" key or an out-of-range index throws JSONException here, before any
            // load starts; the height and click listener above are already set by then.
            Glide.with(mContext).load(((JSONObject) mImageUrlList.get(position)).getString("url")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on to show its failure handling on the target;
                    // the listener is not told about failures.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Fires on every successful load, whether the image came from the network or
                    // from the cache.
                    mListener.onImageLoaded(position);
                    return false;
                }
            }).dontAnimate().placeholder(R.drawable.module_loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mModuleImage);

        }catch (JSONException e){
            // Logs only, so a row with bad JSON keeps its minimum height and click listener but
            // gets no image request.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mImageUrlList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mModuleImage;

        ViewHolder(View itemView) {
            super(itemView);
            mModuleImage = itemView.findViewById(R.id.adapter_module_image_img);
            // Applies the same screen-height rule as onBindViewHolder, so a newly created row
            // already has its height before it is first bound.
            int h = mContext.getResources().getDisplayMetrics().heightPixels;
            double imageHeight = ((double) h) / 2.9;
            mModuleImage.setMinimumHeight((int) Math.floor(imageHeight));
        }
    }


    public interface OnModuleImageAdapterInteraction{
        void onImageSelected(int position);
        void onImageLoaded(int position);
    }
}
