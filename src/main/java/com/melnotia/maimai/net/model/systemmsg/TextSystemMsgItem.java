/*
 * Wraps an existing SystemMsgItem as a text subclass instance by copying its nine fields through
 * the inherited setters.
 */
package com.melnotia.maimai.net.model.systemmsg;

/**
 * @fileName: TextSystemMsgItem
 * @fileDescription: 文本系统消息
 */
public class TextSystemMsgItem extends SystemMsgItem {

    /**
     * Copies values instead of keeping the source. Later setter calls on either object leave the
     * other unchanged, though both share the same String instances.
     */
    public TextSystemMsgItem(SystemMsgItem systemMsgItem) {
        setContent(systemMsgItem.getContent());
        setCover(systemMsgItem.getCover());
        setDate(systemMsgItem.getDate());
        setMsgId(systemMsgItem.getMsgId());
        setMsgType(systemMsgItem.getMsgType());
        setPushTime(systemMsgItem.getPushTime());
        setReceiveId(systemMsgItem.getReceiveId());
        setTitle(systemMsgItem.getTitle());
        setUrl(systemMsgItem.getUrl());

    }
}
