package com.melnotia.maimai.net.model.faq;

/**
 * One chat message with numeric sender and type codes, listed below.
 */
public class FaqChatItem {
    //    id	Long	消息ID
//    msg	String	消息内容
//    msgTime	Long	消息时间
//    msgType	Int	1-文本消息
//    2-图片消息
//    sender	Int	1-用户发送
//    2-客服回复
//    replier	String	客服昵称
//    uid 用户id
    public static final int sender_user = 1;
    public static final int sender_service = 2;
    public static final int msgType_text = 1;
    public static final int msgType_img = 2;
    public long id;
    public String msg;
    public long msgTime;
    public String url; //url不为null则为图片消息，app端只需要展示图片
    public int msgType;
    public int sender;
    public String replier;
    public long uid;

    /**
     * Only sender 1 counts as from the user. 2 and unknown values give false.
     */
    public boolean isFromUser() {
        return sender == sender_user;
    }

    /**
     * Checks msgType only and does not look at url.
     */
    public boolean isImgMessage() {
        return msgType == msgType_img;
    }

    @Override
    public String toString() {
        return "FaqChatItem{" +
                "id=" + id +
                ", msg='" + msg + '\'' +
                ", msgTime=" + msgTime +
                ", msgType=" + msgType +
                ", sender=" + sender +
                ", replier='" + replier + '\'' +
                ", uid=" + uid +
                '}';
    }
}
