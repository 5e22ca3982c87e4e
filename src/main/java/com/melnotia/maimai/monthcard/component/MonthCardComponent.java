package com.melnotia.maimai.monthcard.component;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.monthcard.ui.MonthCardActivity;

/**
 * isAsync is never changed, so onCall always returns false.
 */
public class MonthCardComponent implements IComponent {
    @Override
    public String getName() {
        return "MonthCardComponent";
    }


    @Override
    public boolean onCall(CC cc) {
        boolean isAsync = false;
        String actionName = cc.getActionName();
        Context context = cc.getContext();

        // Every known action except a failed open ends with the same CC.sendCCResult call and
        // CCResult.success(). Unknown actions use CCResult.errorUnsupportedActionName() instead.
        switch (actionName) {
            case "MonthCardInit":
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "MonthCardOpen":
                // Only a FragmentActivity context is used to start the screen, which avoids
                // needing FLAG_ACTIVITY_NEW_TASK. For any other context the branch ends with no
                // CC.sendCCResult call at all.
                if (!(context instanceof FragmentActivity)) {
                    break;
                }

                Intent intent = new Intent(context,MonthCardActivity.class);
                context.startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "MonthCardClose":
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }

        return isAsync;
    }
}
