/*
 * One block of MonthCardTaskModel.taskBlockList. It holds a countdown, a current and a total
 * score, a list of TaskSubItem entries, and int state and taskType codes. Nothing here checks
 * ranges or consistency: for example, currentScore can be larger than totalScore and the list can
 * be null.
 */
package com.melnotia.maimai.monthcard.model;

import java.util.List;

public class TaskBlockItem {
    int countDown;
    int currentScore;
    List<TaskSubItem> itemList;
    /**
     * state and taskType are raw ints, and no constants or checks in this class limit their
     * values.
     */
    int state;
    int taskType;
    int totalScore;

    public TaskBlockItem(int countDown, int currentScore, List<TaskSubItem> itemList, int state, int taskType, int totalScore) {
        this.countDown = countDown;
        this.currentScore = currentScore;
        this.itemList = itemList;
        this.state = state;
        this.taskType = taskType;
        this.totalScore = totalScore;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public int getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    public List<TaskSubItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<TaskSubItem> itemList) {
        this.itemList = itemList;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
