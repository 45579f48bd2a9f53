/*
 * Shows a horizontal row of categories for a single topic, each with a decoded image and its name.
 * Images are read from Parse and decoded while the row is bound, with the app logo shown whenever
 * no bitmap is produced. A tap reports the category name together with the topic name fixed when
 * this adapter was built.
 */
package com.calbevan.lapz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseCategoryList;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TopicCategoryAdapter extends RecyclerView.Adapter<TopicCategoryAdapter.ViewHolder> {

    private List<ParseCategoryList> mCategoryList = null;
    private Context mContext;
    private OnTopicCategoryAdapterListener mListener;
    /**
     * Used only in click callbacks, so the listener knows which topic a tapped category belongs
     * to.
     */
    private String topicName = null;

    public TopicCategoryAdapter(List<ParseCategoryList> categoryList, Context context, OnTopicCategoryAdapterListener listener, String topicName){
        mCategoryList = categoryList;
        mContext = context;
        mListener = listener;
        this.topicName = topicName;
    }


    @Override
    public TopicCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_category, parent, false);
        return new TopicCategoryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String catName = mCategoryList.get(position).getCategoryName();
        Bitmap b = null;
        ParseFile categoryImage = mCategoryList.get(position).getCategoryImage();
        // Resets the image first, so a recycled holder never keeps the previous category's bitmap
        // if reading or decoding fails below.
        holder.mCatImage.setImageResource(R.drawable.img_logo);
        // Reads the whole file synchronously on the binding thread, then closes the stream. Every
        // category must have an image. decodeStream returns null for undecodable data, which
        // leaves the logo in place.
        try (InputStream imageStream = categoryImage.getDataStream()) {
            b = BitmapFactory.decodeStream(imageStream);
        } catch (ParseException | IOException e) {
            e.printStackTrace();
        }
        // Only a successfully decoded bitmap replaces the logo; read failures and undecodable data
        // both leave it in place.
        if(b != null){
            holder.mCatImage.setImageBitmap(b);
        }
        holder.mCatTitle.setText(catName);
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the name captured at bind time and the topic name passed to the
                // constructor.
                mListener.onCategorySelected(catName, topicName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    public interface OnTopicCategoryAdapterListener{
        void onCategorySelected(String name, String topic);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mCatImage;
        TextView mCatTitle;
        RelativeLayout mContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mCatImage = itemView.findViewById(R.id.adapter_tc_image);
            mCatTitle = itemView.findViewById(R.id.adapter_tc_cat_name);
            mContainer = itemView.findViewById(R.id.adapter_tc_container);
        }
    }
}
