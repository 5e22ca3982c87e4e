/*
 * Pairs a CharSequence with an int style, expected to be one of the two STYLE_ values.
 */
package com.dallevex.keke.chatui.enity;

/**
 * 带有需要格式化的字符串的内容
 */
public class TextStyleInfo {

    public static final int STYLE_NORMAL = 0x1011;
    public static final int STYLE_HIGHLIGHT = 0x1012;
    public CharSequence content;
    public int styleType;
}
