/*
 * CC component that maps four action names onto LuckyBoxManager. LuckyBoxInit initializes the
 * manager with a FragmentActivity, and LuckyBoxClose, LuckyBoxToggle and LuckyBoxClear act on the
 * shared instance. Each branch sends its result with CC.sendCCResult before onCall returns false,
 * so the result is sent before the method returns.
 */
package com.melnotia.maimai.luckybox.component;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.luckybox.master.LuckyBoxManager;

public class LuckyBoxComponent implements IComponent {

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();
        switch (actionName) {
            case "LuckyBoxInit":
                // A context that is not a FragmentActivity skips init, but the call still reports
                // success.
                if (context instanceof FragmentActivity) {
                    // getInfo defaults to true when the caller omits LuckyBoxInitKeyGetInfo.
                    boolean getInfo = cc.getParamItem("LuckyBoxInitKeyGetInfo", true);
                    LuckyBoxManager.init((FragmentActivity) context, getInfo);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "LuckyBoxClose":
                // Close, toggle and clear report success whatever the manager call does, unless it
                // throws.
                LuckyBoxManager.getInstance().close();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "LuckyBoxToggle":
                LuckyBoxManager.getInstance().toggle();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "LuckyBoxClear":
                LuckyBoxManager.getInstance().clear();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
                // Any other action name gets the library's unsupported-action error result.
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }
        return false;
    }

    @Override
    public String getName() {
        return "LuckyBoxComponent";
    }
}
