/*
 * Binds institution records from Parse to RecyclerView rows that show a name and a round avatar,
 * and opens DashBoardInstituteProject for the tapped institution. Each row reads the "institution"
 * string and the "profilePicture" file of its ParseObject, and shows ic_profile when there is no
 * picture.
 */
package com.calbevan.lapz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.DashBoardInstituteProject;
import com.calbevan.lapz.application.LapzApplication;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

public class AdapterSearchInstitute extends RecyclerView.Adapter<AdapterSearchInstitute.ViewHolder> {

    private List<ParseObject> list;
    private Activity activity;
    /**
     * Used as the inflation parent in onCreateViewHolder instead of the parent that is passed in.
     */
    private RecyclerView recyclerView;
    private LayoutInflater inflater;

    public AdapterSearchInstitute(Activity activity, List<ParseObject> list, RecyclerView recyclerView) {
        this.list = list;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = activity.getLayoutInflater();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.adapter_lapz_layout_search_institutes, recyclerView, false);
        Utilities.overrideFonts(recyclerView.getContext(), view, "MuseoSans_500.otf");
        ImageView profilePic = view.findViewById(R.id.image_avatar);
        // Replaces the avatar's XML layout params with a square of side
        // Constants.LAPZ_AVATAR_HEIGHT.
        profilePic.setLayoutParams(new LinearLayout.LayoutParams(Constants.LAPZ_AVATAR_HEIGHT, Constants.LAPZ_AVATAR_HEIGHT));
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        View view = viewHolder.view;
        final String institutionName = list.get(i).getString("institution");

        // A null name sets empty text, so a recycled row does not keep the previous institution's
        // name.
        if (institutionName != null)
            viewHolder.textInstituteName.setText(institutionName);
        else
            viewHolder.textInstituteName.setText("");

        // ParseObject.get throws IllegalStateException when the field's data is not available, and
        // the row then shows ic_profile.
        try {
            getAvatarImageFromParse(viewHolder.imgAvatar, (ParseFile) list.get(i).get("profilePicture"));
        } catch (IllegalStateException e) {
            viewHolder.imgAvatar.setImageResource(R.drawable.ic_profile);
        }

        // A new listener is set on every bind, and it sends the name captured at that bind, so the
        // extra is always the row's current institution, which may be null.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, DashBoardInstituteProject.class);
                i.putExtra("institutionName", institutionName);
                activity.startActivity(i);
            }
        });

    }

    /**
     * Loads the file's URL through the shared image loader with the round display options; a null
     * file shows ic_profile instead.
     */
    private void getAvatarImageFromParse(ImageView userImageView, ParseFile userImageFile) {
        if (userImageFile != null)
            Utilities.imageLoader.displayImage(userImageFile.getUrl(), userImageView, LapzApplication.displayImageOptionsRound);
        else
            userImageView.setImageResource(R.drawable.ic_profile);
    }

    /**
     * Finds the row's views once, when the row is created, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public ImageView imgAvatar;
        public TextView textInstituteName;

        public ViewHolder(View v) {
            super(v);
            view = v;
            textInstituteName = view.findViewById(R.id.text_institute_name);
            imgAvatar = view.findViewById(R.id.image_avatar);
        }
    }
}
