/*
 * Pairs a countdown view with its seconds left, which the task fragment lowers and redraws on each
 * tick.
 */
package com.melnotia.maimai.monthcard.ui;

import com.melnotia.maimai.monthcard.view.TimeCountdownView;

class TaskCountdown {
    public TimeCountdownView view;
    int secondsLeft;
    public TaskCountdown(TimeCountdownView view, int secondsLeft) {
        this.view = view;
        this.secondsLeft = secondsLeft;
    }
}
