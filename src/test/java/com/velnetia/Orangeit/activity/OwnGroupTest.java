/*
 * Tests the two ways GroupForm offers to build a local contact group, from the phone's contacts or
 * by typing them, and checks the rows saved in the ContactDetailsDB contacts table. PhoneBook is
 * registered as the contacts provider before each test, so CreateOwnGroup reads three fixed
 * contacts. rows reads the screen's list through its adapter, and stored reads the table; both use
 * the form name, newline, number, so the two lists can be compared directly.
 */
package com.velnetia.Orangeit.activity;

import static android.Manifest.permission.READ_CONTACTS;
import static android.provider.ContactsContract.Contacts.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OwnGroupTest extends AppTest {

    /**
     * Answers every contacts query the screen makes, with the phone-number table and the contacts
     * table told apart only by URI.
     */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] a, String sort) {
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
                // Gives one number only for contact_id 1 or 3, built from the digit at index 13 of
                // the selection: for "contact_id = 3" it gives "9800000003". The second contact
                // has HAS_PHONE_NUMBER 0 and no number row.
                if (sel.matches("contact_id = [13]")) c.addRow(new Object[]{"980000000" + sel.charAt(13), 2});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{_ID, HAS_PHONE_NUMBER, DISPLAY_NAME});
            c.addRow(new Object[]{1, 1, "Asha"});
            c.addRow(new Object[]{2, 0, "Bala"});
            c.addRow(new Object[]{3, 1, "Chitra"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerContacts() {
        // Registered before each test, so any contacts query from the app reaches PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /**
     * Clicks the GroupForm button, checks which screen it starts, then builds that screen without
     * the intent. Unlike AppTest.open, screens built here are not tracked for closing after the
     * test.
     */
    private static <T extends Activity> T open(int button, Class<T> screen) throws Exception {
        Activity form = Robolectric.buildActivity(GroupForm.class).setup().get();
        form.findViewById(button).performClick();
        assertEquals(screen.getName(), nextStarted(form).getComponent().getClassName());
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Builds each row view from the adapter, so every item is read even if the ListView has laid
     * none of them out.
     */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.contact_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name);
            rows.add(name.getText().toString());
        }
        return rows;
    }

    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = new ContactDetailsDB(getApplication()).getReadableDatabase()
                .rawQuery("SELECT name, number FROM contacts", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "\n" + c.getString(1));
        }
        return rows;
    }

    @Test
    public void phoneContactsListedAndSavedAsGroup() throws Exception {
        CreateOwnGroup a = open(R.id.bycontactslist, CreateOwnGroup.class);
        a.findViewById(R.id.add_contact).performClick();
        assertEquals(READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(getApplication()).grantPermissions(READ_CONTACTS);
        // Granting alone does not call back, so the result is delivered directly, with code 1 and
        // 0, which is PERMISSION_GRANTED.
        a.onRequestPermissionsResult(1, new String[]{READ_CONTACTS}, new int[]{0});
        // Bala has no number, so not Asha's
        assertEquals(Arrays.asList("Asha\n9800000001", "Bala\nnull", "Chitra\n9800000003"), rows(a));
        a.findViewById(R.id.savebuttoninCOG).performClick();
        // The group name is required before saving.
        assertNotNull(error(a, R.id.group_nameCOG));
        type(a, R.id.group_nameCOG, "Family");
        a.findViewById(R.id.savebuttoninCOG).performClick();
        assertTrue(a.isFinishing());
        // Saving finishes the screen, and the table then holds exactly the listed rows in the same
        // order; the contact without a number reads null.
        assertEquals(rows(a), stored());
    }

    @Test
    public void denialListsNothingAndMinusRemovesItsRow() {
        CreateOwnGroup a = Robolectric.buildActivity(CreateOwnGroup.class).setup().get();
        // -1 denies the permission: a toast explains why it is needed, and nothing is listed.
        a.onRequestPermissionsResult(1, new String[]{READ_CONTACTS}, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This application"));
        assertEquals(0, rows(a).size());
        type(a, R.id.group_nameCOG, "Empty");
        a.findViewById(R.id.savebuttoninCOG).performClick();
        // A named group with no contacts is refused with a toast.
        assertEquals("Insertion Failed", ShadowToast.getTextOfLatestToast());
        shadowOf(getApplication()).grantPermissions(READ_CONTACTS);
        a.findViewById(R.id.add_contact).performClick();
        ListView list = a.findViewById(R.id.contact_list);
        // Once the permission is granted, add_contact loads the list with no new request; the
        // minus on the first row removes that row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.minus).performClick();
        assertEquals(Arrays.asList("Bala\nnull", "Chitra\n9800000003"), rows(a));
    }

    @Test
    public void typedContactsSavedAsGroup() throws Exception {
        EnterContactsManualy m = open(R.id.byManually, EnterContactsManualy.class);
        // The first pair has an empty name, the second has no number, and only the last two are
        // complete, so only those are listed.
        String[][] typed = {{"", ""}, {"Asha", ""}, {"Asha", "9800000001"}, {"Bala", "9800000002"}};
        for (String[] t : typed) {
            type(m, R.id.contact_name, t[0]);
            type(m, R.id.contact_number, t[1]);
            m.findViewById(R.id.add_contact).performClick();
            // Both empty flags the name; a name without a number flags the number.
            if (t[1].isEmpty()) assertNotNull(error(m, t[0].isEmpty() ? R.id.contact_name : R.id.contact_number));
        }
        assertEquals(Arrays.asList("Asha\n9800000001", "Bala\n9800000002"), rows(m));
        m.findViewById(R.id.save).performClick();
        assertNotNull(error(m, R.id.group_name));
        type(m, R.id.group_name, "Friends");
        m.findViewById(R.id.save).performClick();
        assertTrue(m.isFinishing());
        // Saving with a group name finishes the screen and stores exactly the two listed contacts.
        assertEquals(rows(m), stored());
    }
}
