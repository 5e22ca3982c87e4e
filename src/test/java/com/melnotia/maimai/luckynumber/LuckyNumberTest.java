package com.melnotia.maimai.luckynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.components.LuckyNumberComponentUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord;
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRankDialog;
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRecordDialog;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The lucky-number game, opened in the room through its component as the room's game grid does. */
@RunWith(RobolectricTestRunner.class)
public class LuckyNumberTest extends LocalServerTestBase {
    static final long AMIRA = 10001;
    static final long TALK = 20001;

    private ActivityController<VoiceChatActivity> controller;

    @After
    public void leave() {
        LuckyNumberComponentUtils.Companion.clearLuckyNumber();
        RoomManager.leaveRoom(RoomManager.getRoomId());
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        WebSocketUtils.disconnect();
    }

    /** Enters the room as the user, inits and opens the game there, and waits for its info. */
    private View open(long uid) throws Exception {
        AppGlobals.netConfigProperty.set(new NetConfig());
        loginAs(uid);
        UserInfo me = new UserInfo();
        me.lUid = uid;
        AppGlobals.userInfoProperty.set(me);
        int before = server.push.subscribes;
        MaiMaiAgent.userLogin().subscribe();
        await(5000, () -> server.push.subscribes > before);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomNavigator.enterRoom(home, TALK);
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup();
        await(5000, () -> RoomManager.isInRoom() && RoomManager.getRoomId() == TALK);
        LuckyNumberRepository.Companion.getInstance().skipBetReminder();
        LuckyNumberComponentUtils.Companion.initLuckyNumber(controller.get());
        LuckyNumberComponentUtils.Companion.openLuckyNumber();
        await(5000, () -> page() != null && page().getView() != null && LuckyNumberRepository.Companion.getInstance().getInfo() != null);
        return page().getView();
    }

    private Fragment page() {
        return controller.get().getSupportFragmentManager().findFragmentById(com.dallevex.keke.R.id.fl_room_toplayout);
    }

    private static String text(View page, int id) {
        View v = page.findViewById(id);
        return v instanceof IconTextLayout ? ((IconTextLayout) v).getText() : ((TextView) v).getText().toString();
    }

    /** Taps the coin of the given place in the bet row. */
    private static void bet(View page, int place) {
        RecyclerView coins = ((com.melnotia.maimai.luckynumber.widget.CoinSelectLayout) page.findViewById(R.id.coin_layout)).getRecyclerView();
        coins.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        coins.layout(0, 0, 1080, 200);
        coins.getChildAt(place).performClick();
    }

    /** Rolls and runs the clock past the roll's animation until the number is shown. */
    private void roll(View page) throws Exception {
        page.findViewById(R.id.btn_roll).performClick();
        await(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !text(page, R.id.tv_win_num_1).isEmpty();
        });
    }

    @Test
    public void aBetThatWinsPaysByTheRangeAndIsWithdrawnIntoGold() throws Exception {
        View page = open(AMIRA);
        ((SeekBar) page.findViewById(R.id.lucky_seekbar)).setProgress(50);
        bet(page, 1);
        await(5000, () -> "100".equals(text(page, R.id.itl_bet)));
        assertEquals(4900, server.state.user(AMIRA).gold);
        assertEquals("4900", text(page, R.id.itl_balance).replace(",", ""));

        server.luckyNumber.draw = () -> 10;
        roll(page);
        assertEquals("10", text(page, R.id.tv_win_num_1));
        assertEquals(page.getContext().getString(R.string.you_win), text(page, R.id.tv_win_tip_1));
        // 100 staked at a chance of 49%: 100 * 0.95 / 0.49
        await(5000, () -> "193.87".equals(text(page, R.id.itl_profit)));
        assertEquals("0", text(page, R.id.itl_bet));

        LuckyNumberRepository.Companion.getInstance().skipWithdrawReminder();
        page.findViewById(R.id.btn_withdraw).performClick();
        await(5000, () -> server.state.user(AMIRA).gold == 4900 + 193);
        await(5000, () -> text(page, R.id.itl_balance).replace(",", "").equals("5093"));
    }

    @Test
    public void aRollAtOrAboveTheNumberLosesTheStakeAndTheRankAndRecordsShowTheRounds() throws Exception {
        View page = open(AMIRA);
        ((SeekBar) page.findViewById(R.id.lucky_seekbar)).setProgress(30);
        bet(page, 0);
        await(5000, () -> "10".equals(text(page, R.id.itl_bet)));
        server.luckyNumber.draw = () -> 30;
        roll(page);
        assertEquals(page.getContext().getString(R.string.you_lose), text(page, R.id.tv_win_tip_1));
        assertEquals(0.0, LuckyNumberRepository.Companion.getInstance().getInfo().income, 0);

        bet(page, 0);
        await(5000, () -> "10".equals(text(page, R.id.itl_bet)));
        server.luckyNumber.draw = () -> 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((TextView) page.findViewById(R.id.tv_win_num_1)).setText("");
        roll(page);
        assertEquals("1", text(page, R.id.tv_win_num_1));
        assertEquals(4980, server.state.user(AMIRA).gold);

        page.findViewById(R.id.btn_record).performClick();
        await(5000, () -> {
            LuckyNumberRecordDialog d = (LuckyNumberRecordDialog) page().getChildFragmentManager().findFragmentByTag("LuckyNumberRecordDialog");
            RecyclerView list = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.rcv_dice_record);
            return list != null && list.getAdapter().getItemCount() == 2;
        });
        LuckyNumberRecordDialog records = (LuckyNumberRecordDialog) page().getChildFragmentManager().findFragmentByTag("LuckyNumberRecordDialog");
        @SuppressWarnings("unchecked")
        List<LuckyNumberRecord> rounds = ((com.chad.library.adapter.base.BaseQuickAdapter<LuckyNumberRecord, ?>)
                ((RecyclerView) records.getDialog().findViewById(R.id.rcv_dice_record)).getAdapter()).getData();
        assertTrue(rounds.get(0).win);
        assertEquals(1, rounds.get(0).number);
        assertEquals(30, rounds.get(1).number);

        page.findViewById(R.id.btn_rank).performClick();
        await(5000, () -> {
            LuckyNumberRankDialog d = (LuckyNumberRankDialog) page().getChildFragmentManager().findFragmentByTag("LuckyNumberRankDialog");
            return d != null && d.getDialog() != null && "Amira".equals(((TextView) d.getDialog().findViewById(R.id.tv_top1_name)).getText().toString());
        });
    }

    @Test
    public void aBetBeyondTheBalanceOffersARechargeAndARollWithoutABetIsRefused() throws Exception {
        server.state.user(AMIRA).gold = 50;
        View page = open(AMIRA);
        page.findViewById(R.id.btn_roll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, server.state.user(AMIRA).gold);

        bet(page, 1);
        await(5000, () -> controller.get().getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null
                || anyPowerDialog() != null);
        PTPowerDialog dialog = anyPowerDialog();
        assertEquals(page.getContext().getString(R.string.not_enough_pay),
                ((TextView) dialog.getDialog().findViewById(com.dallevex.keke.R.id.tv_dialog_content)).getText().toString());
        assertEquals(50, server.state.user(AMIRA).gold);
        assertEquals("0", text(page, R.id.itl_bet));
    }

    private PTPowerDialog anyPowerDialog() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog && ((PTPowerDialog) f).getDialog() != null) return (PTPowerDialog) f;
        }
        return null;
    }
}
