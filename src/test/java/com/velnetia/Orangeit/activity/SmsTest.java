/*
 * Exercises the SMS screens under Robolectric: the compose screen's sender spinner, group field,
 * send checks and length counter, and the group selection screen reached from the dashboard or
 * from the compose screen. Each test signs in first, opens activities with open, and waits on
 * their asynchronous loads with waitFor before touching any view. State kept outside the
 * activities ties the helpers together: dialogs and toasts are read through Robolectric's shadows,
 * and the chosen groups through the static GroupAdapter.selectedData list. The backend answers the
 * screens' requests, and one test stops it to reach the failure path.
 */
package com.velnetia.Orangeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SmsTest extends AppTest {
    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private ComposeSMS compose(Intent intent) throws Exception {
        ComposeSMS compose = open(ComposeSMS.class, intent);
        // The spinner is filled only after the sender list arrives, and three entries are
        // expected; index 0 counts as no sender, as the first send in the tests shows.
        waitFor(() -> ((Spinner) compose.findViewById(R.id.senderId)).getCount() == 3);
        return compose;
    }

    private SelectGroup selectGroup(Intent intent) throws Exception {
        SelectGroup select = open(SelectGroup.class, intent);
        // getChildCount counts the rows the ListView has laid out, so this waits until all three
        // groups are loaded and drawn.
        waitFor(() -> list(select).getChildCount() == 3);
        return select;
    }

    private static ListView list(SelectGroup select) {
        return select.findViewById(R.id.group_list);
    }

    private static CheckBox box(SelectGroup select, int row) {
        // getChildAt indexes the visible children, so after a search row 0 is the first matching
        // group, not the first group overall.
        return list(select).getChildAt(row).findViewById(R.id.groupId);
    }

    private static void search(SelectGroup select, String text, int rows) throws Exception {
        type(select, R.id.search_group, text);
        // The filter runs asynchronously, so this waits until exactly that many rows are visible.
        waitFor(() -> list(select).getChildCount() == rows);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the main looper so the work the click posted, such as the dialog's listener, has
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String selected() {
        // Ids are joined in the order the groups were selected, so the result shows order as well
        // as membership.
        return GroupAdapter.selectedData.stream().map(map -> map.get("id")).collect(Collectors.joining(","));
    }

    private static ArrayList<Map<String, String>> groups(String... idNames) {
        ArrayList<Map<String, String>> data = new ArrayList<>();
        // Arguments come as id, name pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing name.
        for (int i = 0; i < idNames.length; i += 2) data.add(new HashMap<>(Map.of("id", idNames[i], "name", idNames[i + 1])));
        return data;
    }

    private static String count(ComposeSMS compose, int length) {
        // The asserted counts show that the message is replaced by length x characters rather than
        // appended to, so count(compose, 0) empties it.
        type(compose, R.id.txt_message, "x".repeat(length));
        return text(compose, R.id.txt_message_count);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void composeSendsToPassedGroupsAndShowsAnswer() throws Exception {
        signIn();
        ComposeSMS compose = compose(to(ComposeSMS.class).putExtra("sendMessage", true)
                .putExtra("data", groups("1", "Teachers", "2", "Parents")));
        // With the spinner still at index 0, the send is refused with a toast before anything else
        // is checked.
        click(compose, R.id.send_message);
        assertEquals("Please select sender", ShadowToast.getTextOfLatestToast());

        ((Spinner) compose.findViewById(R.id.senderId)).setSelection(1);
        // Spinner selection callbacks are posted, so the looper is idled before the send reads the
        // chosen sender.
        shadowOf(Looper.getMainLooper()).idle();
        type(compose, R.id.txt_message, "Meeting at 5");
        click(compose, R.id.send_message);
        press(AlertDialog.BUTTON_POSITIVE);
        // The shown dialog list grows through the whole test; the third dialog carries the answer,
        // and 42 is the member total expected for groups 1 and 2 together.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
        assertEquals("Message submitted to 42 contacts",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The newest passbook entry's note joins the message, the sender name and the group names
        // with "::", so sender index 1 maps to ORANGE.
        assertEquals("Meeting at 5::ORANGE::Teachers, Parents", call("acc_passbook").getJSONArray("All").getJSONObject(0).getString("note"));
        // With the backend stopped, the next send fails and a toast reports it; a fresh compose
        // screen must still hide its progress bar once its load fails.
        backend.stop();
        click(compose, R.id.send_message);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.showedToast("Something went wrong"));
        ComposeSMS failed = open(ComposeSMS.class, to(ComposeSMS.class));
        waitFor(() -> !shown(failed, R.id.progressBar));
    }

    @Test
    public void dashboardPicksGroupsIntoComposeOrBackToCaller() throws Exception {
        signIn();
        DashBoard dashBoard = open(DashBoard.class, to(DashBoard.class));
        click(dashBoard, R.id.sendToGroups);
        SelectGroup select = selectGroup(nextStarted(dashBoard));
        // Row 1 is clicked twice, toggling it back off, so only Teachers and Students remain
        // selected.
        box(select, 0).performClick();
        box(select, 1).performClick();
        box(select, 1).performClick();
        box(select, 2).performClick();
        click(select, R.id.send_message);
        Intent started = nextStarted(select);
        assertEquals(ComposeSMS.class.getName(), started.getComponent().getClassName());
        ComposeSMS compose = compose(started);
        assertEquals("Teachers, Students", text(compose, R.id.groupId));
        click(compose, R.id.group_icon);
        // The group icon starts the picker for a result; the reply is passed back by hand with
        // receiveResult, since the picker's result does not reach the compose screen on its own
        // here.
        Intent request = nextStarted(compose);
        select = selectGroup(request);
        box(select, 1).performClick();
        click(select, R.id.group_selector);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        shadowOf(compose).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The returned group replaces the earlier pair rather than being added to it.
        assertEquals("Parents", text(compose, R.id.groupId));
    }

    @Test
    public void counterLimitsFollowTheUnicodeSwitch() throws Exception {
        signIn();
        ComposeSMS compose = compose(to(ComposeSMS.class));
        SwitchCompat unicode = compose.findViewById(R.id.switcherCompose);
        // Plain text: 160 characters fit one part. 161 characters need two parts of 153, so 306 -
        // 161 = 145 remain, and the separator changes from "|" to "/".
        assertEquals("1 | 0/160", count(compose, 160));
        assertEquals("2 / 145/306", count(compose, 161));
        assertEquals("2 / 0/306", count(compose, 306));
        unicode.setChecked(true);
        // Turning Unicode on while text is present asks first; confirming clears the message, so
        // the counter reads 70/70.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1 | 70/70", text(compose, R.id.txt_message_count));
        assertEquals("1 | 0/70", count(compose, 70));
        // 71 Unicode characters need two parts of 67: 134 - 71 = 63 left.
        assertEquals("2 / 63/134", count(compose, 71));
        count(compose, 0);
        unicode.setChecked(false);
        assertFalse(Utils.isUnicodeEnabled);
        // With the message empty, the switch turns off without a new dialog, so the shown count
        // stays at the single earlier one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        count(compose, 2);
        unicode.setChecked(true);
        // Declining reverts the switch and keeps the text.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(unicode.isChecked() || Utils.isUnicodeEnabled);
        assertEquals("xx", text(compose, R.id.txt_message));
        unicode.setChecked(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        count(compose, 2);
        unicode.setChecked(false);
        // Declining works the same when switching off: Unicode stays on.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(unicode.isChecked() && Utils.isUnicodeEnabled);
    }

    @Test
    public void sendChecksSenderThenGroupsThenText() throws Exception {
        signIn();
        ComposeSMS compose = compose(to(ComposeSMS.class));
        click(compose, R.id.send_message);
        assertEquals("Please select sender", ShadowToast.getTextOfLatestToast());
        // Checks stop at the first failure, so no group error is set while the sender is missing.
        assertNull(error(compose, R.id.groupId));
        ((Spinner) compose.findViewById(R.id.senderId)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(compose, R.id.send_message);
        assertEquals("Please select group", error(compose, R.id.groupId));
        assertNull(error(compose, R.id.txt_message));
        click(compose, R.id.group_icon);
        // Delivers a picker result choosing group 3 directly, so the next send gets past the group
        // check.
        shadowOf(compose).receiveResult(nextStarted(compose), Activity.RESULT_OK, new Intent().putExtra("data", groups("3", "Students")));
        click(compose, R.id.send_message);
        assertEquals("can't send empty message", error(compose, R.id.txt_message));
    }

    @Test
    public void selectAllAndSearchIgnoringCaseKeepTheSelection() throws Exception {
        signIn();
        SelectGroup select = selectGroup(to(SelectGroup.class).putExtra("group", true));
        click(select, R.id.selectAll);
        waitFor(() -> box(select, 2).isChecked());
        assertEquals("1,2,3", selected());
        click(select, R.id.deselectAll);
        waitFor(() -> !box(select, 2).isChecked());
        assertEquals("", selected());
        // The select-all button stays visible after deselecting.
        assertTrue(shown(select, R.id.selectAll));
        // "PAR" leaves only Parents, which shows that matching ignores case; that one visible row
        // is then checked.
        search(select, "PAR", 1);
        box(select, 0).performClick();
        search(select, "", 3);
        // Clearing the search keeps Parents checked at its full-list row 1.
        assertTrue(box(select, 1).isChecked());
        assertEquals("2", selected());
        click(select, R.id.selectAll);
        search(select, "te", 1);
        search(select, "", 3);
        // Select-all was pressed before the "te" search, which shows only Teachers, and the
        // selection keeps its order: Parents first, then 1 and 3 added by select-all without
        // repeating 2.
        assertEquals("2,1,3", selected());
    }
}
