/*
 * Shows the room's music list in a bottom panel. The user can play, pause, resume or delete a
 * track, or add one from the phone. The list is not stored here: MusicAdapter reads
 * MixAudioHelper's list on every call, and refresh redraws it and toggles the empty text. refresh
 * runs from the helper's callback, from two bus events and after each play tap. A picked song is
 * copied into the mix music folder and added as a local track.
 */
package com.melnotia.maimai.module.mix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.DownloadPaths;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.BottomPanelDialog;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The room's music: the user's music list (from the server), each track played, paused or
 * deleted, and a song from the phone added to it.
 */
public class MusicListDialog extends BottomPanelDialog {
    /**
     * onActivityResult checks for this request code to recognise the picker's result.
     */
    static final int REQUEST_PICK_MUSIC = 0x2B67;
    private final MusicAdapter adapter = new MusicAdapter();
    /**
     * This is null until the view exists. refresh checks it, so an earlier call only notifies the
     * adapter.
     */
    private TextView emptyView;

    public MusicListDialog() {
        super(R.layout.dialog_music_list);
    }

    public static void show(FragmentActivity activity) {
        new MusicListDialog().showAllowingStateLoss(activity.getSupportFragmentManager(), "MusicListDialog");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_music_empty);
        ((ListView) view.findViewById(R.id.lv_music_list)).setAdapter(adapter);
        // Any audio the system picker offers may be chosen, and the result comes back to
        // onActivityResult.
        view.findViewById(R.id.tv_music_add).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_PICK_MUSIC));
        // The callback is set before the load starts, so a list that arrives later redraws this
        // dialog. onDestroyView sets it back to null.
        MixAudioHelper.getInstance().setCallBack(this::refresh);
        MixAudioHelper.getInstance().loadMyMusicList();
        // Draws the list the helper already holds, before the load finishes.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MixAudioHelper.getInstance().setCallBack(null);
    }

    private void refresh() {
        // getCount re-reads the helper's list, so notifying is enough to show its current size.
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(MixAudioHelper.StateChangeEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListChange(MixAudioHelper.RefreshEvent event) {
        refresh();
    }

    /** A song picked on the phone is copied to the music folder and added to the list. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request, a cancel or a result without a URI is ignored.
        if (requestCode != REQUEST_PICK_MUSIC || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Only the last path part of the display name is kept, so "a/b/song.mp3" becomes
        // "song.mp3" inside the music folder.
        String name = new File(displayName(uri)).getName();
        // A file with the same name in the folder is overwritten by the copy.
        File file = new File(DownloadPaths.getMixMusicDir(), name);
        file.getParentFile().mkdirs();
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns no more bytes. The try block closes both
            // streams.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            ToastUtils.show(R.string.failed);
            return;
        }
        Music music = new Music();
        // The song name is the file name without its last extension: "my.song.mp3" gives
        // "my.song", and a name with no dot is kept whole.
        music.setSongName(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        music.setSongPath(file.getAbsolutePath());
        music.setSongSize(file.length());
        // With SOURCE_LOCAL, MixFileUtils.getFilePath returns this stored path as it is.
        music.setSongSource(MixFileUtils.SOURCE_LOCAL);
        MixAudioHelper.getInstance().addMusic(music, null);
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = requireContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // a picker that can't say the name: the last part of the address is used
        }
        // Reached when the query finds no row or throws.
        return uri.getLastPathSegment();
    }

    private class MusicAdapter extends BaseAdapter {
        /**
         * The list is read fresh on every call, so the adapter holds no copy of its own.
         */
        private List<Music> list() {
            return MixAudioHelper.getInstance().getMusicList();
        }

        @Override
        public int getCount() {
            return list().size();
        }

        @Override
        public Object getItem(int position) {
            return list().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so a track's id shifts when an earlier track is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, and every field and listener is set again
            // below.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
            final Music music = list().get(position);
            MixAudioHelper helper = MixAudioHelper.getInstance();
            // A track is current when it equals the helper's current music.
            boolean current = music.equals(helper.getCurrentMusic());
            boolean playing = current && helper.getState() == MixAudioState.playing;
            ((TextView) view.findViewById(R.id.tv_music_name)).setText(music.getSongName());
            ImageView play = view.findViewById(R.id.iv_music_play);
            play.setImageResource(playing ? R.drawable.ic_music_pause : R.drawable.ic_music_play);
            // A tap pauses a playing track, resumes this track if it is current and paused, and
            // otherwise starts it. refresh then redraws the icons.
            play.setOnClickListener(v -> {
                if (playing) {
                    helper.pauseMix();
                } else if (current && helper.getState() == MixAudioState.pause) {
                    helper.resumeMix();
                } else {
                    helper.playMusic(music);
                }
                refresh();
            });
            // Deletion goes to the helper, and this listener does not call refresh itself.
            view.findViewById(R.id.iv_music_delete).setOnClickListener(v -> helper.deleteMusic(music));
            return view;
        }
    }
}
