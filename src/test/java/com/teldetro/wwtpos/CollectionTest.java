package com.teldetro.wwtpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cardreader.CardReader;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.google.zxing.activity.CaptureActivity;
import com.teldetro.wwtpos.controller.activity.CollectionCardActivity;
import com.teldetro.wwtpos.controller.activity.CollectionCashActivity;
import com.teldetro.wwtpos.controller.activity.CollectionScanfActivity;
import com.teldetro.wwtpos.controller.activity.CollectionScanfQrcodeActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceActivity;
import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.controller.activity.OrderDetialActivity;
import com.teldetro.wwtpos.controller.activity.PaySuccessActivity;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.receiver.jpush.JGReceiver;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5, 6, 8 and 13: taking money by scan, QR code and card, and the pay success screen (job 7,
 * cash, is stored here and walked to its invoice by InvoiceTest).
 */
public class CollectionTest extends AppTestBase {

    /**
     * A new home screen for each test; fromHome clicks its entries.
     */
    private MainActivity main;

    @Before
    public void logIn() {
        // PRINTED is static, so it is cleared first to make the receipt counts below count only
        // this test's printing.
        WeiposImpl.PRINTED.clear();
        login();
        main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Drops the starts made by login and setup, so the next getNextStartedActivity returns the
        // screen a click opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Opens a collection screen from the home menu entry, the way HomeFragment starts it. */
    private <T extends Activity> ActivityController<T> fromHome(int entry, Class<T> type) {
        // click idles the main looper, so the started intent is already recorded when it is read.
        click(main, entry);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from home's own intent, so it gets the extras home gave it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void keys(Activity activity, String amount) {
        for (char c : amount.toCharArray()) {
            // Each character becomes a key id by name: a digit gives btn_price_ plus that digit,
            // '.' the point key and '<' the delete key; "12.5" presses 1, 2, point, 5.
            String name = c == '.' ? "btn_price_point" : c == '<' ? "btn_price_del" : "btn_price_" + c;
            click(activity, activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        }
    }


    /**
     * Narrows the base class's find to the first view whose text equals label; a null label takes
     * the first view of the type, and null comes back when nothing matches.
     */
    private static <V extends TextView> V find(View root, Class<V> type, String label) {
        return find(root, type).stream().filter(v -> label == null || label.equals(v.getText().toString()))
                .findFirst().orElse(null);
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null until a TextToSpeech has been created, otherwise the last text it spoke.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    /** The scanner's request: its intent, once taken off both of Robolectric's start lists. */
    private static ShadowActivity.IntentForResult scanRequest(Activity scanf) {
        click(scanf, R.id.btn_qrcode);
        // Draining the plain start list too keeps a later waitForStarted(scanf) from returning the
        // scanner instead of the success screen.
        shadowOf(scanf).getNextStartedActivity();
        return shadowOf(scanf).getNextStartedActivityForResult();
    }

    /** The scan box: the code arrives in its field, followed by Enter's press and release. */
    private static void boxScan(Activity scanf, String code) {
        click(scanf, R.id.btn_hezi);
        // The box is a dialog, found as the latest one Robolectric recorded.
        Dialog box = ShadowDialog.getLatestDialog();
        EditText field = box.findViewById(R.id.et_result);
        field.setText(code);
        // Enter's press and release both go to the field; the assertion below then shows that the
        // box has closed.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(box.isShowing());
    }

    /** Idles until no request is under way and every answer has been handled. */
    private static void settle() {
        // Waits on OkHttp's dispatcher, since the requests run on its own threads and not on the
        // main looper.
        waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Four seconds of looper time then let delayed polls and the closing of dialogs run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void scannerPaymentAboveLimitIsPolledThenPrintedSpokenAndShown() {
        // With this set to 2, the payment prints two receipts, and the reprint below makes three.
        PreferencesUtils.putInt(main, "printcount", 2);
        ActivityController<CollectionScanfActivity> controller = fromHome(R.id.ll_home_scanf, CollectionScanfActivity.class);
        CollectionScanfActivity scanf = controller.get();
        // 1200.5 is above the limit named in the test's title, so the payment is polled before it
        // succeeds.
        keys(scanf, "1200.5");

        ShadowActivity.IntentForResult request = scanRequest(scanf);
        // The scanner gets the amount as typed, before it is formatted to two decimals.
        assertEquals("1200.5", request.intent.getStringExtra("money"));
        CaptureActivity capture = start(CaptureActivity.class, request.intent);
        View root = capture.findViewById(android.R.id.content);
        find(root, EditText.class, null).setText("134567890123456789");
        find(root, Button.class, "确定").performClick();
        // Pausing and then resuming around receiveResult follows the order in which Android hands
        // a result to an activity coming back to the front.
        controller.pause();
        shadowOf(scanf).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        controller.resume();

        Intent success = waitForStarted(scanf);
        assertFalse(scanf.isShowing());
        assertEquals(2, WeiposImpl.PRINTED.size());
        // The second receipt carries the amount with two decimals, 1200.5 becoming 1200.50.
        assertTrue(WeiposImpl.PRINTED.get(1).contains("1200.50"));
        assertEquals("微信收款1200.50元", spoken());

        PaySuccessActivity ok = start(PaySuccessActivity.class, success);
        assertEquals("微信支付", text(ok, R.id.tv_paymethod));
        assertEquals("1200.50", text(ok, R.id.tv_actualAmount));
        assertEquals("谢谢惠顾，欢迎再次光临", text(ok, R.id.tv_remark));
        click(ok, R.id.btn_print);
        assertEquals(3, WeiposImpl.PRINTED.size());
        click(ok, R.id.btn_invoice);
        Intent invoice = shadowOf(ok).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // The invoice screen receives the formatted amount.
        assertEquals("1200.50", invoice.getStringExtra("money"));
        click(ok, R.id.btn_backhome);
        assertTrue(ok.isFinishing());
    }

    @Test
    public void scanBoxRefusesZeroAndEndsOnUnreachableServerAndCashierCancel() throws Exception {
        CollectionScanfActivity scanf = fromHome(R.id.ll_home_scanf, CollectionScanfActivity.class).get();
        keys(scanf, "0.00");
        // A zero amount turns off both ways to scan.
        assertFalse(scanf.findViewById(R.id.btn_hezi).isEnabled());
        assertFalse(scanf.findViewById(R.id.btn_qrcode).isEnabled());
        // Four deletes clear the four characters of "0.00" before 5000 is typed.
        keys(scanf, "<<<<5000");
        assertTrue(scanf.findViewById(R.id.btn_hezi).isEnabled());

        String server = System.getProperty("wwtpos.server");
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so requests sent there are refused; the finally restores the real address.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("wwtpos.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        try {
            boxScan(scanf, "104567890123456789");
            // Checked before settle, while the payment request is still under way.
            assertTrue(scanf.isShowing());
            settle();
        } finally {
            System.setProperty("wwtpos.server", server);
        }
        // Once settled, the refused request has ended the waiting state.
        assertFalse(scanf.isShowing());

        // 5000 yuan waits for the payer's password; the cashier closes the dialog meanwhile.
        boxScan(scanf, "104567890123456790");
        assertTrue(scanf.isShowing());
        // Back on the latest dialog plays the cashier cancelling.
        ShadowDialog.getLatestDialog().onBackPressed();
        settle();
        // Neither a success screen nor a receipt follows the cancel.
        assertNull(shadowOf(scanf).getNextStartedActivity());
        assertTrue(WeiposImpl.PRINTED.isEmpty());
    }

    @Test
    public void scanBoxPaysOnceForOneScan() {
        CollectionScanfActivity scanf = fromHome(R.id.ll_home_scanf, CollectionScanfActivity.class).get();
        keys(scanf, "12");
        boxScan(scanf, "104567890123456791");
        assertEquals(PaySuccessActivity.class.getName(), waitForStarted(scanf).getComponent().getClassName());
        settle();
        // This toast would mean the same code was sent twice; a single receipt confirms a single
        // payment.
        assertFalse(ShadowToast.showedToast("付款码已使用，请顾客刷新付款码"));
        assertEquals(1, WeiposImpl.PRINTED.size());
    }

    @Test
    public void scanBoxPollingEndsWhenTheNetworkDrops() {
        CollectionScanfActivity scanf = fromHome(R.id.ll_home_scanf, CollectionScanfActivity.class).get();
        keys(scanf, "5000");
        boxScan(scanf, "104567890123456792");
        // A null active network makes the app see no connection while it is still polling.
        shadowOf((ConnectivityManager) scanf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settle();
        assertFalse(scanf.isShowing());
        assertEquals(scanf.getString(R.string.neterr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paySuccessOfAnUnknownOrderOpensNoInvoice() {
        PaySuccessActivity ok = start(PaySuccessActivity.class,
                new Intent(main, PaySuccessActivity.class).putExtra("orderId", "20270101000000"));
        click(ok, R.id.btn_invoice);
        assertNull(shadowOf(ok).getNextStartedActivity());
        assertFalse(ok.isFinishing());
    }

    @Test
    public void cashSaleIsStoredAsAPaidCashOrder() {
        CollectionCashActivity cash = fromHome(R.id.ll_home_cash, CollectionCashActivity.class).get();
        keys(cash, "12.5");
        click(cash, R.id.btn_cash);
        assertEquals(InvoiceActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        // The order is read from the local database straight after the click, without waiting for
        // any request.
        OrderInfo order = Model.getInstance().getDBManager().getOrderInfoDao().getOrderInfos().get(0);
        // The test expects pay method 99 and status 1 for a paid cash order, and the amount stored
        // with two decimals.
        assertEquals(99, order.getPayMethod());
        assertEquals(1, order.getStatus());
        assertEquals("12.50", order.getActualAmount());
    }

    @Test
    public void qrCodeForTheScannersMoneyOpensTheOrderItIsPaidWith() throws Exception {
        ActivityController<CollectionScanfActivity> controller = fromHome(R.id.ll_home_scanf, CollectionScanfActivity.class);
        keys(controller.get(), "12.5");
        CaptureActivity capture = start(CaptureActivity.class, scanRequest(controller.get()).intent);
        // The capture screen's switch button replaces scanning with a QR code for the same money.
        find(capture.findViewById(android.R.id.content), Button.class, "切换到二维码收款").performClick();
        CollectionScanfQrcodeActivity qr = start(CollectionScanfQrcodeActivity.class, shadowOf(capture).getNextStartedActivity());
        assertEquals("12.50", text(qr, R.id.tv_monney));
        String url = scanQrCode(qr.findViewById(R.id.iv_qrcode));
        JSONObject push;
        try (InputStream in = new URL(url + "?amount=1250").openStream()) {
            push = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }

        // The scan screen beneath has a receiver of its own for this message; closed here, the
        // order can only be opened by the QR screen.
        controller.destroy();
        // Calling the receiver directly plays the push service's part.
        new JGReceiver().onReceive(qr, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", push.toString()));
        // The success popup of the same push (job 17) starts too; the QR screen opens the order.
        Intent[] order = new Intent[1];
        // Every started intent is taken in turn, and any other screen is skipped until the order
        // detail appears.
        waitUntil(() -> {
            Intent next = shadowOf(qr).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(OrderDetialActivity.class.getName())) {
                order[0] = next;
            }
            return order[0] != null;
        });
        assertEquals(push.getString("orderId"), order[0].getStringExtra("orderId"));
    }

    @Test
    public void bankCardPaysWhereTheDeviceReadsCards() {
        // With any pos type other than WPOS, the test expects the card entry to show a toast and
        // start nothing.
        PrintManage.getInstance().setCurrPostype(-1);
        click(main, R.id.ll_home_card);
        assertEquals("当前设备不支持刷卡功能！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Put back to WPOS so the card screen opens.
        PrintManage.getInstance().setCurrPostype(PrintManage.WPOS);

        CollectionCardActivity card = fromHome(R.id.ll_home_card, CollectionCardActivity.class).get();
        keys(card, "88");
        click(card, R.id.btn_qrcode);
        // Hands the reader a card number as a swipe would.
        CardReader.getInstance().swipeCard("6222021234567890123");
        PaySuccessActivity ok = start(PaySuccessActivity.class, waitForStarted(card));
        assertEquals("银行卡支付", text(ok, R.id.tv_paymethod));
        assertEquals("88.00", text(ok, R.id.tv_actualAmount));
        // A card payment prints one receipt.
        assertEquals(1, WeiposImpl.PRINTED.size());
    }
}
