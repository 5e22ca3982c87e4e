/*
 * Describes one betting option, holding the bet type code, the payout times, the result lists and
 * the selected coin, which starts at 0. Its static helpers turn codes into localized labels. The
 * int overload maps 1, 2 and 3 to the small, big and triple strings and prints any other code as a
 * number. The DiceResultDetail overload puts the dice number before that label.
 */
package com.melnotia.maimai.dice.bean;

import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.dice.R;

import java.util.List;

public class BetDiceConfig {

    /**
     * These codes match DiceResultDetail.result and UserBetDice.betResult, so one transferBet
     * serves results and bets alike.
     */
    public static final int BET_SMALL = 1;
    public static final int BET_BIG = 2;
    public static final int BET_TRIPLE = 3;

    public int bet;//1.小 2.大 3.isAllSame

    public int times;//赔率

    public List<List<Integer>> resultList;

    public int selectCoin = 0;

    public static String transferBet(int bet) {
        switch (bet) {
            case BET_SMALL:
                return DensityUtil.getString(R.string.dice_small);
            case BET_BIG:
                return DensityUtil.getString(R.string.dice_big);
            case BET_TRIPLE:
                return DensityUtil.getString(R.string.dice_triple);
            default:
                return String.valueOf(bet);
        }
    }

    /**
     * A null detail gives an empty string. For example, diceNum 11 with result 2 gives "11 "
     * followed by the big label, and an unknown result code gives just "11".
     */
    public static String transferBet(DiceResultDetail resultDetail) {
        if (resultDetail == null) {
            return "";
        }
        switch (resultDetail.result) {
            case BET_SMALL:
                return resultDetail.diceNum + " " + DensityUtil.getString(R.string.dice_small);
            case BET_BIG:
                return resultDetail.diceNum + " " + DensityUtil.getString(R.string.dice_big);
            case BET_TRIPLE:
                return resultDetail.diceNum + " " + DensityUtil.getString(R.string.dice_triple);
            default:
                return resultDetail.diceNum + "";
        }
    }

    /**
     * Equality looks only at bet, so two options with the same bet type but different times or
     * coin counts compare equal in list lookups.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof BetDiceConfig
                && ((BetDiceConfig) obj).bet == bet;
    }
}
