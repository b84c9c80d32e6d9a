/*
 * Checks the dashboard: its passbook list filled from the local backend, each of the six buttons
 * starting its screen, and, on a 360dp-wide screen, that every button is fully visible and that a
 * tap on a label reaches the login button. The passbook test records entries through call before
 * opening the screen. It then points Utils.mAPI at a server with one fixed answer, to check how
 * the sender is taken from a note.
 */
package com.velnetia.Orangeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class DashboardTest extends AppTest {
    /**
     * Kept in the same order as the screens array in showsEmptyPassbookAndStartsEveryScreen.
     */
    private static final int[] BUTTONS = {R.id.sendToGroups, R.id.composeSms, R.id.createGroup, R.id.requestPayment, R.id.profile, R.id.helps};

    @Test
    public void showsEmptyPassbookAndStartsEveryScreen() throws Exception {
        signIn();
        DashBoard dashBoard = open(DashBoard.class, null);
        waitFor(() -> shown(dashBoard, R.id.noData));
        assertFalse(shown(dashBoard, R.id.alltList));
        Class<?>[] screens = {SelectGroup.class, ComposeSMS.class, GroupForm.class, RequestPayment.class, Profile.class, Helps.class};
        for (int i = 0; i < BUTTONS.length; i++) {
            dashBoard.findViewById(BUTTONS[i]).performClick();
            Intent started = nextStarted(dashBoard);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the first button, sendToGroups, starts its screen with the boolean extra group
            // set to true.
            assertEquals(i == 0, started.getBooleanExtra("group", false));
        }
    }

    @Test
    public void passbookListsSmsAndPaymentNewestFirst() throws Exception {
        signIn();
        call("submit_sms", "type", "0", "groups", "1", "text", "Hello", "char_count", "5", "senderid", "ORANGE");
        // The SMS is recorded first and the payment second, so the newest-first list must show the
        // payment at index 0.
        call("fund_add", "amount", "100", "note", "Cash paid", "paytype", "0");
        DashBoard dashBoard = open(DashBoard.class, null);
        ListView list = dashBoard.findViewById(R.id.alltList);
        waitFor(() -> list.getChildCount() == 2);
        assertFalse(shown(dashBoard, R.id.noData));
        View payment = list.getChildAt(0), sms = list.getChildAt(1);
        assertEquals("Cash paid", text(payment, R.id.passbook_message));
        assertEquals("cash", text(payment, R.id.passbook_mode));
        // Payment rows hide the sender and group fields, which only SMS rows use.
        assertEquals(View.GONE, payment.findViewById(R.id.passbook_sender).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.passbook_group).getVisibility());
        assertEquals("Hello", text(sms, R.id.passbook_message));
        assertEquals("ORANGE", text(sms, R.id.passbook_sender));
        assertEquals("Teachers", text(sms, R.id.passbook_group));
        assertEquals("12", text(sms, R.id.passbook_amount));
        assertEquals(View.VISIBLE, sms.findViewById(R.id.passbook_group).getVisibility());
        // Serves a single entry whose note holds the text and the sender separated by "::", with
        // an empty part after the last separator; the row must still show the sender.
        Utils.mAPI = serve(("{\"All\":[{\"id\":1,\"type\":1,\"amount\":\"1\",\"mode\":\"sms\","
                + "\"datetime\":\"d\",\"note\":\"Hi::ORANGE::\"}]}").getBytes());
        ListView one = open(DashBoard.class, null).findViewById(R.id.alltList);
        waitFor(() -> one.getChildCount() == 1);
        assertEquals("ORANGE", text(one.getChildAt(0), R.id.passbook_sender));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void controlsShowWholeAndIconWordsPassTapsOnAt360dp() throws Exception {
        DashBoard dashBoard = open(DashBoard.class, null);
        Rect visible = new Rect();
        for (int id : BUTTONS) {
            View button = dashBoard.findViewById(id);
            assertTrue(button.getGlobalVisibleRect(visible));
            // getGlobalVisibleRect is true if any part is visible; the width check also requires
            // that no part is clipped horizontally.
            assertEquals(button.getWidth(), visible.width());
        }
        login screen = open(login.class, null);
        // Takes the word shown beside the next button in the same parent; a tap on it must still
        // reach next.
        TextView word = (TextView) ((ViewGroup) screen.findViewById(R.id.next).getParent()).getChildAt(1);
        assertEquals("Next", word.getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Sends a down and then an up event at the centre of the word through the decor view,
            // so the events pass through whatever views lie on top, as a real tap would.
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0));
        }
        // The mobile field was left empty, so it gets an error only if the tap reached next's
        // click handling.
        waitFor(() -> error(screen, R.id.mobile) != null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
