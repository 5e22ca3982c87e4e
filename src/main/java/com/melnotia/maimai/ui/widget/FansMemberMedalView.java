package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melnotia.maimai.net.model.user.FansGroupMemberMedal;

/**
 * A fan group member's medal: the group's medal with the member's level after the name.
 */
public class FansMemberMedalView extends FansGroupMedalView {

    public FansMemberMedalView(Context context) {
        super(context);
    }

    public FansMemberMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(FansGroupMemberMedal medal) {
        super.setData(medal);
        if (medal != null) {
            nameView.setText(medal.name + " Lv." + medal.level);
        }
    }
}
