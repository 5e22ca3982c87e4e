/*
 * Immutable record of one task reported by the server: the user it belongs to, its numeric id and
 * its state code. All three are fixed at construction, and toString prints them for logging.
 */
package com.yy.spidercrab.model;

public class Task {
    private String userId;
    private long taskId;
    private int taskState;


    public Task(String userId, long taskId, int taskState) {
        this.userId = userId;
        this.taskId = taskId;
        this.taskState = taskState;
    }

    public String getUserId() {
        return userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getTaskState() {
        return taskState;
    }

    @Override
    public String toString() {
        return "Task{" +
                "userId='" + userId + '\'' +
                ", taskId=" + taskId +
                ", taskState=" + taskState +
                '}';
    }
}
