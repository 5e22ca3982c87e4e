/*
 * Serializable daily record that holds a current order number and a list of TaskDailyItem entries,
 * both shown by toString.
 */
package com.melnotia.maimai.net.model.task;

import java.io.Serializable;
import java.util.List;

public class TaskDaily implements Serializable {
    public int currentOrder;
    public List<TaskDailyItem> signList;

    @Override
    public String toString() {
        return "TaskDaily{" +
                "currentOrder=" + currentOrder +
                ", signList=" + signList +
                '}';
    }
}
