/*
 * Serializable holder that pairs a list of message items with a group string. Both start null
 * until they are set, and toString prints each field quoted inside a SystemMsg{...} wrapper.
 */
package com.melnotia.maimai.net.model.systemmsg;

import java.io.Serializable;
import java.util.List;

/**
 * @fileName: SystemMsg
 * @fileDescription: 系统消息
 */
public class SystemMsg implements Serializable {
    /**
     * Accepts any SystemMsgItem subclass, so text, image-text and date entries can share one list.
     */
    private List<SystemMsgItem> list;
    private String group;

    public void setList(List<SystemMsgItem> list) {
        this.list = list;
    }

    public List<SystemMsgItem> getList() {
        return list;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public String toString() {
        // String concatenation prints a null list or group as the text null instead of failing.
        return
                "SystemMsg{" +
                        "list = '" + list + '\'' +
                        ",group = '" + group + '\'' +
                        "}";
    }
}
