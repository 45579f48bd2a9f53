/*
 * Binds ParseProject search results to RecyclerView rows that show the project name and an image,
 * and opens ModuleActivity for the tapped project, passing the name under the "projectName" extra.
 * On a tap, a project that isNewModule reports as new is first passed to the
 * OnNewModulesInteractionListener, if one was given. A project counts as new when it was created
 * at most five whole days before the adapter was built and is not yet marked viewed.
 */
package com.calbevan.lapz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.ModuleActivity;
import com.calbevan.lapz.application.LapzApplication;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseFile;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdapterSearchModule extends RecyclerView.Adapter<AdapterSearchModule.ViewHolder> {

    private List<ParseProject> list;
    private Activity activity;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    /**
     * todayDate is fixed when the adapter is built, so a project's age is measured from then and
     * not from the tap. dComp is a single Calendar reused for each project's creation date.
     */
    private Calendar todayDate, dComp;
    private SharedPreferences sPref;
    private OnNewModulesInteractionListener mListener;

    public AdapterSearchModule(Activity activity, List<ParseProject> list, RecyclerView recyclerView, OnNewModulesInteractionListener listener) {
        this.list = list;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = activity.getLayoutInflater();
        this.todayDate = Calendar.getInstance();
        this.dComp = Calendar.getInstance();
        sPref = activity.getSharedPreferences("newModule", Context.MODE_PRIVATE);

        new TypeToken<List<ParseProject>>() {
        }.getType();
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_lapz_layout_search_module, recyclerView, false);
        Utilities.overrideFonts(recyclerView.getContext(), view, "MuseoSans_500.otf");
        ImageView loadingProjectImage = view.findViewById(R.id.image_avatar);
        // Sets the image to 120 by 120 raw pixels, replacing the params from the layout.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(120, 120);
        loadingProjectImage.setLayoutParams(rp);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        View view = viewHolder.view;
        final ParseProject module = list.get(i);
        final String moduleName = list.get(i).getString("projectName");

        // Empty text for a null name keeps a recycled row from showing an old name.
        if (moduleName != null)
            viewHolder.text_module_name.setText(moduleName);
        else
            viewHolder.text_module_name.setText("");

        // The image is the second entry of "tempImages". A missing list, fewer than two entries, a
        // null entry or a non-file entry all fall back to ic_profile.
        try {
            getAvatarImageFromParse(viewHolder.img_avatar, (ParseFile) list.get(i).getList("tempImages").get(1));
        } catch (Exception e) {
            viewHolder.img_avatar.setImageResource(R.drawable.ic_profile);
        }

        // The module and its name are captured at each bind, so a recycled row's listener always
        // refers to the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BookmarkFragment passes no listener; a new module is then reported to no one.
                if (mListener != null && isNewModule(module))
                    mListener.onNewModuleViewed(module);
                Log.d("HomeActivity::166", "Opening project: " + moduleName);
                Intent singleModuleIntent = new Intent(activity, ModuleActivity.class);
                singleModuleIntent.putExtra("projectName", moduleName);
                activity.startActivity(singleModuleIntent);
                activity.overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
            }
        });

    }

    // A module is new if created within the last 5 days and not yet viewed
    private boolean isNewModule(ParseProject project) {
        dComp.setTime(project.getProjectCreationDate());
        // toDays truncates, so an age of 5 days 23 hours gives 5 and counts as new, while an age
        // of 6 days gives 6 and does not. A creation date after todayDate gives a negative count,
        // which is also <= 5.
        long dDays = TimeUnit.MILLISECONDS.toDays(todayDate.getTimeInMillis() - dComp.getTimeInMillis());

        boolean isNewModule = (dDays <= 5);
        boolean isModuleTapped = project.isViewed();
        return isNewModule && !isModuleTapped;
    }

    /**
     * Loads the URL through the shared image loader with the round options; a null file shows
     * ic_profile instead.
     */
    private void getAvatarImageFromParse(ImageView imageView, ParseFile imageFile) {
        if (imageFile != null)
            Utilities.imageLoader.displayImage(imageFile.getUrl(), imageView, LapzApplication.displayImageOptionsRound);
        else
            imageView.setImageResource(R.drawable.ic_profile);
    }

    /**
     * Called on a tap, before ModuleActivity starts, and only for a module that isNewModule
     * reports as new.
     */
    public interface OnNewModulesInteractionListener {
        void onNewModuleViewed(ParseProject item);
    }

    /**
     * Holds the row's views, which are found once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        ImageView mIsNewModule;
        ImageView img_avatar;
        TextView text_module_name;

        ViewHolder(View v) {
            super(v);
            view = v;
            text_module_name = view.findViewById(R.id.text_module_name);
            img_avatar = view.findViewById(R.id.image_avatar);
            mIsNewModule = view.findViewById(R.id.text_module_is_new);
        }
    }

}
