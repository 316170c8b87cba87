package com.teldetro.wwtpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetro.wwtpos.controller.activity.CollectionCashActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceDetialActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceListActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceNoticeActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceQrcodeActivity;
import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.receiver.jpush.JGReceiver;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.weipass.pos.sdk.impl.WeiposImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

public class InvoiceTest extends AppTestBase {

    /**
     * JGReceiver is given this context, so the activities it starts are recorded on the
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Requests by name that fail on the way out, as when the terminal's network drops. */
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // Fails the test if the activity started any other screen.
        Intent intent = waitForStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private void clickWhenEnabled(android.app.Activity a, int id) {
        // Clicks only once the button is enabled, since it may start disabled until the screen has
        // its data.
        waitUntil(() -> a.findViewById(id).isEnabled());
        click(a, id);
    }

    private void waitToast(String text) {
        // Only the latest toast counts; the wait ends when it has exactly this text.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <V extends View> V find(View root, Class<V> type, int id) {
        // An id of 0 matches any view of the type, giving the first one in layout order.
        return find(root, type).stream().filter(v -> id == 0 || v.getId() == id).findFirst().orElse(null);
    }

    /** Lets the requests named in failing fail as a dropped network would; the rest go through. */
    private void failNamedRequests() {
        // The new client is built from the current one, so it keeps that client's settings; the
        // set is read on each request, so adding or clearing a name takes effect at once, and a
        // concurrent set is needed because OkHttp threads read it.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            List<String> path = chain.request().url().pathSegments();
            // Only the last path segment is compared: a request ending in getInvoiceList fails
            // while that name is in the set, and its message comes back as the toast the tests
            // wait for.
            if (failing.contains(path.get(path.size() - 1))) {
                throw new IOException(path.get(path.size() - 1) + " 网络中断");
            }
            return chain.proceed(chain.request());
        }).build());
    }

    /** The status shown on the list's first row, or null while the list is empty. */
    private static String firstRowStatus(View rows) {
        // With a row id, find returns the first row in layout order.
        View row = find(rows, View.class, R.id.ll_item_root);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * On a device without a printer, takes cash with the price key, has the buyer apply for the
     * invoice kind through the QR code shown, then opens the invoice list from the home menu.
     */
    private InvoiceListActivity cashInvoiceApplied(int priceKey, int invoiceKind, String money) throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done before the sale, so the invoice screen shows its QR code instead of printing it.
        PrintManage.getInstance().setCurrPostype(-1); // a device without a printer
        click(main, R.id.ll_home_cash);
        CollectionCashActivity cash = next(main, CollectionCashActivity.class);
        click(cash, priceKey);
        click(cash, R.id.btn_cash);
        InvoiceActivity invoice = next(cash, InvoiceActivity.class);
        // invoiceKind is the id of a button on the invoice screen.
        clickWhenEnabled(invoice, invoiceKind);
        InvoiceQrcodeActivity qr = next(invoice, InvoiceQrcodeActivity.class);
        assertEquals(money, ((TextView) qr.findViewById(R.id.tv_money)).getText().toString());
        // The QR is expected to be drawn as a bitmap as soon as the screen starts.
        assertTrue(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);
        get(qr.getIntent().getStringExtra("url") + "?buyerName=" + URLEncoder.encode("某某公司", "UTF-8"));

        // The home menu is the first GridView in the window; its item at position 2 opens the
        // invoice list.
        GridView menu = find(main.getWindow().getDecorView(), GridView.class, 0);
        // The click repeats inside the wait until a start appears; peek leaves the intent in place
        // for next to take.
        waitUntil(() -> {
            menu.performItemClick(null, 2, 2);
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        InvoiceListActivity list = next(main, InvoiceListActivity.class);
        // A name in the type chooser shows that the invoice types have loaded.
        waitUntil(() -> ((TextView) list.findViewById(R.id.sp_invoicetype)).getText().length() > 0);
        return list;
    }

    @Test
    public void cashInvoiceQrIsPrintedAndApplyPushOpensNoticeWhoseDetailIssuesAndPrints() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_home_cash);
        CollectionCashActivity cash = next(main, CollectionCashActivity.class);
        click(cash, R.id.btn_price_1);
        click(cash, R.id.btn_price_2);
        click(cash, R.id.btn_cash);
        InvoiceActivity invoice = next(cash, InvoiceActivity.class);

        // Cleared only here, so the receipt checked is the one printed for the invoice.
        WeiposImpl.PRINTED.clear();
        clickWhenEnabled(invoice, R.id.btn_invoice3);
        // With a printer present, the QR is printed, and the receipt holds the amount and the
        // apply link.
        waitUntil(() -> WeiposImpl.PRINTED.size() == 1);
        String receipt = WeiposImpl.PRINTED.get(0);
        assertTrue(receipt, receipt.contains("开票金额：12.00"));
        // Takes the first http URL with /apply/ in its path; \S+ stops at whitespace.
        Matcher m = Pattern.compile("(http://\\S+/apply/\\S+)").matcher(receipt);
        assertTrue(receipt, m.find());

        JSONObject message = new JSONObject(get(m.group(1) + "?buyerName=" + URLEncoder.encode("某某公司", "UTF-8")))
                .getJSONObject("data");
        // Cleared so that the start read next is the one the push causes.
        shadowOf(app).clearNextStartedActivities();
        new JGReceiver().onReceive(app, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", message.toString()));
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(InvoiceNoticeActivity.class.getName(), started[0].getComponent().getClassName());
        InvoiceNoticeActivity notice = start(InvoiceNoticeActivity.class, started[0]);
        assertEquals("某某公司", ((TextView) notice.findViewById(R.id.tv_buyerName)).getText().toString());

        click(notice, R.id.btn_goinvoicedetial);
        InvoiceDetialActivity detail = next(notice, InvoiceDetialActivity.class);
        clickWhenEnabled(detail, R.id.btn_invoice);
        waitToast("开票成功");
        assertFalse(detail.findViewById(R.id.btn_invoice).isEnabled());
        clickWhenEnabled(detail, R.id.btn_print);
        waitToast("打印成功！");
    }

    @Test
    public void withoutPrinterQrIsShownAndIssuedInvoiceIsFoundInListAndReversed() throws Exception {
        // Price key 8 with the second invoice kind must show 8.00 on the QR screen.
        InvoiceListActivity list = cashInvoiceApplied(R.id.btn_price_8, R.id.btn_invoice2, "￥8.00");
        click(list, R.id.iv_search);
        // With the search fields empty, searching only shows a toast.
        assertEquals("请输入代码或者号码查询！", ShadowToast.getTextOfLatestToast());
        click(list, R.id.sp_invoicetype);
        // The third type in the popup, the kind this code belongs to.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        // The code the stand-in gives electronic invoices, as printed on them.
        ((EditText) list.findViewById(R.id.et_invoicedm)).setText("044002000111");
        click(list, R.id.iv_search);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitUntil(() -> find(rows, View.class, R.id.ll_item_root) != null);
        View row = find(rows, View.class, R.id.ll_item_root);
        assertEquals("电子票", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("已开票", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.performClick();

        InvoiceDetialActivity detail = next(list, InvoiceDetialActivity.class);
        // The layout's buttons start enabled; the loaded detail turns issuing off for this invoice.
        waitUntil(() -> !detail.findViewById(R.id.btn_invoice).isEnabled());
        clickWhenEnabled(detail, R.id.btn_openred);
        // Issue and print are checked straight after the reversal click, before its answer comes
        // back.
        assertFalse(detail.findViewById(R.id.btn_invoice).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_print).isEnabled());
        waitToast("冲红成功");
        // Once the reversal is confirmed, reversal itself is turned off.
        waitUntil(() -> !detail.findViewById(R.id.btn_openred).isEnabled());
    }

    @Test
    public void paperInvoiceListIssueAndPrintRecoverFromNetworkErrors() throws Exception {
        InvoiceListActivity list = cashInvoiceApplied(R.id.btn_price_5, R.id.btn_invoice3, "￥5.00");
        // Installed only now, so the setup in cashInvoiceApplied ran without failures.
        failNamedRequests();
        click(list, R.id.sp_invoicetype);
        // Chooses the second type in the popup.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        failing.add("getInvoiceList");
        // The pull refreshes the list; with getInvoiceList failing, the interceptor's message
        // appears as a toast.
        pull(rows);
        waitToast("getInvoiceList 网络中断");
        failing.clear();
        // With the failure cleared, a second pull loads the sale, and its first row has the status
        // the wait expects.
        pull(rows);
        waitUntil(() -> "未开票".equals(firstRowStatus(rows)));
        find(rows, View.class, R.id.ll_item_root).performClick();

        InvoiceDetialActivity detail = next(list, InvoiceDetialActivity.class);
        // Runs past the page's loading, so the dialog state checked after the failure belongs to
        // the issue request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the page's loading dialog closes
        failing.add("getTicketCode");
        clickWhenEnabled(detail, R.id.btn_invoice);
        waitToast("getTicketCode 网络中断");
        // The failed request leaves no dialog open.
        assertFalse(detail.isShowing());
        // Going back returns to the list, which is still alive for the next pull.
        click(detail, R.id.iv_back);

        failing.clear();
        pull(rows);
        // A fresh pull shows the first row with the issued status before it is opened for
        // printing.
        waitUntil(() -> "已开票".equals(firstRowStatus(rows)));
        find(rows, View.class, R.id.ll_item_root).performClick();
        InvoiceDetialActivity printable = next(list, InvoiceDetialActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        failing.add("searchPrintStatus");
        clickWhenEnabled(printable, R.id.btn_print);
        waitToast("searchPrintStatus 网络中断");
        // A failed print status query also closes its dialog.
        assertFalse(printable.isShowing());
    }
}
