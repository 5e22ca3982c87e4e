// Stand-in for CircleDialog (com.mylhyl.circledialog): a DialogFragment with a title, a text, a list of items and
// negative / positive buttons; a click on an item or a button calls its listener and closes the dialog.
package com.mylhyl.circledialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CircleDialog {

    public static class Builder {
        private final FragmentActivity activity;
        private final DialogParams params = new DialogParams();
        private CharSequence title;
        private CharSequence text;
        private final List<ItemsParams> items = new ArrayList<>();
        private OnItemClickListener itemListener;
        private String negative;
        private View.OnClickListener negativeListener;
        private String positive;
        private View.OnClickListener positiveListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /** items: an array or a collection; elements that are no ItemsParams show their text and report their position as id. */
        public Builder setItems(Object items, OnItemClickListener listener) {
            this.items.clear();
            Collection<?> list = items instanceof Object[] ? Arrays.asList((Object[]) items) : (Collection<?>) items;
            for (Object item : list) {
                this.items.add(item instanceof ItemsParams ? (ItemsParams) item : new ItemsParams(String.valueOf(item), this.items.size()));
            }
            this.itemListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negative = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positive = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            params.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder configDialog(ConfigDialog config) {
            config.onConfig(params);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public DialogFragment show() {
            Fragment dialog = new Fragment();
            dialog.builder = this;
            dialog.setCancelable(params.cancelable);
            dialog.show(activity.getSupportFragmentManager(), "CircleDialog");
            return dialog;
        }
    }

    public static class Fragment extends DialogFragment {
        private Builder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is built from plain centred TextViews on a white panel. It lacks the
            // rounded corners, dividers and styling that the CircleDialog library draws.
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            if (builder == null) {
                return root;
            }
            addText(root, builder.title, 18, null);
            addText(root, builder.text, 15, null);
            for (int i = 0; i < builder.items.size(); i++) {
                final ItemsParams item = builder.items.get(i);
                final int position = i;
                addText(root, item.toString(), 16, v -> {
                    dismissAllowingStateLoss();
                    if (builder.itemListener != null) {
                        builder.itemListener.onItemClick(v, item, position);
                    }
                });
            }
            LinearLayout buttons = new LinearLayout(getContext());
            root.addView(buttons);
            addButton(buttons, builder.negative, builder.negativeListener);
            addButton(buttons, builder.positive, builder.positiveListener);
            return root;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog() == null ? null : getDialog().getWindow();
            if (window != null && builder != null) {
                getDialog().setCanceledOnTouchOutside(builder.params.canceledOnTouchOutside);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(builder.params.gravity);
                window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * builder.params.width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (builder != null && builder.dismissListener != null) {
                builder.dismissListener.onDismiss(dialog);
            }
        }

        private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
            if (text == null) {
                return;
            }
            TextView button = addText(row, text, 16, v -> {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
            button.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        private TextView addText(LinearLayout parent, CharSequence text, int sp, View.OnClickListener listener) {
            if (text == null) {
                return new TextView(getContext());
            }
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setTextColor(Color.DKGRAY);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(listener);
            parent.addView(view);
            return view;
        }
    }
}
