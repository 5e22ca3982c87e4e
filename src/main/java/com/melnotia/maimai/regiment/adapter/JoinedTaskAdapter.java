package com.melnotia.maimai.regiment.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.FansGroupTask;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;


public final class JoinedTaskAdapter extends PTBaseAdapter<FansGroupTask, BaseViewHolder> {
    public JoinedTaskAdapter() {
        super(R.layout.item_regiment_joined_task);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, FansGroupTask item) {
        bindTask(baseViewHolder, (FansGroupTask) item);
    }

    protected void bindTask(BaseViewHolder baseViewHolder, FansGroupTask fansGroupTask) {
        super.convert(baseViewHolder, fansGroupTask);
        TextView tvTaskName = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_task_name);
        TextView tvTaskDesc = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_task_desc);
        PowerTextView btnActionGo = baseViewHolder == null ? null : (PowerTextView) baseViewHolder.getViewOrNull(R.id.btn_action_go);
        TextView tvActionDesc = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_action_desc);
        if (tvTaskName != null) {
            tvTaskName.setText(fansGroupTask == null ? null : fansGroupTask.taskName);
        }
        if (tvTaskDesc != null) {
            tvTaskDesc.setText(fansGroupTask == null ? null : fansGroupTask.taskDesc);
        }
        String actionDesc = fansGroupTask == null ? null : fansGroupTask.actionDesc;
        if (TextUtils.isEmpty(actionDesc)) {
            if (tvActionDesc != null) {
                tvActionDesc.setVisibility(8);
            }
        } else {
            if (tvActionDesc != null) {
                tvActionDesc.setVisibility(0);
            }
            if (tvActionDesc != null) {
                tvActionDesc.setText(fansGroupTask == null ? null : fansGroupTask.actionDesc);
            }
        }
        if (btnActionGo != null) {
            btnActionGo.setText(fansGroupTask != null ? fansGroupTask.actionName : null);
        }
        if (fansGroupTask != null && fansGroupTask.finish) {
            if (btnActionGo != null) {
                btnActionGo.setBgGradientColor(new int[]{Color.parseColor("#E4E4E4"), Color.parseColor("#E4E4E4")});
            }
        } else if (btnActionGo != null) {
            btnActionGo.setBgGradientColor(new int[]{Color.parseColor("#A15CFC"), Color.parseColor("#ED5BF2")});
        }
    }
}
