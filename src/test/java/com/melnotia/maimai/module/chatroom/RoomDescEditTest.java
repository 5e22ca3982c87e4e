/*
 * Walks the owner's path from the room's name into the settings, then through the room message row
 * into the description editor. It checks the editor's character counter and presses the header's
 * Save control. It then waits until both the server's room and the local room info hold the new
 * description.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The room's description, edited from the settings' room message row by the owner. */
@RunWith(RobolectricTestRunner.class)
public class RoomDescEditTest extends RoomTestBase {

    @Test
    public void theOwnerWritesTheRoomsDescription() throws Exception {
        VoiceChatActivity room = enter(KARIM, 1, TALK);
        room.findViewById(R.id.tv_room_name).performClick();
        shown(room, "RoomSettingFragment").requireView().findViewById(R.id.right_container).performClick();
        // Robolectric only records an activity start and does not launch it, so the recorded
        // intent is checked and then used to build the editor by hand.
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(RoomDescEditActivity.class.getName(), intent.getComponent().getClassName());

        RoomDescEditActivity edit = Robolectric.buildActivity(RoomDescEditActivity.class, intent).setup().get();
        EditText desc = edit.findViewById(R.id.edit_room_desc);
        desc.setText("Talk about anything");
        // "Talk about anything" is 19 characters, so the counter reads 19 of the 300 allowed.
        assertEquals("19/300", ((TextView) edit.findViewById(R.id.tx_notice_max_ems)).getText().toString());
        ViewGroup head = edit.findViewById(R.id.hv_room_desc_edit);
        // The Save control is found by its text among the header's direct children rather than by
        // an id.
        for (int i = 0; i < head.getChildCount(); i++) {
            View child = head.getChildAt(i);
            if (child instanceof TextView && "Save".contentEquals(((TextView) child).getText())) {
                child.performClick();
            }
        }
        // Saving closes the editor at once, while the server and the local room info are only
        // awaited afterwards.
        assertTrue(edit.isFinishing());
        await(5000, () -> "Talk about anything".equals(server.state.room(TALK).content));
        await(5000, () -> "Talk about anything".equals(RoomManager.getRoomInfo().content));
    }
}
