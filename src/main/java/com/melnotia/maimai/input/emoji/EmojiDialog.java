/*
 * A dialog fragment that shows one tab's emojis as a four-column grid of images and reports the
 * tapped one. newInstance stores the tab in the arguments, so the list is fetched again from
 * EmojiManager whenever the dialog is created. The listener is a plain field set by the caller,
 * held only by this instance.
 */
package com.melnotia.maimai.input.emoji;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.data.emoji.EmojiInfo;

import java.util.List;

/** Picks a seat emoji: the plain ones (tab 0) or the game ones (tab 1). */
public class EmojiDialog extends DialogFragment {

    public interface EmojiSelectListener {
        void onEmojiSelected(EmojiInfo emojiInfo);
    }

    private EmojiSelectListener listener;

    public static EmojiDialog newInstance(int tab) {
        EmojiDialog dialog = new EmojiDialog();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnEmojiSelectListener(EmojiSelectListener listener) {
        this.listener = listener;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "EmojiDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the dialog was not made through newInstance, since then no
        // arguments were set.
        final List<EmojiInfo> emojis = EmojiManager.getEmojis(requireArguments().getInt("tab"));
        GridView grid = new GridView(requireContext());
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id because the list is fixed while the dialog is
                // shown.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused only when it is already an ImageView, which every cell
                // this adapter returns is; otherwise a new one is made.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setImageResource(emojis.get(position).animRes);
                return image;
            }
        });
        // The listener, if one is set, gets the tapped emoji before the dialog closes; with none a
        // tap only closes it.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onEmojiSelected(emojis.get(position));
            }
            dismiss();
        });
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(grid);
        return dialog;
    }
}
