/*
 * CC component that exposes the lucky-wheel game to other modules under the name
 * "RouletteComponent". onCall maps action names to RouletteMaster: "RouletteInit" sets it up with
 * the caller's activity, while "RouletteOpen", "RouletteClose" and "RouletteClear" act on the
 * existing instance. Every branch sends exactly one CCResult for the call id, and any other action
 * name gets an unsupported-action error.
 */
package com.melnotia.maimai.roulette.component;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.roulette.master.RouletteMaster;

public class RouletteComponent implements IComponent {
    @Override
    public String getName() {
        return "RouletteComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();
        switch (actionName) {
            case "RouletteInit":
                // Setup happens only when the caller's context is a FragmentActivity; with any
                // other context nothing is set up, yet success is still reported.
                if (context instanceof FragmentActivity) {
                    RouletteMaster.init((FragmentActivity) context);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "RouletteOpen":
                RouletteMaster.getInstance().open();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "RouletteClose":
                RouletteMaster.getInstance().close();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "RouletteClear":
                RouletteMaster.getInstance().clear();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }
        // Returning false tells CC that the result was already sent within this call rather than
        // later.
        return false;
    }
}
