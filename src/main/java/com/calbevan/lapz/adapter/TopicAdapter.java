/*
 * Builds a vertical list of topics in which each row has a title, a "see all" link and its own
 * horizontal list of that topic's categories. On every bind, the row's categories are fetched from
 * Parse with a blocking query and handed to a new TopicCategoryAdapter that reports back to this
 * adapter. Category taps are forwarded to this adapter's listener together with the topic name.
 * Title and "see all" taps both report the topic name.
 */
package com.calbevan.lapz.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseCategoryList;
import com.calbevan.lapz.customclasses.ParseTopicList;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> implements TopicCategoryAdapter.OnTopicCategoryAdapterListener {

    private List<ParseTopicList> mTopicList = null;
    private Context mContext;
    private OnTopicAdapterInteraction mTopicListener;

    public TopicAdapter(List<ParseTopicList> topicList, Context context, OnTopicAdapterInteraction listner){
        mTopicList = topicList;
        mContext = context;
        mTopicListener = listner;
    }


    @Override
    public TopicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topics, parent, false);
        return new TopicAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String topic = mTopicList.get(position).getTopic_name();
        StringBuilder builder = new StringBuilder();
        // Capitalises each space-separated word, so "hello WORLD" becomes "Hello World". Every
        // word must be non-empty: a leading space, doubled spaces or an empty name makes
        // substring(0, 1) throw.
        for (String s : topic.split(" ")) {
            s = s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
            builder.append(s);
            builder.append(" ");
        }
        holder.mTopicTitle.setText(builder.toString().trim());
        holder.mTopicTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw topic name, not the capitalised text shown in the title.
                mTopicListener.onTopicSeeAllSelected(topic);
            }
        });
        holder.mTopicSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopicListener.onTopicSeeAllSelected(topic);
            }
        });
        // Runs the category query synchronously each time a row is bound and builds a new nested
        // adapter; the unformatted topic name goes along so category taps can report it.
        TopicCategoryAdapter topicCategoryAdapter = new TopicCategoryAdapter(getCategoriesForTopic(mTopicList.get(position)), mContext, this, mTopicList.get(position).getTopic_name());
        holder.mTopicList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.mTopicList.setAdapter(topicCategoryAdapter);

    }

    class ViewHolder extends RecyclerView.ViewHolder{

        RecyclerView mTopicList;
        TextView mTopicSeeAll, mTopicTitle;

        ViewHolder(View itemView) {
            super(itemView);
            mTopicList = itemView.findViewById(R.id.topic_recycler_list);
            mTopicSeeAll = itemView.findViewById(R.id.topic_see_all);
            mTopicTitle = itemView.findViewById(R.id.topic_title);
        }
    }

    private List<ParseCategoryList> getCategoriesForTopic(ParseTopicList topic){

        // Selects Category objects whose "topicsid" pointer refers to this topic's Topics object,
        // sorted by their "orderBy" field.
        ParseQuery<ParseCategoryList> query = ParseQuery.getQuery("Category");
        query.whereEqualTo("topicsid", ParseObject.createWithoutData("Topics", topic.getObjectId()));
        query.orderByAscending("orderBy");
        try {
            List<ParseCategoryList> catList = query.find();
            Log.d("Categories", "Total: " + catList.size());
            return catList;
        } catch (ParseException e) {
            e.printStackTrace();
            // On a query failure the row still binds, but with an empty category list.
            return new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return mTopicList.size();
    }

    /**
     * Relays a tap from any nested category list to the outer listener.
     */
    @Override
    public void onCategorySelected(String categoryName, String topicName) {
        mTopicListener.onCategorySelected(categoryName, topicName);
    }

    public interface OnTopicAdapterInteraction{
        void onTopicSeeAllSelected(String topicName);
        void onCategorySelected(String categoryName, String topicName);
    }
}
