/*
 * Binds each task row: it loads the task icon, shows the description with the progress count
 * appended, and shows the score.
 */
package com.melnotia.maimai.monthcard.ui;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.monthcard.R;
import com.melnotia.maimai.monthcard.model.TaskSubItem;
import com.melnotia.maimai.ui.glide.ImageLoader;

import java.util.List;

public class MonthCardTaskAdapter extends PTBaseAdapter {

    private Context context;

    public MonthCardTaskAdapter(Context context, List<TaskSubItem> taskItems) {
        super(R.layout.item_month_card_task, taskItems);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        TaskSubItem item = (TaskSubItem) o;
        bindTask(helper, item);
    }

    protected void bindTask(BaseViewHolder helper, TaskSubItem item) {
        ImageLoader.load(context, (ImageView) helper.getView(R.id.task_iv), item.getIcon());

        String desc = item.getDesc();
        // Only the current progress is coloured. Example: progress 2 of 5 appends "(2/5)" with the
        // 2 in colour. Html.fromHtml parses the whole string, so any markup in desc is rendered as
        // well.
        String progress = "(<font color='#FF745B'>" + item.getProgress() + "</font>/" + item.getNeedProgress() + ")";
        desc += progress;

        helper.setText(R.id.task_name_tv, Html.fromHtml(desc));
        // Appending "" turns the score into text, so setText takes the CharSequence overload
        // instead of reading the int as a resource id.
        helper.setText(R.id.task_point_tv, item.getScore() + "");
    }
}
