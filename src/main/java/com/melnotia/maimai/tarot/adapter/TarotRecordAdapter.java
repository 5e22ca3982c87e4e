/*
 * Adapter for tarot records that starts with no data. Each row shows the creation time as MM/dd
 * HH:mm and the message, with a text color chosen by the result.
 */
package com.melnotia.maimai.tarot.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.bean.TarotRecord;
import com.melnotia.maimai.utils.DateUtils;

public class TarotRecordAdapter extends PTBaseAdapter {
    public TarotRecordAdapter() {
        super(R.layout.tarot_item_fragment_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        fillRecordItem(helper, (TarotRecord) item);
    }

    protected void fillRecordItem(BaseViewHolder helper, TarotRecord item) {
        TextView time = (TextView) helper.getView(R.id.tv_item_rouletterecord_time);
        TextView message = (TextView) helper.getView(R.id.tv_item_rouletterecord_message);

        // createTime is treated as seconds and multiplied into milliseconds; for example, 1000
        // becomes 1000000 ms. The long literal keeps the product in long arithmetic.
        time.setText(DateUtils.format(item.getCreateTime() * 1000L, "MM/dd HH:mm"));

        // A result of 1 gets the color_fdff55 text color; any other value, including 0, gets
        // color_bb30d4.
        if (item.getResult() == 1) {
            message.setTextColor(DensityUtil.getColor(R.color.color_fdff55));
        } else
            message.setTextColor(DensityUtil.getColor(R.color.color_bb30d4));
        message.setText(item.getMessage());
    }

}
