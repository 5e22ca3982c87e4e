/*
 * Shows the room users' nicknames as a plain list and passes each tap to a listener the caller
 * supplies. The setters must run before the view is created, because onCreateView reads the users
 * and the listener only once; users set later are not shown. The position given to the listener is
 * the index into the list passed to setUsers.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melnotia.maimai.net.model.jce.RoomUsrListElem;

import java.util.ArrayList;
import java.util.List;

/** Picks one of the room's users (by name) to invite to a seat. */
public class ChatRoomSitDialog extends DialogFragment {
    private final List<RoomUsrListElem> users = new ArrayList<>();
    private long roomId;
    private AdapterView.OnItemClickListener listener;

    public static ChatRoomSitDialog newInstance() {
        return new ChatRoomSitDialog();
    }

    /**
     * Replaces any earlier users with a copy of the given list, so later changes to the caller's
     * list do not reach this dialog.
     */
    public void setUsers(List<RoomUsrListElem> users) {
        this.users.clear();
        this.users.addAll(users);
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // One name per user, in the same order, so a clicked position is also the index into
        // users.
        List<String> names = new ArrayList<>();
        for (RoomUsrListElem user : users) {
            names.add(user.tInfo.sNickName);
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(listener);
        return list;
    }
}
