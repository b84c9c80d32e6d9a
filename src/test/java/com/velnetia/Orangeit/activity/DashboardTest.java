package com.velnetia.Orangeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class DashboardTest extends AppTest {

    @Test
    public void showsEmptyPassbookAndStartsEveryScreen() throws Exception {
        signIn();
        DashBoard dashBoard = open(DashBoard.class, null);
        waitFor(() -> shown(dashBoard, R.id.noData));
        assertFalse(shown(dashBoard, R.id.alltList));
        int[] ids = {R.id.sendToGroups, R.id.composeSms, R.id.createGroup, R.id.requestPayment, R.id.profile, R.id.helps};
        Class<?>[] screens = {SelectGroup.class, ComposeSMS.class, GroupForm.class, RequestPayment.class, Profile.class, Helps.class};
        for (int i = 0; i < ids.length; i++) {
            dashBoard.findViewById(ids[i]).performClick();
            Intent started = nextStarted(dashBoard);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(i == 0, started.getBooleanExtra("group", false));
        }
    }

    @Test
    public void passbookListsSmsAndPaymentNewestFirst() throws Exception {
        signIn();
        call("submit_sms", "type", "0", "groups", "1", "text", "Hello", "char_count", "5", "senderid", "ORANGE");
        call("fund_add", "amount", "100", "note", "Cash paid", "paytype", "0");
        DashBoard dashBoard = open(DashBoard.class, null);
        ListView list = dashBoard.findViewById(R.id.alltList);
        waitFor(() -> list.getChildCount() == 2);
        assertFalse(shown(dashBoard, R.id.noData));
        View payment = list.getChildAt(0), sms = list.getChildAt(1);
        assertEquals("Cash paid", text(payment, R.id.passbook_message));
        assertEquals("cash", text(payment, R.id.passbook_mode));
        assertEquals(View.GONE, payment.findViewById(R.id.passbook_sender).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.passbook_group).getVisibility());
        assertEquals("Hello", text(sms, R.id.passbook_message));
        assertEquals("ORANGE", text(sms, R.id.passbook_sender));
        assertEquals("Teachers", text(sms, R.id.passbook_group));
        assertEquals("12", text(sms, R.id.passbook_amount));
        assertEquals(View.VISIBLE, sms.findViewById(R.id.passbook_group).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
