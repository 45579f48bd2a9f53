/*
 * Lists projects, showing each project's name and an image taken from its "tempImages" list,
 * loaded through the shared image loader with round display options. Tapping a row reports the
 * project's name to the listener rather than its position. The list is held as given and indexed
 * directly by position.
 */
package com.calbevan.lapz.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.application.LapzApplication;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseFile;

import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    private OnSearchAdapterListener mListener = null;
    private List<ParseProject> mProjectList = null;

    public SearchListAdapter(OnSearchAdapterListener listener, List<ParseProject> projectList){
        mListener = listener;
        mProjectList = projectList;
        // Logs the list size, so the list passed in must not be null.
        Log.d("SearchListAdapter", "SearchListAdapter: " + projectList.size());
    }

    @Override
    public SearchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_category_list, parent, false);
        return new SearchListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SearchListAdapter.ViewHolder holder, final int position) {
        final ParseProject selectedProject = mProjectList.get(position);
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the project name, so the listener has to find the project by name.
                mListener.onProjectSelected(selectedProject.getProjectName());
            }
        });
        holder.mModuleName.setText(selectedProject.getProjectName());
        // Uses the second entry of "tempImages", so every project needs at least two entries
        // there, and that entry must be a ParseFile or null.
        getAvatarImageFromParse(holder.mModuleImage, (ParseFile)selectedProject.getList("tempImages").get(1));
    }

    @Override
    public int getItemCount() {
        return mProjectList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView mModuleImage;
        TextView mModuleName;
        RelativeLayout mContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mModuleImage = itemView.findViewById(R.id.topic_cat_adapter_image);
            mModuleName = itemView.findViewById(R.id.topic_cat_adapter_name);
            mContainer = itemView.findViewById(R.id.topic_cat_adapter_container);
        }
    }

    private void getAvatarImageFromParse(ImageView imageView, ParseFile file) {
        // A null file skips the load and leaves whatever image the recycled view already shows.
        if (file != null) {
            Utilities.imageLoader.displayImage(file.getUrl(), imageView, LapzApplication.displayImageOptionsRound);
        }
    }

    public interface OnSearchAdapterListener{
        void onProjectSelected(String projectName);
    }
}
