/*
 * Fetches the month-card task info once the view is created and, for each task block in the reply,
 * appends an inflated section to the root layout. Each section gets a title, a "(current/total)"
 * score, and either a task list or a not-open notice. Every block's countdown view is kept with
 * its remaining seconds in a shared list. Each SecondTickEvent from the event bus, handled on the
 * main thread between bind and unbind, lowers all of them by one and redraws them. A new
 * successful load empties that list first, so ticks only drive the views of the latest reply.
 */
package com.melnotia.maimai.monthcard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.monthcard.api.MonthCardRepository;
import com.melnotia.maimai.monthcard.R;
import com.melnotia.maimai.monthcard.model.MonthCardTaskModel;
import com.melnotia.maimai.monthcard.model.TaskBlockItem;
import com.melnotia.maimai.monthcard.utils.SecondTickEvent;
import com.melnotia.maimai.monthcard.utils.SpaceItemDecoration;
import com.melnotia.maimai.monthcard.view.TimeCountdownView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonthCardTaskFragment extends BaseFragment {
    private MonthCardTaskModel taskModel;
    /**
     * Holds one entry per task block of the last successful load, in reply order; the tick handler
     * both reads and changes these entries.
     */
    private List<TaskCountdown> countdownItems = new ArrayList<TaskCountdown>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month_card_task;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts once the base class has built the view; onSuccess later appends sections
        // to getRootView(), which it casts to LinearLayout.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        loadTasks();
        return rootView;
    }

    public static MonthCardTaskFragment newInstance() {
        MonthCardTaskFragment fragment = new MonthCardTaskFragment();
        return fragment;
    }


    @Override
    protected void onInitView() {
        super.onInitView();

    }

    private void loadTasks() {
        // The subscription is handed to addObserver; the reply arrives as an untyped Object and is
        // cast to HttpResponse<MonthCardTaskModel>.
        addObserver(MonthCardRepository.fetchTaskInfo().subscribeWith(new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                HttpResponse<MonthCardTaskModel> response = (HttpResponse<MonthCardTaskModel>) o;

                // Emptied before the loop so that a repeated load does not keep ticking countdowns
                // from earlier replies.
                countdownItems.clear();

                for (TaskBlockItem item : response.data.getTaskBlockList()) {
                    MonthCardTaskAdapter adapter = new MonthCardTaskAdapter(getContext(), item.getItemList());

                    View child = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_task_item, null);
                    ((LinearLayout) getRootView()).addView(child);

                    RecyclerView recyclerView1 = child.findViewById(R.id.content_rv1);
                    TextView title1 = child.findViewById(R.id.task_title1_tv);
                    TextView progress1 = child.findViewById(R.id.task_progress1_tv);
                    TimeCountdownView task_time_1 = child.findViewById(R.id.task_time_1);
                    TextView task_no_open_tv = child.findViewById(R.id.task_no_open_tv);
                    TextView no_open_tips_tv = child.findViewById(R.id.no_open_tips_tv);

                    // State 2 hides the list and shows the two not-open texts; any other state
                    // gets a vertical list with 8dp between rows and the block's items bound to
                    // it.
                    if (item.getState() == 2) {
                        task_no_open_tv.setVisibility(View.VISIBLE);
                        no_open_tips_tv.setVisibility(View.VISIBLE);
                        recyclerView1.setVisibility(View.GONE);
                    } else {
                        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView1.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(8)));
                        adapter.bindToRecyclerView(recyclerView1);
                    }
                    // Added for every block, whatever its state; the view is first drawn on the
                    // next tick, by which time the value is already one below getCountDown().
                    countdownItems.add(new TaskCountdown(task_time_1, item.getCountDown()));
                    // Task type 1 is titled as the daily task; every other value uses the
                    // active-task string.
                    title1.setText(item.getTaskType() == 1 ? getContext().getResources().getString(R.string.month_card_daily_task) : getContext().getResources().getString(R.string.month_card_active_task));
                    // For example, a current score of 30 and a total of 100 show as (30/100).
                    progress1.setText("(" + item.getCurrentScore() + "/" + item.getTotalScore() + ")");
                }
            }

            @Override
            public void onFailure(BaseException e) {
                ToastUtils.show(R.string.failed);
            }
        }));
    }

    @Override
    public void bind() {
        EventBusHelper.register( this );
    }

    @Override
    public void unbind() {
        EventBusHelper.unregister( this );
    }

    /**
     * Each tick lowers every stored countdown by one, so 3661 becomes 3660, and redraws it at size
     * 19, which TimeCountdownView maps to 10sp text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterRoomUsrNotify(SecondTickEvent event) {
        for (TaskCountdown taskCountdown : countdownItems) {
            taskCountdown.secondsLeft--;
            taskCountdown.view.setCountdownWithSize(taskCountdown.secondsLeft, R.drawable.shape_task_time_bg, 19);
        }
    }
}
