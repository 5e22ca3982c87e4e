/*
 * Serializable set of five public strings for a card: a title, content text, a font color and two
 * background colors.
 */
package com.melnotia.maimai.net.model.tabvoice;

import java.io.Serializable;

/**
 * @fileName: VoiceCard
 * @fileDescription: 卡片信息
 */
public class VoiceCard implements Serializable {
    public String downBgColor;
    public String upBgColor;
    public String title;
    public String fontColor;
    public String content;
}
