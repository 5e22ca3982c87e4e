/*
 * Shows the user's tasks for one of two tabs and lets a finished task's reward be claimed.
 * onCreate wires the tab buttons and the claim button, then select loads the chosen tab through
 * MaiMaiAgent.taskList into the adapter, first cancelling any load still running. A claim posts
 * taskAwardReceive and, on success, calls select again with the remembered tab, so the whole list
 * is fetched again. Each row sets the claim button's text, visibility and enabled state from its
 * task's userStatus.
 */
package com.melnotia.maimai.module.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskItem;

import java.util.List;

import io.reactivex.disposables.Disposable;

/** The user's tasks (a web page's command 6, the app component's task action), tab 0 daily, 1 growth; a finished task's reward is claimed here. */
public class UserTaskActivity extends BaseActivity {
    /**
     * The intent extra that start writes and onCreate reads; a missing extra selects tab 0.
     */
    public static final String KEY_TAB = "tab";
    /** TaskItem.userStatus: finished and not claimed, claimed. */
    private static final int STATUS_UNCLAIMED = 1;
    /**
     * Any status other than these two hides the claim button.
     */
    private static final int STATUS_CLAIMED = 2;
    /**
     * The position in this array is the tab index, which is also the type sent to taskList:
     * task_daily is 0 and task_growth is 1.
     */
    private static final int[] TABS = {R.id.task_daily, R.id.task_growth};
    private final PTBaseAdapter<TaskItem, BaseViewHolder> adapter = new PTBaseAdapter<TaskItem, BaseViewHolder>(R.layout.item_task) {
        @Override
        protected void convert(BaseViewHolder holder, TaskItem task) {
            holder.setText(R.id.task_content, task.content);
            // Progress and reward share one line: progress 3 of 5 with an award of 10 named gold
            // reads "3/5  +10 gold", and with no award it reads just "3/5".
            holder.setText(R.id.task_progress, task.progress + "/" + task.totalProgress + (task.award != null ? "  +" + task.award.awardNum + " " + task.award.name : ""));
            // Status 2 shows the got label and any other status the get label; the label only
            // matters when the button is visible.
            holder.setText(R.id.task_claim, task.userStatus == STATUS_CLAIMED ? R.string.tasks_got : R.string.tasks_get);
            // Only unclaimed (1) and claimed (2) tasks show the button.
            holder.getView(R.id.task_claim).setVisibility(task.userStatus == STATUS_UNCLAIMED || task.userStatus == STATUS_CLAIMED ? View.VISIBLE : View.GONE);
            // Only an unclaimed task can be tapped; a claimed task's button stays visible but
            // disabled, so it takes no taps.
            holder.getView(R.id.task_claim).setEnabled(task.userStatus == STATUS_UNCLAIMED);
        }
    };
    /**
     * The list request in flight. It is disposed before the next one starts, so an earlier tab's
     * late answer cannot overwrite the list that is now selected.
     */
    private Disposable loading;
    /**
     * The selected tab, remembered so that a successful claim reloads the same tab.
     */
    private int tab;

    /**
     * A null activity starts nothing.
     */
    public static void start(Activity activity, int tab) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UserTaskActivity.class).putExtra(KEY_TAB, tab));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_task;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < TABS.length; i++) {
            // A copy for each pass, because the lambda needs an effectively final value.
            int index = i;
            findViewById(TABS[i]).setOnClickListener(v -> select(index));
        }
        adapter.bindToRecyclerView((RecyclerView) findViewById(R.id.task_list));
        adapter.addChildClickViewIds(R.id.task_claim);
        // Any tap on a row's claim button claims that row's task.
        adapter.setOnItemChildClickListener((a, view, position) -> claim(adapter.getItem(position)));
        // Loads the tab asked for in the intent, or tab 0.
        select(getIntent().getIntExtra(KEY_TAB, 0));
    }

    /**
     * Marks the tapped tab's button as selected and the others not, then replaces any running load
     * with a fetch for this tab.
     */
    private void select(int index) {
        tab = index;
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
        }
        if (loading != null) {
            loading.dispose();
        }
        loading = MaiMaiAgent.taskList(index).subscribeWith(new ResponseCallback<HttpResponse<List<TaskItem>>>() {
            @Override
            public void onSuccess(HttpResponse<List<TaskItem>> response) {
                // The rows are replaced by the reply's list.
                adapter.setList(response.data);
            }

            @Override
            public void onFailure(BaseException e) {
                e.showServerMsg();
            }
        });
        addObserver(loading);
    }

    /**
     * Posts the task's id; the TaskItem in the reply is not read.
     */
    private void claim(TaskItem task) {
        addObserver(MaiMaiAgent.taskAwardReceive(task.id).subscribeWith(new ResponseCallback<HttpResponse<TaskItem>>() {
            @Override
            public void onSuccess(HttpResponse<TaskItem> response) {
                // Reloads the whole tab, so the claimed row comes back with its new status from
                // the server.
                select(tab);
            }

            @Override
            public void onFailure(BaseException e) {
                e.showServerMsg();
            }
        }));
    }
}
