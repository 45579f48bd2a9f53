/*
 * Shows a conversation between the signed-in user and the user named "admin", and sends new module
 * requests to that account. On start, FetchData finds the admin user through Parse and sends both
 * object ids as form fields to a conversation endpoint. It parses the JSON rows into Chat items
 * and gives them to the adapter on the UI thread, or shows an info text when there are none.
 * Sending a message adds it to the list at once and runs PostData, which posts the message fields
 * to a send endpoint and shows a success or failure text in a dialog. The activity keeps both
 * tasks so onDestroy can cancel them and close their dialogs.
 */
package com.calbevan.lapz.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.AdapterChats;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.Chat;
import com.calbevan.lapz.utils.MultipartUtility;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SayHelloActivity extends BaseActivity {

    private ListView msgListView;
    /**
     * Filled from the UI thread only: FetchData reaches it through runOnUiThread.
     */
    private AdapterChats adapterChats;
    /**
     * Holds PostData's result dialog so onDestroy can dismiss it.
     */
    private AlertDialog dialog;
    private TextView infoTextView;
    /**
     * Both task references exist so onDestroy can cancel them; each send replaces postData, so
     * only the latest send is reachable.
     */
    private FetchData fetchData;
    private PostData postData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.sendTracker("Request Module");

        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.activity_say_hello, null, false);
        setContentView(rootView);
        Utilities.overrideFonts(this, rootView, "MuseoSans_500.otf");

        initializeScreen();
        initializeActionBar();

        // The keyboard starts hidden even though the screen has a message field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void initializeActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        // Without an action bar the screen gets neither the custom title nor its back control.
        if (supportActionBar == null)
            return;

        supportActionBar.setElevation(4);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(false);
        View actionBarView = LayoutInflater.from(SayHelloActivity.this).inflate(R.layout.actionbar_common,
                null);
        Utilities.overrideFonts(SayHelloActivity.this, actionBarView, "MuseoSans_500.otf");


        ((TextView)actionBarView.findViewById(R.id.textDefaultActionBar)).setText("request module");
        // The home view inside the custom layout works as the back control and simply finishes the
        // screen.
        actionBarView.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The custom bar fills the width and takes its height from the action_bar_height
        // dimension.
        supportActionBar.setCustomView(actionBarView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.action_bar_height)));

        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private void initializeScreen() {
        msgListView = findViewById(R.id.msgListView);
        Button sendMessageButton = findViewById(R.id.sendMessageButton);
        infoTextView = findViewById(R.id.say_hello_info);

        //set ListView adapter first
        ArrayList<Chat> chats = new ArrayList<Chat>();
        // The adapter starts empty and is filled later by FetchData or by sent messages.
        adapterChats = new AdapterChats(this, chats);

        //async task to fetch chat conversations
        fetchData = new FetchData();
        // The task starts before the adapter is set on the list below, but its rows reach the
        // adapter only through runOnUiThread, so they arrive after this method has returned.
        fetchData.execute();

        //set button click listener to send message
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });

        //set transcript mode for listview to bottom
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        msgListView.setStackFromBottom(true);

        msgListView.setAdapter(adapterChats);

    }

    private void sendTextMessage() {
        EditText editText = findViewById(R.id.messageEditText);
        String message = editText.getEditableText().toString();
        // Only an empty string is refused; text made only of spaces is still sent.
        if (!message.equalsIgnoreCase("")) {
            //clear the edit text view
            editText.setText("");
            //sending mail async task
            postData = new PostData();
            // The local echo below does not wait for the server, so a failed send still leaves the
            // message in the list and reports the failure only in PostData's dialog.
            postData.execute(message);
            //add message to adapter with last message time
            Chat chat = new Chat(message, true);
            chat.setDate("(few seconds ago)");
            // The sender name is the current user's "username" value, matching how FetchData names
            // the user's own rows.
            chat.setFromName(ParseUserLapz.getCurrentUser().get("username").toString());
            adapterChats.add(chat);
            adapterChats.notifyDataSetChanged();
            // Hides the empty-conversation hint once there is a message.
            if (infoTextView.getVisibility() == View.VISIBLE)
                infoTextView.setVisibility(View.GONE);
        } else {
            // The empty-message notice is not stored, and its OK button only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(SayHelloActivity.this);
            builder.setCancelable(false);
            builder.setMessage("please suggest a module");
            // Add the buttons
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // A task still running is cancelled, so it shows nothing on this closed screen, and its
        // dialog goes with the screen.
        if (fetchData != null) {
            // cancel(true) interrupts the fetch thread. Its progressDialog is created when the
            // task is built, so it needs no null check here.
            fetchData.cancel(true);
            fetchData.progressDialog.dismiss();
        }
        if (postData != null) {
            // cancel(false) lets a running send finish, but onPostExecute, and with it the result
            // dialog, is then skipped.
            postData.cancel(false);
            if (postData.progressDialog != null)
                postData.progressDialog.dismiss();
        }
    }

    //Async task to fetch conversations
    class FetchData extends AsyncTask<String, String, Void> {
        /**
         * Raw response lines joined with newlines, kept for the Gson parse.
         */
        String result = "";
        /**
         * Built with the task on the UI thread, so it is never null.
         */
        private ProgressDialog progressDialog = new ProgressDialog(SayHelloActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("loading request module...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The dialog stays cancelable, so backing out of it cancels the fetch with an
            // interrupt.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    FetchData.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // With no signed-in user nothing is fetched and no info text appears;
                // onPostExecute still closes the dialog.
                if (ParseUserLapz.getCurrentUser() != null) {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
                    // The admin account is found by its username, and the first match below is
                    // taken as the conversation partner.
                    query.whereEqualTo("username", "admin");
                    query.include("objectId");
                    List<ParseObject> list = query.find();
                    ParseObject parseObject = list.get(0);
                    MultipartUtility multipartUtility = new MultipartUtility("https://www.modulehub.example/modulehubmd/fetchmessageconversation", "utf-8");
                    multipartUtility.addFormField("fromUserObjectId", ParseUser.getCurrentUser().getObjectId());
                    multipartUtility.addFormField("toUserObjectId", parseObject.getObjectId());
                    // finish() returns the response as lines, which are joined back with "\n"
                    // before parsing.
                    List<String> responseLines = multipartUtility.finish();
                    StringBuilder resultBuilder = new StringBuilder();
                    for (String line : responseLines) {
                        resultBuilder.append(line);
                        resultBuilder.append("\n");
                    }
                    result = resultBuilder.toString();
                    Gson gson = new Gson();
                    // Parsed into untyped lists. Each element is one message row, and every JSON
                    // number becomes a Double. An empty body parses to null and counts as no
                    // messages; a body that is no JSON array throws JsonSyntaxException.
                    ArrayList arrayList = gson.fromJson(result, ArrayList.class);
                    final ArrayList<Chat> chatList = new ArrayList<Chat>();

                    // A null or empty parse result shows the info text instead of an empty list.
                    if (arrayList == null || arrayList.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOnStartInfo();
                            }
                        });
                    } else {

                        // As the code reads each row, index 0 is the sender's username, index 6
                        // the message text and index 7 the send time in milliseconds.
                        for (Object aList : arrayList) {
                            Chat chat = new Chat();
                            List message = (List) aList;
                            String fromUser, currentUsername;
                            fromUser = message.get(0).toString().trim();
                            currentUsername = ParseUserLapz.getCurrentUser().get("username").toString();
                            String msgData = message.get(6).toString().trim();
                /*we get long value of kind 2.289474E+12, need to convert it into long value*/
                            try {
                                // For example, a time that prints as 1.5E12 parses to the Double
                                // 1.5E12 and becomes 1500000000000 ms.
                                long longDate = Double.valueOf(message.get(7).toString()).longValue();
                                Date messageTime = new Date(longDate);
                                Date currentTime = new Date();
                                // A message time ahead of the device clock gets "(few seconds
                                // ago)" instead of a negative duration.
                                if (currentTime.after(messageTime)) {
                                    // For example, a message sent 90 s ago gives 90000 ms to
                                    // getDurationBreakdown.
                                    long elapsedMillis = currentTime.getTime() - longDate;
                                    chat.setDate(Utilities.getDurationBreakdown(elapsedMillis));
                                } else {
                                    chat.setDate("(few seconds ago)");
                                }
                                // The name chosen here is always replaced by the admin check
                                // below, which also sets the side.
                                if (fromUser.equalsIgnoreCase("admin")) {
                                    chat.setFromName("modulehub team");
                                } else {
                                    chat.setFromName(fromUser);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            chat.setMessage(msgData);
                            // This comparison is case-sensitive, so only exactly "admin" counts as
                            // the team side; every other sender is shown as the current user.
                            if (fromUser.equals("admin")) {
                                chat.setFromName("modulehub team");
                                chat.setIsMine(false);
                            } else {
                                chat.setIsMine(true);
                                chat.setFromName(currentUsername);
                            }
                            chatList.add(chat);
                        }
                        // The rows keep server order and reach the adapter in one batch on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapterChats.add(chatList);
                                adapterChats.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // Errors are only logged. onPostExecute still runs, closes the dialog and leaves
                // the list as it was.
                Log.e("IOException", e.toString());
                e.printStackTrace();
            } catch (ParseException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Sets the same adapter instance again, so the list shows the rows that were added.
            msgListView.setAdapter(adapterChats);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // onPostExecute already runs on the UI thread, so this block runs at once and hides
            // the hint when any row exists.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapterChats.getCount() > 0)
                        infoTextView.setVisibility(View.GONE);
                }
            });
        }
    }

   //Async task to send message
    private class PostData extends AsyncTask<String, Void, Void> {

       /**
        * status stays "" when no user is signed in. The result dialog then shows an empty message.
        */
       private ProgressDialog progressDialog;
       /**
        * Written on the worker thread in doInBackground and read by showOKDialog after
        * onPostExecute.
        */
       private String status = "";

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           if (progressDialog == null) {
               // The two false arguments make the dialog non-indeterminate and not cancelable, so
               // it stays up until the send ends.
               progressDialog = ProgressDialog.show(SayHelloActivity.this, "Sending request", getString(R.string.progress_sending_mail),false,false);
           }
           progressDialog.show();
       }

       @Override
       protected void onPostExecute(Void params) {
           super.onPostExecute(params);
           if (progressDialog != null && progressDialog.isShowing())
               progressDialog.dismiss();
           // The result dialog is shown after every completed send, with whatever text status
           // holds.
           showOKDialog();
       }

       @Override
       protected Void doInBackground(String... params) {
           String messageText = params[0];
           try {
               MultipartUtility multipartUtility = new MultipartUtility("https://www.modulehub.example/modulehubmd/sendmessage", "utf-8");
               if (ParseUserLapz.getCurrentUser() != null) {
                   ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
                   query.whereEqualTo("username", "admin");
                   query.include("objectId");
                   List<ParseObject> list = query.find();
                   // The first user named "admin" becomes the receiver, as in FetchData.
                   ParseObject parseObject = list.get(0);
                   multipartUtility.addFormField("toUserObjectId", parseObject.getObjectId());
                   multipartUtility.addFormField("toUserName", parseObject.get("username").toString());
                   multipartUtility.addFormField("userDevice", "Android");
                   multipartUtility.addFormField("fromUserName", ParseUserLapz.getCurrentUser().get("username").toString());
                   multipartUtility.addFormField("fromUserObjectId", ParseUserLapz.getCurrentUser().getObjectId());
                   multipartUtility.addFormField("subject", "mail from user");
                   multipartUtility.addFormField("messageBody", messageText);
                   try {
                       // finish() sends the form. An IOException from this call selects the
                       // failure text, as does a failed admin lookup below.
                       multipartUtility.finish();
                       status = getString(R.string.sending_mail_success);
                   } catch (IOException e) {
                       status = getString(R.string.sending_mail_failure);
                   }
               }
           } catch (ParseException | IOException e1) {
               status = getString(R.string.sending_mail_failure);
               e1.printStackTrace();
           }
           return null;
       }

       //method to open Alert dialog when process is complete
       private void showOKDialog() {
           AlertDialog.Builder builder = new AlertDialog.Builder(SayHelloActivity.this);
           builder.setCancelable(false);
           builder.setMessage(status);
           // Add the buttons
           builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User clicked OK button
               }
           });
           // Kept in the activity's dialog field so onDestroy can dismiss it.
           dialog = builder.create();
           dialog.show();
       }
   }

    private void showOnStartInfo() {
        // Only this method shows the hint; sending a message or loading rows hides it.
        infoTextView.setVisibility(View.VISIBLE);
    }

}
