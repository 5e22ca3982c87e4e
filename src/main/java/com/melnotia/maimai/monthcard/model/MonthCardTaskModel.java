/*
 * Task-tab payload from fetchTaskInfo: a list of TaskBlockItem blocks and an int totalScore,
 * stored as passed to the constructor and replaceable through setters.
 */
package com.melnotia.maimai.monthcard.model;

import java.util.List;

public class MonthCardTaskModel {
    List<TaskBlockItem> taskBlockList;
    int totalScore;

    public MonthCardTaskModel(List<TaskBlockItem> taskBlockList, int totalScore) {
        this.taskBlockList = taskBlockList;
        this.totalScore = totalScore;
    }

    public List<TaskBlockItem> getTaskBlockList() {
        return taskBlockList;
    }

    public void setTaskBlockList(List<TaskBlockItem> taskBlockList) {
        this.taskBlockList = taskBlockList;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
