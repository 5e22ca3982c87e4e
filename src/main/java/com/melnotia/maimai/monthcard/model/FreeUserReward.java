package com.melnotia.maimai.monthcard.model;

/** The month card's free reward of a point milestone: the same bean as the card's reward, under the name its callers use. */
public class FreeUserReward extends CardUserReward {
}
