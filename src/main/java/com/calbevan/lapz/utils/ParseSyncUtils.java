/*
 * Uploads, one at a time, the projects kept in the local datastore under the "offline_projects"
 * pin, then finishes the activity. For each project, the image URIs are loaded in order on
 * background threads, turned to match the project's orientation, saved as PNG files and gathered
 * into imagesArray. After the last image, a public-read Media object is saved, then a new Project
 * pointing at it, and the local copy is unpinned before the next project starts. projectNo,
 * imageNo and imagesArray are shared across this callback chain, whose steps run strictly one
 * after another.
 */
package com.calbevan.lapz.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calbevan.lapz.R;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseSyncUtils{
	Activity activity;
	List<ParseProject> projectList;
	int projectNo=0;
	ProgressDialog progressDialog;
	JSONArray imagesArray;
	int imageNo=0;
	
	public ParseSyncUtils(Activity activity) {
		this.activity=activity;
		progressDialog=new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		// Syncing starts as soon as the object is built. The dialog is made first because every
		// later step shows or cancels it.
		startSyncing();
	}

	private void startSyncing(){

		ParseQuery<ParseProject> query=ParseQuery.getQuery("Project");
		// Only the offline pin is queried, newest creation date first, and that order is the
		// upload order.
		query.fromLocalDatastore();
		query.fromPin("offline_projects");
		query.addDescendingOrder("projectCreationDate");
		query.findInBackground(new FindCallback<ParseProject>() {
			@Override
			public void done(List<ParseProject> parseProjectsList, ParseException e) {
				if(e==null){
					// When there are no pinned projects, nothing else runs: no dialog, no
					// broadcast, and the activity stays open.
					if(parseProjectsList!=null && parseProjectsList.size()>0){
						projectList=parseProjectsList;
						syncProject(0);
					}
				}else{
					Toast.makeText(activity,e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void syncProject(final int projectNo){
		// Reaching the list size ends the chain. With 3 projects, this happens after index 2 is
		// unpinned and index 3 is requested.
		if(projectNo==projectList.size()){
			progressDialog.cancel();
			Utilities.sendBroadcast(activity, "complete");
			activity.finish();
		}else{
			// For index 1 of 3, the dialog shows the syncing text followed by "2/3".
			progressDialog.setMessage(activity.getString(R.string.progress_syncing)+" "+(projectNo+1)+"/"+projectList.size());
			progressDialog.show();
			final ParseProject project = projectList.get(projectNo);
			imagesArray=new JSONArray();
			JSONArray images=project.getImagesList();
			imageNo=0;
			try {
				// Starts the per-image chain at image 0. If the list is empty or missing, the
				// project stays pinned and syncing moves on to the next one.
				saveImage(project, images.getString(0));
			} catch (Exception e) {
				e.printStackTrace();
				syncProject(++this.projectNo);
			}
		}
	}

	private void saveImage(final ParseProject project, final String uri) {
		// The Handler binds to the looper of the thread that calls saveImage, so handleMessage,
		// and the upload it starts, run on that thread rather than on the loader thread.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					// what 1 carries the bitmap and 0 signals a load failure. On failure the dialog
					// closes, a toast is shown and the chain stops; the project stays pinned.
					if (msg.what == 1) {
						if (msg.obj != null && msg.obj instanceof Bitmap) {
							Bitmap bitmap = (Bitmap) msg.obj;
							saveMedia(project, bitmap);
						} else {
							progressDialog.cancel();
							Toast.makeText(activity, activity.getString(R.string.error_loading_image), Toast.LENGTH_SHORT).show();
						}
					} else {
						progressDialog.cancel();
						Toast.makeText(activity, activity.getString(R.string.error_loading_image), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){e.printStackTrace();}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Uri photoUri = Uri.parse(uri);
					Bitmap bmp = Utilities.getBitmapFromUri(activity, photoUri, Constants.LAPZ_MAX_DEFAULT_UPLOAD_DIMENSION);
					// A bitmap whose shape disagrees with the project is turned 90 degrees. A
					// 600x800 image in a landscape project becomes 800x600, and an 800x600 image
					// in a portrait project becomes 600x800.
					if (project.isLandscape() && bmp.getHeight() > bmp.getWidth()) {
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
								bmp.getHeight(), matrix, true);
					} else if (!project.isLandscape() && bmp.getHeight() < bmp.getWidth()) {
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
								bmp.getHeight(), matrix, true);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bmp;
					handler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private void saveMedia(final ParseProject project, Bitmap bmp) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		final byte[] array = outputStream.toByteArray();
		final ParseFile file = new ParseFile(System.currentTimeMillis()+".png", array);
		file.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				// A failed file upload stops the chain here with the dialog closed, and the
				// project stays pinned.
				if (e != null) {
					progressDialog.cancel();
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				final ParseObject media = new ParseObject("Media");
				try {
					// Every image but the last adds its file pointer and starts the next load.
					// With 3 images, indexes 0 and 1 take this branch, and index 2 goes on to the
					// Media save.
					if(imageNo < project.getImagesList().length()-1){
						JSONObject obj=new JSONObject();
						obj.put("url", file.getUrl());
						obj.put("name", file.getName());
						// The url, name and "__type": "File" fields form the JSON shape Parse uses
						// for file pointers, so Images holds files the server recognises.
						obj.put("__type","File");
						imagesArray.put(obj);
						imageNo++;
						try {
							JSONArray images=project.getImagesList();
							saveImage(project, images.getString(imageNo));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}else{
						JSONObject obj=new JSONObject();
						obj.put("url", file.getUrl());
						obj.put("name", file.getName());
						obj.put("__type","File");
						imagesArray.put(obj);
						media.put("Images", imagesArray);
						// Gives the current user read and write access and everyone else read
						// access.
						ParseACL acl = new ParseACL(ParseUserLapz.getCurrentUser());
						acl.setPublicReadAccess(true);
						media.setACL(acl);
						media.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (e == null) {
									createNewProject(project, file, media);
								} else {
									progressDialog.cancel();
									Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} catch (Exception e1) {
					Toast.makeText(activity, e1.getMessage(), Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the uploaded copy. The name and orientation come from the local project, and the
	 * owner and user name from the signed-in user. The image count comes from imagesArray,
	 * mostRecentImage is the last file uploaded, and owns points at the Media object.
	 */
	private void createNewProject(final ParseProject project, final ParseFile file, ParseObject media) {
		ParseProject newProject = new ParseProject();
		newProject.setCreatedByRelation(ParseUserLapz.getCurrentUser());
		newProject.setLandscape(project.isLandscape());
		newProject.setProjectName(project.getProjectName());
		newProject.setUserName(ParseUserLapz.getCurrentUser().getUsername());
		newProject.setIsPublished(false);
		newProject.setPrivate(0);
		newProject.setProjectCreationDate(new Date());
		newProject.setNumberOfImages(imagesArray.length());
		newProject.put("mostRecentImage", file);
		newProject.put("owns", media);
		ParseACL acl = new ParseACL(ParseUserLapz.getCurrentUser());
		acl.setPublicReadAccess(true);
		newProject.setACL(acl);
		newProject.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					// Leaves the offline label only now that it is uploaded, and moves to the next
					// project after unpinning completes, whatever its result.
					project.unpinInBackground("offline_projects", new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							projectNo++;
							syncProject(projectNo);
						}
					});
				} else {
					progressDialog.cancel();
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
}
