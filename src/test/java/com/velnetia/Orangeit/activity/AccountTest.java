/*
 * Drives the account screens against the local backend started by AppTest: viewing and editing the
 * profile, raising, answering, closing and reopening support tickets, and requesting payment by
 * cash or with an attached screenshot. Most tests call signIn first, so the stored userId and
 * sessionID let both the screens and the call helper reach the backend as that user. Each step
 * clicks a view, then lets the main looper run through waitFor, nextStarted or shown until the
 * backend's answer reaches the screen. Results are checked either on screen or by querying the
 * backend with call. Stopping the backend near the end of some tests checks that a screen leaves
 * its loading state when a request fails.
 */
package com.velnetia.Orangeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * Joins the text of each view under root with '|' in the order the ids are given, so one
     * assertEquals can check a whole row. For ids holding "x" and "y", the loop builds "|x|y" and
     * substring(1) drops the leading bar to give "x|y". At least one id is needed, since
     * substring(1) on the empty start string throws.
     */
    private static String texts(View root, int... ids) {
        String s = "";
        for (int id : ids) s += "|" + ((TextView) root.findViewById(id)).getText();
        return s.substring(1);
    }

    @Test
    public void profileShownAndEdited() throws Exception {
        signIn();
        Profile profile = open(Profile.class, null);
        // The profile loads asynchronously, so the fields are read only once R.id.data has become
        // visible.
        waitFor(() -> shown(profile, R.id.data));
        // The expected number equals AppTest.MOBILE, the number that signIn used.
        assertEquals("Demo User|9876543210|demo@example.com|Jaipur|Rajasthan", texts(profile.findViewById(R.id.data),
                R.id.contact_name, R.id.contact_number, R.id.contact_email, R.id.contact_city, R.id.contact_state));
        profile.findViewById(R.id.edit_profile).performClick();
        // EditProfile is built from the intent that Profile actually started, so any extras
        // Profile put on it reach the edit screen.
        EditProfile edit = open(EditProfile.class, nextStarted(profile));
        assertEquals("Demo User|demo@example.com|Jaipur|Rajasthan",
                texts(edit.getWindow().getDecorView(), R.id.name, R.id.email, R.id.city, R.id.state));
        type(edit, R.id.name, "");
        edit.findViewById(R.id.update).performClick();
        // The empty name is flagged straight after the click, with no waiting, so this check
        // happens before any request.
        assertNotNull(error(edit, R.id.name));
        type(edit, R.id.name, "Neha Sharma");
        edit.findViewById(R.id.update).performClick();
        // A successful update finishes the edit screen; waitFor gives the request time to
        // complete.
        waitFor(edit::isFinishing);
        // A fresh Profile shows the new name, which shows the change reached the backend and not
        // only the edit fields.
        Profile again = open(Profile.class, null);
        waitFor(() -> shown(again, R.id.data));
        assertEquals("Neha Sharma", texts(again.findViewById(R.id.data), R.id.contact_name));
        backend.stop();
        Profile failed = open(Profile.class, null);
        // With the backend stopped, the load fails, and the progress bar must still be hidden
        // again.
        waitFor(() -> !shown(failed, R.id.progressBar));
    }

    @Test
    public void ticketRaisedListedAndAnswered() throws Exception {
        signIn();
        Helps helps = open(Helps.class, null);
        // A signed-in user with no tickets sees the empty-list view.
        waitFor(() -> shown(helps, R.id.noData));
        helps.findViewById(R.id.ticket).performClick();
        Ticket ticket = open(Ticket.class, nextStarted(helps));
        type(ticket, R.id.message, "No credit");
        ticket.findViewById(R.id.submit_ticket).performClick();
        // A message alone is not enough: the subject is checked on the click, and its error is
        // set.
        assertNotNull(error(ticket, R.id.subject));
        type(ticket, R.id.subject, "Recharge");
        ticket.findViewById(R.id.submit_ticket).performClick();
        waitFor(ticket::isFinishing);
        // A new Helps screen reloads the list from the backend, so the submitted ticket appears in
        // it.
        Helps listed = open(Helps.class, null);
        ListView tickets = listed.findViewById(R.id.help_list);
        waitFor(() -> tickets.getChildCount() == 1);
        // A new ticket shows as open, and its status button offers to close it.
        assertEquals("Recharge|Application open|Close", texts(tickets.getChildAt(0), R.id.subject, R.id.status, R.id.status_update));
        tickets.getChildAt(0).performClick();
        TicketLog log = open(TicketLog.class, nextStarted(listed));
        // The reply area is visible for an open ticket; closeThenReopenFollowsRowAndBackend checks
        // that it is hidden once the ticket is closed.
        assertTrue(shown(log, R.id.replyLayout));
        ListView lines = log.findViewById(R.id.log_list);
        waitFor(() -> lines.getChildCount() == 1);
        type(log, R.id.reply, "Done now");
        log.findViewById(R.id.send_reply).performClick();
        // The reply is appended after the first message, so the log grows from one line to two,
        // oldest first.
        waitFor(() -> lines.getChildCount() == 2);
        assertEquals("No credit", texts(lines.getChildAt(0), android.R.id.text1));
        assertEquals("Done now", texts(lines.getChildAt(1), android.R.id.text1));
    }

    @Test
    public void closeThenReopenFollowsRowAndBackend() throws Exception {
        signIn();
        // Creates the ticket directly through the backend, so the test starts from one open ticket
        // without going through the Ticket screen.
        call("create_ticket", "subject", "Sender id", "message", "Approve ORANGE");
        Helps helps = open(Helps.class, null);
        ListView tickets = helps.findViewById(R.id.help_list);
        waitFor(() -> tickets.getChildCount() == 1);
        // The first toggle closes the ticket: the row offers Reopen, and the backend status
        // becomes "1".
        toggle(tickets, "Application close|Reopen", "1");
        tickets.getChildAt(0).performClick();
        assertFalse(shown(open(TicketLog.class, nextStarted(helps)), R.id.replyLayout));
        // The second toggle reopens it, and the stored status goes back to "0".
        toggle(tickets, "Application open|Close", "0");
        backend.stop();
        // With the backend stopped, the row must keep its last state. Passing null skips the
        // backend read, because call would fail.
        toggle(tickets, "Application open|Close", null);
        Helps failed = open(Helps.class, null);
        waitFor(() -> !shown(failed, R.id.progressBar));
    }

    /**
     * Taps the first row's status button, confirms with the dialog's positive button, and then
     * checks that row's status and button texts. When status is not null, it also reads the first
     * ticket's stored status from get_tickets, so the change is checked in the backend and not
     * only on screen.
     */
    private void toggle(ListView tickets, String row, String status) throws Exception {
        tickets.getChildAt(0).findViewById(R.id.status_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is read only after the dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(row, texts(tickets.getChildAt(0), R.id.status, R.id.status_update));
        if (status != null) assertEquals(status, call("get_tickets", "limit", "0").getJSONArray("ticket_list").getJSONObject(0).getString("status"));
    }

    @Test
    public void cashRequestReachesPassbook() throws Exception {
        signIn();
        RequestPayment pay = open(RequestPayment.class, null);
        type(pay, R.id.note, "Top up");
        pay.findViewById(R.id.payment_request).performClick();
        // The amount is required even when a note is filled in.
        assertNotNull(error(pay, R.id.amount));
        type(pay, R.id.amount, "0");
        pay.findViewById(R.id.payment_request).performClick();
        // Zero passes the empty check but is refused with a toast, and the screen stays open.
        waitFor(() -> ShadowToast.showedToast("Invalid amount"));
        assertFalse(pay.isFinishing());
        type(pay, R.id.amount, "500");
        pay.findViewById(R.id.payment_request).performClick();
        waitFor(pay::isFinishing);
        // Success finishes the screen and shows a confirmation toast.
        assertTrue(ShadowToast.showedToast("Payment request sent"));
        // Reads entry 0 as the new request, which matches the newest-first order checked in
        // DashboardTest; it holds type 0, the amount, mode cash and the note as typed.
        JSONObject entry = call("acc_passbook").getJSONArray("All").getJSONObject(0);
        assertEquals("0 500 cash Top up",
                entry.get("type") + " " + entry.get("amount") + " " + entry.get("mode") + " " + entry.get("note"));
    }

    @Test
    public void requestChecksAmountThenPaytmIdThenNote() {
        // No signIn here: every click in this test is stopped by a check on the screen before
        // anything is sent.
        RequestPayment pay = open(RequestPayment.class, null);
        pay.findViewById(R.id.payment_request).performClick();
        assertNotNull(error(pay, R.id.amount));
        type(pay, R.id.amount, "100");
        pay.findViewById(R.id.paytm).performClick();
        pay.findViewById(R.id.payment_request).performClick();
        // Choosing R.id.paytm makes the transaction id required once an amount is present.
        assertNotNull(error(pay, R.id.paytmid));
        pay.findViewById(R.id.cash).performClick();
        assertFalse(shown(pay, R.id.paytmOption));
        pay.findViewById(R.id.payment_request).performClick();
        // Switching to cash hides the R.id.paytmOption fields, and the note becomes the next
        // required field.
        assertNotNull(error(pay, R.id.note));
        pay.findViewById(R.id.paytm).performClick();
        type(pay, R.id.paytmid, "TXN1");
        type(pay, R.id.note, "Paid");
        pay.findViewById(R.id.payment_request).performClick();
        // With every field filled, the screenshot is still required.
        assertEquals("Please attach the payment screenshot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paytmRequestWithPickedScreenshot() throws Exception {
        signIn();
        RequestPayment pay = open(RequestPayment.class, null);
        pay.findViewById(R.id.paytm).performClick();
        assertTrue(shown(pay, R.id.paytmOption));
        pay.findViewById(R.id.attachment).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(pay).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pay.findViewById(R.id.attachment).performClick();
        // Once the permission is granted, the same tap starts a chooser.
        Intent chooser = nextStarted(pay);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = Uri.parse("content://media/7");
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        // Registers the png bytes as the content of the picked URI, so the screen can read them
        // through its content resolver.
        shadowOf(pay.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
        shadowOf(pay).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        // Delivering the chooser result with that URI makes the thumbnail view visible.
        assertTrue(shown(pay, R.id.paytm_trans_pic));
        type(pay, R.id.amount, "250");
        type(pay, R.id.paytmid, "TXN123");
        type(pay, R.id.note, "Paid by paytm");
        pay.findViewById(R.id.payment_request).performClick();
        waitFor(pay::isFinishing);
        // The stored entry's mode shows that the request went through as paytm.
        assertEquals("paytm", call("acc_passbook").getJSONArray("All").getJSONObject(0).getString("mode"));
    }
}
