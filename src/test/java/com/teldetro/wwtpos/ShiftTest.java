/*
 * Walks a cashier's shift handover end to end. Two payments of 3.00 and 4.50 are made, one paid by
 * WeChat and one by Alipay according to the receipt checks. The shift time screen is then opened
 * from the home menu. A malformed end time must be refused before the default end time is
 * submitted. The shift summary that opens is then checked, sent, printed and confirmed as a
 * sign-out, which must lead back to login.
 */
package com.teldetro.wwtpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.teldetro.wwtpos.controller.activity.GoWorkActivity;
import com.teldetro.wwtpos.controller.activity.GoWorkTimeActivity;
import com.teldetro.wwtpos.controller.activity.LoginActivity;
import com.teldetro.wwtpos.controller.activity.MainActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShiftTest extends AppTestBase {

    @Test
    public void shiftSummaryShowsTotalsSendsPrintsAndSignsOut() {
        MainActivity main = OrdersTest.openMain();
        OrdersTest.pay(main, "3.00", false);
        OrdersTest.pay(main, "4.50", true);

        GoWorkTimeActivity times = start(GoWorkTimeActivity.class, OrdersTest.homeMenu(main, 0));
        EditText end = (EditText) times.findViewById(R.id.et_etime);
        // The prefilled end time is kept so it can be restored after the invalid entry.
        String tonight = end.getText().toString();
        // Month 13 fails the format check. The screen must show the format toast and must not open
        // the summary.
        end.setText("2026-13-01 00:00");
        times.findViewById(R.id.btn_gowork).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("时间格式应为"));
        assertNull(shadowOf(times).getNextStartedActivity());
        // The shift ends tonight by default, so this minute's payments are in it.
        end.setText(tonight);
        times.findViewById(R.id.btn_gowork).performClick();

        GoWorkActivity shift = start(GoWorkActivity.class, shadowOf(times).getNextStartedActivity());
        // The totals load asynchronously. 3.00 + 4.50 gives the count 2 and the sum 7.50.
        waitUntil(() -> text(shift, R.id.tv_count).equals("2"));
        assertEquals("7.50", text(shift, R.id.tv_actualAmount));
        assertEquals("王小明", text(shift, R.id.tv_cashier));

        shift.findViewById(R.id.btn_sendmsg).performClick();
        waitUntil(() -> "发送交接班模板信息成功！".equals(ShadowToast.getTextOfLatestToast()));

        // The earlier payments also printed receipts, so the list is emptied first. Exactly one
        // entry then means the shift receipt.
        WeiposImpl.PRINTED.clear();
        shift.findViewById(R.id.btn_print).performClick();
        waitUntil(() -> WeiposImpl.PRINTED.size() == 1);
        String receipt = WeiposImpl.PRINTED.get(0);
        assertTrue(receipt, receipt.contains("实收汇总：7.50") && receipt.contains("实收总笔数：2")
                && receipt.contains("微信实收金额：3.00") && receipt.contains("支付宝实收金额：4.50"));

        shift.findViewById(R.id.btn_exit).performClick();
        // The exit button asks for confirmation first. Only `btn_ok` on that dialog goes on to
        // sign out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent next = waitForStarted(shift);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("交接班成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(shift.isFinishing());
    }
}
