package com.melnotia.maimai.dice.notify;

import com.melnotia.maimai.dice.bean.DiceResult;

/** Push 120020: a dice round's result, with what the receiving user won in it. */
public class DiceResultNotify {
    public int round;
    public DiceResult result;
}
