/*
 * Checks touch routing in RoomTopLayout with a minimal BaseRoomGameFragment whose onClickOutSide
 * only counts its calls. The game is added to the top layout and sized 100 by 100 inside 1000 by
 * 1000. Down events are then sent inside and outside the game's visible rect.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.ui.widget.RoomTopLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A room game closes when the room is tapped outside it; taps on the game reach the game. */
@RunWith(RobolectricTestRunner.class)
public class BaseRoomGameFragmentTest {

    public static class Game extends BaseRoomGameFragment {
        /**
         * Number of onClickOutSide calls, read by the test.
         */
        int outside;

        @Override
        protected int getLayoutId() {
            // A platform layout, so the game needs no app resources.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onClickOutSide() {
            outside++;
        }
    }

    private static boolean tap(View target, int x, int y) {
        // Only a down event is sent, at the given point; the result is whether the target took it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        return target.dispatchTouchEvent(down);
    }

    @Test
    public void aTapOutsideTheGameIsTakenAndClosesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RoomTopLayout top = new RoomTopLayout(activity);
        top.setId(View.generateViewId());
        activity.setContentView(top);
        Game game = new Game();
        activity.getSupportFragmentManager().beginTransaction().add(top.getId(), game).commitNow();
        // Sized 100 by 100, so that for a game at the top left (0 to 100), a point 300 past its
        // corner, at 400, 400, is outside it but inside the layout.
        game.getView().setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        top.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1000, 1000);
        // Idled so posted layout work is done before the rect is read.
        shadowOf(Looper.getMainLooper()).idle();
        Rect rect = new Rect();
        game.getView().getGlobalVisibleRect(rect);

        tap(top, rect.centerX(), rect.centerY());
        // A tap at the game's centre is not an outside click.
        assertEquals(0, game.outside);

        // The layout takes the outside tap (dispatch returns true) and calls onClickOutSide once.
        assertTrue(tap(top, rect.right + 300, rect.bottom + 300));
        assertEquals(1, game.outside);
    }
}
