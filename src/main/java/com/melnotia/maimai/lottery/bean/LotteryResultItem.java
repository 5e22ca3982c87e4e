package com.melnotia.maimai.lottery.bean;

/** A prize of one lottery run: a {@link GiftsItem} (reward id, name, count, image, slot). */
public class LotteryResultItem extends GiftsItem {
}
