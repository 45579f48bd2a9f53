/*
 * Shows either projects or categories in one list layout, chosen by the isTopic flag passed to the
 * constructor. Each row shows a name and an image loaded through Glide with a small loading
 * placeholder. A project row reports its project name when tapped, and a category row reports its
 * category name, through different listener methods.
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
import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseCategoryList;
import com.calbevan.lapz.customclasses.ParseProject;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

public class TopicCategoryListAdapter extends RecyclerView.Adapter<TopicCategoryListAdapter.ViewHolder> {
    /**
     * When false, every item must be a ParseProject; when true, every item must be a
     * ParseCategoryList. Any other item fails its cast during binding.
     */
    private boolean isTopic = false;
    private List<ParseObject> mProjectList = null;
    private OnTopicCategoryListAdapterListener mListener = null;
    private Context mContext;

    public TopicCategoryListAdapter(List<ParseObject> projectList, OnTopicCategoryListAdapterListener listener, boolean isTopic, Context context){
        mProjectList = projectList;
        mListener = listener;
        this.isTopic = isTopic;
        mContext = context;
    }

    @Override
    public TopicCategoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_category_list, parent, false);
        return new TopicCategoryListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The branch is picked by the flag, not by checking each item's type, so the list cannot
        // mix the two kinds.
        if(!isTopic){
            final ParseProject selectedProject = (ParseProject) mProjectList.get(position);
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onProjectSelected(selectedProject.getProjectName());
                }
            });
            holder.mModuleName.setText(selectedProject.getProjectName());
            // Takes the second entry of the project's "tempImages" list, which therefore needs at
            // least two entries.
            getAvatarImageFromParse(holder.mModuleImage, (ParseFile)selectedProject.getList("tempImages").get(1));
        }else{
            final ParseCategoryList selectedCategory = (ParseCategoryList) mProjectList.get(position);
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTopicCategorySelected(selectedCategory.getCategoryName());
                }
            });
            holder.mModuleName.setText(selectedCategory.getCategoryName());
            // The category image is read without a null check, so each category must have an image
            // file.
            Glide.with(mContext).load(selectedCategory.getCategoryImage().getUrl()).placeholder(R.drawable.ic_loading_small).into(holder.mModuleImage);
        }
    }

    @Override
    public int getItemCount() {
        return mProjectList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView mModuleImage;
        TextView mModuleName;
        RelativeLayout mContainer;

        ViewHolder(View itemView) {
            super(itemView);
            mModuleImage = itemView.findViewById(R.id.topic_cat_adapter_image);
            mModuleName = itemView.findViewById(R.id.topic_cat_adapter_name);
            mContainer = itemView.findViewById(R.id.topic_cat_adapter_container);
        }
    }

    private void getAvatarImageFromParse(ImageView imageView, ParseFile file) {
        // Dereferences the file directly, so a null file throws instead of leaving the
        // placeholder.
        Glide.with(mContext).load(file.getUrl()).placeholder(R.drawable.ic_loading_small).into(imageView);
    }

    public interface OnTopicCategoryListAdapterListener{
        void onProjectSelected(String projectName);
        void onTopicCategorySelected(String categoryName);
    }
}
