package com.melnotia.maimai.monthcard.component;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.O00000o0;
import com.billy.cc.core.component.O0000O0o;
import com.billy.cc.core.component.O00oOooO;
import com.melnotia.maimai.monthcard.ui.MonthCardActivity;

/**
 * isAsync is never changed, so onCall always returns false.
 */
public class MonthCardComponent implements O00oOooO {
    @Override
    public String getName() {
        return "MonthCardComponent";
    }


    @Override
    public boolean onCall(O00000o0 cc) {
        boolean isAsync = false;
        String actionName = cc.O00000o0();
        Context context = cc.O00000Oo();

        // Every known action except a failed open ends with the same O00000o0.O000000o call and
        // O0000O0o.O00000Oo(). Unknown actions use O0000O0o.O000000o() instead.
        switch (actionName) {
            case "MonthCardInit":
                O00000o0.O000000o(cc.O0000Oo0(), O0000O0o.O00000Oo());
                break;
            case "MonthCardOpen":
                // Only a FragmentActivity context is used to start the screen, which avoids
                // needing FLAG_ACTIVITY_NEW_TASK. For any other context the branch ends with no
                // O00000o0.O000000o call at all.
                if (!(context instanceof FragmentActivity)) {
                    break;
                }

                Intent intent = new Intent(context,MonthCardActivity.class);
                context.startActivity(intent);
                O00000o0.O000000o(cc.O0000Oo0(), O0000O0o.O00000Oo());
                break;
            case "MonthCardClose":
                O00000o0.O000000o(cc.O0000Oo0(), O0000O0o.O00000Oo());
                break;
            default:
                O00000o0.O000000o(cc.O0000Oo0(), O0000O0o.O000000o());
                break;
        }

        return isAsync;
    }
}
