/*
 * Drives the order features through the app's own screens: scan payments on the keypad, the order
 * tab's filter menu and paged list, custom time ranges, the sale and refund detail screens with
 * their refunds, receipts and voice, and finding an order from a customer scan or a typed id.
 * openMain gives a logged-in main screen holding right 100002. pay and payDirectly create orders,
 * orderList opens the tab, choose sets a filter and rows lays the list out and reads what it
 * shows. pay and payDirectly share the static payCodes counter, so every auth code in a run is
 * distinct. Many checks wait on server replies through the looper rather than asserting at once.
 */
package com.teldetro.wwtpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.teldetro.wwtpos.controller.activity.CollectionScanfActivity;
import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.controller.activity.OrderDetialActivity;
import com.teldetro.wwtpos.controller.activity.OrderDetialActivity2;
import com.teldetro.wwtpos.controller.activity.QrcodeBackMoneyActivity;
import com.teldetro.wwtpos.controller.activity.SearchOrderActivity;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTestBase {

    /**
     * Pre-incremented before each use, so the first code ends in 1. Being static, it keeps
     * counting across tests in the same class loader.
     */
    private static int payCodes;

    /** Logs in and opens the main screen once the home reply has stored the rights. */
    static MainActivity openMain() {
        login();
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waiting for the right to be stored means the order tab will open.
        waitUntil(() -> PreferencesUtils.getBoolean(main, "100002"));
        return main;
    }

    /** Takes a payment as the cashier does: home's scan entry, the keypad, the scanner's result. */
    static String pay(MainActivity main, String amount, boolean alipay) {
        main.findViewById(R.id.ll_home_scanf).performClick();
        CollectionScanfActivity scanf = start(CollectionScanfActivity.class, shadowOf(main).getNextStartedActivity());
        for (char c : amount.toCharArray()) {
            // Maps each character to a keypad button: '.' to the point button and a digit d to the
            // id named "btn_price_d" looked up by name. For example "5.17" taps 5, point, 1, 7.
            // Only digits and '.' have buttons.
            int id = c == '.' ? R.id.btn_price_point : scanf.getResources().getIdentifier("btn_price_" + c, "id", scanf.getPackageName());
            scanf.findViewById(id).performClick();
        }
        // The QR button starts the scanner; its intent is answered below instead of a real scan.
        scanf.findViewById(R.id.btn_qrcode).performClick();
        Intent scan = shadowOf(scanf).getNextStartedActivity();
        // Prefix "28" for alipay or "13" otherwise, then the counter padded to 16 digits. The
        // third code taken with alipay is "28" followed by fifteen zeros and a 3, which is 18
        // characters.
        String code = String.format("%s%016d", alipay ? "28" : "13", ++payCodes);
        // Feeds the code back as the scanner's activity result under the qr_scan_result extra.
        shadowOf(scanf).receiveResult(scan, 161, new Intent().putExtra("qr_scan_result", code));
        // The payment's orderId arrives as an extra on the screen started after the reply.
        return waitForStarted(scanf).getStringExtra("orderId");
    }

    /** Test setup only: a scan payment posted straight to the stand-in, for the list's bulk. */
    private static void payDirectly(int fen, String codePrefix) throws Exception {
        // amount is in fen: 250 posts an order that the list shows as 订单金额2.50.
        FormBody form = new FormBody.Builder().add("amount", String.valueOf(fen))
                .add("authCode", String.format("%s%016d", codePrefix, ++payCodes)).build();
        // The app's own Authorization header puts the order under the logged-in account.
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/api/cashierV3/microPay")
                .header("Authorization", PubUtils.getAuthorization(RuntimeEnvironment.getApplication())).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body can be read only once; the read also checks for "code":0.
            assertTrue(response.body().string().contains("\"code\":0"));
        }
    }


    /** The order rows the list shows, each as "payMethod orderType planAmount state". */
    static List<String> rows(RecyclerView list) {
        // Without measure and layout the RecyclerView creates no row views. The 480-by-20000 size
        // lets every loaded row bind, so eleven rows after a second page are all read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> rows = new ArrayList<>();
        for (View row : find(list, View.class)) {
            // Only views with the row root id count, so header and footer views are skipped. Rows
            // come out in traversal order.
            if (row.getId() == R.id.rl_item_root) {
                rows.add(((TextView) row.findViewById(R.id.tv_payMethod)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_orderType)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_planAmount)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_state)).getText());
            }
        }
        return rows;
    }

    /** Opens the filter menu's tab and picks the entry, as a finger does. */
    static void choose(MainActivity main, int tab, int entry) {
        View menu = main.findViewById(R.id.dropDownMenu);
        ((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(tab).performClick();
        // The tab-th ListView under the menu belongs to that tab, so indices 0 to 3 select time,
        // type, pay method and state as used below.
        ListView list = find(menu, ListView.class).get(tab);
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
    }

    static XRecyclerView orderList(MainActivity main) {
        main.findViewById(R.id.ll_bottom_order).performClick();
        // The list sits inside the filter menu and appears only after the tab opens, so the helper
        // waits for it.
        waitUntil(() -> !find(main.findViewById(R.id.dropDownMenu), XRecyclerView.class).isEmpty());
        return find(main.findViewById(R.id.dropDownMenu), XRecyclerView.class).get(0);
    }

    /** Taps entry i of the home screen's menu grid (交接班, 订单, 发票, 扫码查单). */
    static Intent homeMenu(MainActivity main, int i) {
        GridView grid = find(main.findViewById(R.id.viewPager), GridView.class).get(0);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // Null for entry 1, which switches tab in place instead of starting a screen.
        return shadowOf(main).getNextStartedActivity();
    }

    static void tapFirstRow(RecyclerView list) {
        // get() throws when no row exists, so callers wait for rows first.
        find(list, View.class).stream().filter(v -> v.getId() == R.id.rl_item_root).findFirst().get().performClick();
    }

    /** Types the amount into the refund dialog the button opens and confirms it. */
    static void refund(Activity detail, String amount) {
        detail.findViewById(R.id.btn_backmoney).performClick();
        // The dialog is taken as the newest shown. Its outcome appears as a toast, immediately for
        // local checks and later for server replies.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_money)).setText(amount);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Sets a field of DialogTimesAlert through its picker: the date as offered, the time given. */
    static String pick(Dialog times, int field, int hour, int minute) {
        // Opens the picker for one field of the range dialog.
        times.findViewById(field).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> columns = find(picker.getWindow().getDecorView(), NumberPicker.class);
        // Columns 0 to 2 hold year, month and day as the picker offers them, read back in
        // yyyy-MM-dd form; columns 3 and 4 take the hour and minute.
        String date = String.format("%d-%02d-%02d", columns.get(0).getValue(), columns.get(1).getValue(), columns.get(2).getValue());
        columns.get(3).setValue(hour);
        columns.get(4).setValue(minute);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the picker's confirm handler update the range dialog before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return date;
    }

    @Test
    public void orderListFiltersByTimeTypePayAndStateAndPages() throws Exception {
        MainActivity main = openMain();
        // Ten payments of 1.10 to 1.19 with prefix 13 and one of 2.50 with prefix 28 give eleven
        // orders, one more than the first page holds.
        for (int i = 0; i < 10; i++) {
            payDirectly(110 + i, "13");
        }
        payDirectly(250, "28");

        XRecyclerView list = orderList(main);
        waitUntil(() -> rows(list).size() == 10);
        // An idle scroll state triggers loading the next page; two seconds of virtual time let its
        // delayed load run.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitUntil(() -> rows(list).size() > 10);

        // Pay-method entry 2 leaves only the 2.50 order.
        choose(main, 2, 2);
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("支付宝 消费 订单金额2.50 成功", rows(list).get(0));
        // State entry 3 matches none of these orders and entry 1 matches one.
        choose(main, 3, 3);
        waitUntil(() -> rows(list).isEmpty());
        choose(main, 3, 1);
        waitUntil(() -> rows(list).size() == 1);
        // Resetting the pay method to entry 0 shows the first page of ten again.
        choose(main, 2, 0);
        waitUntil(() -> rows(list).size() == 10);
        // Type entry 2 leaves only rows without 消费.
        choose(main, 1, 2);
        waitUntil(() -> !rows(list).isEmpty() && rows(list).stream().noneMatch(r -> r.contains("消费")));
        choose(main, 1, 0);
        waitUntil(() -> rows(list).size() == 10);
        // Time entry 1 leaves nothing from today's orders.
        choose(main, 0, 1);
        waitUntil(() -> rows(list).isEmpty());

        // 自定义时间 opens on today; the picker offers today, and the range from 00:00 to 23:59
        // lists today's orders again.
        choose(main, 0, 3);
        // The range dialog is the newest dialog; its start field opens on today's date.
        Dialog times = ShadowDialog.getLatestDialog();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(((TextView) times.findViewById(R.id.et_text1)).getText().toString().startsWith(today));
        assertEquals(today, pick(times, R.id.et_text1, 0, 0));
        assertEquals(today, pick(times, R.id.et_text2, 23, 59));
        assertEquals(today + " 00:00", ((TextView) times.findViewById(R.id.et_text1)).getText().toString());
        times.findViewById(R.id.btn_ok).performClick();
        assertFalse(times.isShowing());
        waitUntil(() -> rows(list).size() == 10);
    }

    @Test
    public void cancelledCustomTimeKeepsTheFilterAndARefusedRangeEndsThePull() throws Exception {
        MainActivity main = openMain();
        payDirectly(120, "13");
        XRecyclerView list = orderList(main);
        waitUntil(() -> rows(list).size() > 0);

        // Cancelling the custom range must keep the previous time filter, so the type filter that
        // follows still lists rows.
        choose(main, 0, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        choose(main, 1, 1);
        waitUntil(() -> rows(list).size() > 0 && rows(list).stream().allMatch(r -> r.contains("消费")));

        // A range that ends before it starts: the server refuses it, and a pull's spinner stops.
        choose(main, 0, 3);
        Dialog times = ShadowDialog.getLatestDialog();
        // The start time is 23:59 and the end time 00:00 on the same day, which puts the end
        // before the start.
        pick(times, R.id.et_text1, 23, 59);
        pick(times, R.id.et_text2, 0, 0);
        times.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "开始时间不能晚于结束时间".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting makes the second wait need a fresh toast from the pull, not the one already
        // shown.
        ShadowToast.reset();
        rows(list); // laid out before it is pulled
        pull(list);
        waitUntil(() -> "开始时间不能晚于结束时间".equals(ShadowToast.getTextOfLatestToast()));
        // Laying the list out again updates the header's progress bars before they are checked.
        rows(list);
        assertTrue(find(list, ProgressBar.class).stream().noneMatch(bar -> bar.getVisibility() == View.VISIBLE));
    }

    @Test
    public void saleDetailShowsDiscountRefundsPartlyAndRefundDetailRefundsWithReceiptAndVoice() {
        MainActivity main = openMain();
        // 5.17 is paid with prefix 13, so the list shows it as 微信.
        String sale = pay(main, "5.17", false);
        XRecyclerView list = orderList(main);
        waitUntil(() -> rows(list).size() > 0);
        tapFirstRow(list);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetialActivity.class.getName(), open.getComponent().getClassName());
        OrderDetialActivity detail = start(OrderDetialActivity.class, open);
        waitUntil(() -> text(detail, R.id.tv_orderId).equals(sale));
        assertEquals("5.17", text(detail, R.id.tv_actualAmount));
        assertEquals("0.00", text(detail, R.id.tv_disAmount));
        assertEquals("消费成功", text(detail, R.id.tv_status));

        // 6.00 is more than the 5.17 paid, so the screen rejects it at once.
        refund(detail, "6.00");
        assertEquals("退款金额不符合要求!", ShadowToast.getTextOfLatestToast());
        // Accepted, leaving 5.17 − 2.03 = 3.14 refundable.
        refund(detail, "2.03");
        waitUntil(() -> "退款请求发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A lone point is not an amount and is rejected at once.
        refund(detail, ".");
        assertEquals("退款金额不符合要求!", ShadowToast.getTextOfLatestToast());
        // The full 5.17 now exceeds the 3.14 left, and the server's message names that figure.
        refund(detail, "5.17");
        waitUntil(() -> "退款金额超过可退金额3.14元".equals(ShadowToast.getTextOfLatestToast()));

        // Type entry 2 lists refunds, and the newest row is the 2.03 one just made.
        choose(main, 1, 2);
        waitUntil(() -> rows(list).size() > 0 && rows(list).get(0).equals("微信 退款 订单金额2.03 成功"));
        tapFirstRow(list);
        open = shadowOf(main).getNextStartedActivity();
        // Refund rows open a different detail screen, which shows the source order id.
        assertEquals(OrderDetialActivity2.class.getName(), open.getComponent().getClassName());
        OrderDetialActivity2 refundDetail = start(OrderDetialActivity2.class, open);
        waitUntil(() -> text(refundDetail, R.id.tv_srcOrderId).equals(sale));
        assertEquals("2.03", text(refundDetail, R.id.tv_actualAmount));

        refund(refundDetail, ".");
        assertEquals("退款金额不符合要求!", ShadowToast.getTextOfLatestToast());
        // Clearing the printed list makes a count of one mean the receipt from this refund.
        WeiposImpl.PRINTED.clear();
        refund(refundDetail, "1.00");
        waitUntil(() -> WeiposImpl.PRINTED.size() == 1);
        assertTrue(WeiposImpl.PRINTED.get(0), WeiposImpl.PRINTED.get(0).contains("原订单号：" + sale));
        // The receipt also carries the refunded amount, and the voice line matches it.
        assertTrue(WeiposImpl.PRINTED.get(0).contains("退款金额：1.00"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("微信退款1.00元", shadowOf(tts).getLastSpokenText());
    }

    /**
     * The unchecked cast reads the serialized order list the typed search hands on.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void findsTheOrderTheCustomerScansOrTheCashierTypes() throws Exception {
        MainActivity main = openMain();
        String sale = pay(main, "3.21", false);
        // Entry 3 of the home menu opens the find screen.
        QrcodeBackMoneyActivity find = start(QrcodeBackMoneyActivity.class, homeMenu(main, 3));
        String url = scanQrCode(find.findViewById(R.id.iv_qrcode));
        // The customer's scan is played by calling the QR's URL with the sale's orderId.
        try (InputStream in = new URL(url + "?orderId=" + sale).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":0"));
        }
        final Intent[] shown = new Intent[1];
        // Each round runs two seconds of virtual time so the screen's polling can see the scan and
        // start the search screen; the array carries that intent out of the lambda.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            return (shown[0] = shadowOf(find).getNextStartedActivity()) != null;
        });
        SearchOrderActivity search = start(SearchOrderActivity.class, shown[0]);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerview);
        assertEquals("[微信 消费 订单金额3.21 成功]", rows(found).toString());
        tapFirstRow(found);
        // Tapping the found row passes its orderId on.
        assertEquals(sale, shadowOf(search).getNextStartedActivity().getStringExtra("orderId"));

        // The second path finds the same order from a typed id instead of a scan.
        QrcodeBackMoneyActivity typed = start(QrcodeBackMoneyActivity.class, homeMenu(main, 3));
        ((EditText) typed.findViewById(R.id.et_code)).setText(sale);
        typed.findViewById(R.id.btn_sel).performClick();
        Intent handed = waitForStarted(typed);
        assertEquals("示例门店", ((List<OrderInfo>) handed.getSerializableExtra("orderlist")).get(0).getStoreName());
        search = start(SearchOrderActivity.class, handed);
        assertEquals("[微信 消费 订单金额3.21 成功]", rows((RecyclerView) search.findViewById(R.id.recyclerview)).toString());
        // The typed find screen finishes once it has handed the list over.
        assertTrue(typed.isFinishing());
    }

    @Test
    public void findScreenLeftAndReopenedOpensTheScannedOrderOnce() throws Exception {
        MainActivity main = openMain();
        String sale = pay(main, "4.32", false);
        // A controller is kept so the screen can be paused and resumed.
        ActivityController<QrcodeBackMoneyActivity> controller =
                Robolectric.buildActivity(QrcodeBackMoneyActivity.class, homeMenu(main, 3)).setup();
        ImageView qr = (ImageView) controller.get().findViewById(R.id.iv_qrcode);
        String first = scanQrCode(qr);
        // A scheduled main-looper task shows the screen's polling has begun.
        waitUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        // The cashier leaves the screen and comes straight back; the customer scans the new code.
        controller.pause().resume();
        final String[] url = new String[1];
        // After resume the QR shows a new URL. The wait lasts until it differs from the first one,
        // and a checked exception from decoding is wrapped because the lambda cannot throw it.
        waitUntil(() -> {
            try {
                return !(url[0] = scanQrCode(qr)).equals(first);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        long answered = System.currentTimeMillis() + 500; // the polls' answers come back
        waitUntil(() -> System.currentTimeMillis() > answered);
        try (InputStream in = new URL(url[0] + "?orderId=" + sale).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":0"));
        }
        // Runs virtual time until the scanned order's screen has been started once.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            return shadowOf(controller.get()).getNextStartedActivity() != null;
        });
        // After further real and virtual time, no second screen may start for the same scan.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
