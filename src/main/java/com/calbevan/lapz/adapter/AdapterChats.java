/*
 * Binds a list of Chat messages to list rows, showing each message's text, time and sender name,
 * and aligns the bubble to the end for the user's own messages and to the start for everyone
 * else's. The list passed to the constructor is held directly, so the add methods and the caller
 * change the same list.
 */
package com.calbevan.lapz.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.utils.Chat;
import com.calbevan.lapz.utils.Utilities;

import java.util.ArrayList;

public class AdapterChats extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<Chat> chats;

    public AdapterChats(Context context, ArrayList<Chat> chatMessages) {
        this.chats = chatMessages;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Chat chat = chats.get(position);
        // Fonts are overridden only when a row is first inflated, and a recycled row keeps them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_lapz_layout_chats, parent, false);
            Utilities.overrideFonts(convertView.getContext(), convertView, "MuseoSans_500.otf");
        }
        TextView txtMessage = convertView.findViewById(R.id.message_text);
        TextView timeView = convertView.findViewById(R.id.message_time);
        TextView senderName = convertView.findViewById(R.id.sender_name);

        txtMessage.setText(chat.getMessage());
        timeView.setText(chat.getDate());
        senderName.setText(chat.getFromName());
        LinearLayout chatParent = convertView.findViewById(R.id.bubble_layout_parent);
        // Gravity is set in both branches because a recycled row still has the alignment of its
        // previous message.
        if (chats.get(position).isMine()) {
            //right
            chatParent.setGravity(Gravity.END);
        } else {
            //left
            chatParent.setGravity(Gravity.START);
        }
        return convertView;
    }

    /**
     * Neither add method refreshes the view, so the caller has to call notifyDataSetChanged for
     * the new rows to appear.
     */
    public void add(Chat singleChat) {
        chats.add(singleChat);
    }

    public void add(ArrayList<Chat> fetchedChats) {
        chats.addAll(fetchedChats);
    }
}
