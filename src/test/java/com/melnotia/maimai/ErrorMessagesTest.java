/*
 * Checks ErrorMessages lookups for known codes, unknown codes and code-subcode pairs. It also
 * checks how BaseException treats a server message, by showing it in a toast, and a failed
 * connection, by mapping it to a generic text.
 */
package com.melnotia.maimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnotia.maimai.base.BaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;

/** A server error code becomes the text that ErrorMessages gives for it. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void serverCodesBecomeTheirTexts() {
        // A known code maps to a fixed sentence. An unknown one falls back to a category text with
        // the code in brackets, as 118 and 999 show.
        assertEquals("You are on the blacklist", ErrorMessages.getErrorMessage(7));
        assertEquals("Room error (118)", ErrorMessages.getErrorMessage(118));
        assertEquals("Someone is on this seat, try another one", ErrorMessages.getErrorMessage(114));
        assertEquals("Something went wrong (999)", ErrorMessages.getErrorMessage(999));
        assertEquals("User error (52)", ErrorMessages.getErrorMessageWithSubcode(52, 0));
        assertEquals("The text is too long, please enter a shorter one", ErrorMessages.getErrorMessageWithSubcode(58, 2));
        // Some pairs, and unknown room codes, give an empty string instead of a fallback text, so
        // callers must handle "".
        assertEquals("", ErrorMessages.getErrorMessageWithSubcode(59, 0));
        assertEquals("The text contains sensitive words", ErrorMessages.getRoomErrorMessage(154));
        assertEquals("", ErrorMessages.getRoomErrorMessage(999));
    }

    @Test
    public void displayCodesToastTheServerTextAndLocalErrorsAGenericOne() {
        // Only the show-server-message code makes showServerMsg return true and toast the server's
        // text; code 500 returns false.
        assertTrue(new BaseException(BaseException.ERRCODE_SHOW_SERVER_MSG, "Name taken", null).showServerMsg());
        assertEquals("Name taken", ShadowToast.getTextOfLatestToast());
        assertFalse(new BaseException(500, "boom", null).showServerMsg());
        // buildException turns a local ConnectException into a fixed no-network message instead of
        // the exception's own text.
        assertEquals("No network connection", BaseException.buildException(new ConnectException("refused")).getMessage());
    }
}
