package com.melnotia.maimai.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

/** The app's own component on the component bus: what the features ask of the app (here, its rooms). */
public class AppComponent implements IComponent {
    /** The room game that "AppGoRoomWithLudo" opens (RoomMultiStyleFragment's ActionType 15). */
    private static final int ACTION_LUDO = 15;

    @Override
    public String getName() {
        return RouteKeys.appComponent;
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        CCResult result = CCResult.success();
        switch (cc.getActionName()) {
            case RouteKeys.appGoRoom:
                ChatRoomNavigator.enterRoom(activity, cc.<Long>getParamItem(RouteKeys.appGoRoom));
                break;
            case RouteKeys.appGoRoomWithLudo:
                Bundle ludo = new Bundle();
                ludo.putInt(ChatRoomNavigator.EXTRA_ACTION_TYPE, ACTION_LUDO);
                ChatRoomNavigator.enterRoomWithAction(activity, cc.<Long>getParamItem(RouteKeys.appGoRoomWithLudo), ludo);
                break;
            case RouteKeys.appIsRoomActivity:
                Activity shown = context instanceof Activity ? (Activity) context : AppContext.getActivity(context);
                result.addData(RouteKeys.appIsRoomActivity, shown instanceof VoiceChatActivity);
                break;
            default:
                result = CCResult.errorUnsupportedActionName();
                break;
        }
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }
}
