/*
 * Serializable task record with an id, text, icon, jump uri, one award plus an award list,
 * progress against totalProgress, and a status code.
 */
package com.melnotia.maimai.net.model.task;

import java.io.Serializable;
import java.util.List;

public class TaskItem implements Serializable {
    public int actionType;//请求server拉新柜和刷新任务所需参数
    public TaskAward award;
    public List<TaskAward> awards;
    public String content;
    public String icon;
    public long id;
    public int progress;
    public int totalProgress;
    public String uri;//任务跳转
    public int userStatus;//0-不显示，1-未领取，2-已领取，3-未开始，4-未完成，5-系统推送的账号安全验证的任务
}
