/*
 * Holder for the store lists of head frames, chat bubbles, horses and light waves, each a plain
 * public List field with no logic.
 */
package com.melnotia.maimai.net.model;

import java.util.List;

public class StoreConfig {
    /**
     * 头像框列表
     */
    public List<HeadFrame> headframeList;
    /**
     * 聊天气泡列表 ,描述为json字段
     */
    public List<ChatBubble> chatBubbleList;
    /**
     * 坐骑
     */
    public List<HorseInfo> horseList;

    /**
     * 光波列表
     */
    public List<LightWave> lightWaveList;
}
