/*
 * Drives the push-message path from the customer's payment to what the terminal does with it. The
 * customer's payment is played against the local test server through `http`. The answer is handed
 * straight to `JGReceiver` as a JPush MESSAGE_RECEIVED intent. The tests then read three effects:
 * screens started from the application context, text spoken through the shadowed TextToSpeech, and
 * receipts collected in `WeiposImpl.PRINTED`. Each test clears the receipts and the queue of
 * started screens before pushing, so only its own pushes are counted. A second push then checks
 * that nothing further happens.
 */
package com.teldetro.wwtpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.controller.activity.PaySuccessActivity;
import com.teldetro.wwtpos.receiver.jpush.JGReceiver;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;

import cn.weipass.pos.sdk.impl.WeiposImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

public class PushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With `auth` set, this sends the Authorization header and an empty request body. Without it,
     * the request carries no body. For a 4xx or 5xx answer, `getInputStream` throws, which fails
     * the test instead of returning the error text.
     */
    static String http(String method, String path, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.close();
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The customer pays the store's money code; the server answers the cmd 11 push message. */
    private JSONObject customerPays(String fen) throws Exception {
        // The money code comes back as an absolute address. Only its path is reused on the next
        // line, so the request always goes to this test server's port. The amount is in fen:
        // "1250" is 12.50 yuan.
        String url = new JSONObject(http("POST", "/api/cashierV3/getMoneyCode", PubUtils.getAuthorization(app))).getString("data");
        return new JSONObject(http("GET", new URL(url).getPath() + "?amount=" + fen, null)).getJSONObject("data");
    }

    /**
     * Calls `onReceive` directly on the test thread rather than sending a broadcast. The message
     * travels as text, so later changes to the `JSONObject` do not affect a push already made.
     */
    private void push(JSONObject message) {
        new JGReceiver().onReceive(app, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", message.toString()));
    }

    /**
     * The shadow keeps every utterance in order. The tests therefore read the last entry for the
     * newest speech and count entries to catch repeats.
     */
    private List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getSpokenTextList();
    }

    /** A receiver starts screens from the application context. */
    private Intent startedByReceiver() {
        // A one-element array lets the lambda store the intent. `getNextStartedActivity` removes
        // the intent from the queue, so the check must keep the same intent it tested.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void paymentPushIsSpokenPrintedOnceAndOpensSuccessScreen() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        WeiposImpl.PRINTED.clear();
        shadowOf(app).clearNextStartedActivities();
        JSONObject message = customerPays("1250");

        push(message);
        Intent next = startedByReceiver();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(message.getString("orderId"), next.getStringExtra("orderId"));
        assertEquals("微信收款12.50元", spoken().get(spoken().size() - 1));
        assertEquals(1, WeiposImpl.PRINTED.size());
        assertTrue(WeiposImpl.PRINTED.get(0).contains(message.getString("orderId")));
        PaySuccessActivity ok = start(PaySuccessActivity.class, next);
        assertEquals("12.50", ((TextView) ok.findViewById(R.id.tv_actualAmount)).getText().toString());

        // The identical message a second time must be treated as a repeat. Real time plus two
        // idled seconds on the main looper let any delayed work run before the test asserts that
        // nothing new was started, spoken or printed.
        push(message);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, Collections.frequency(spoken(), "微信收款12.50元"));
        assertEquals(1, WeiposImpl.PRINTED.size());
    }

    @Test
    public void withVoiceOffPushesAreNotSpokenRefundPrintsItsReceiptAndPopupZeroOpensNothing() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesUtils.putBoolean(app, "isAutoVoice", false);
        WeiposImpl.PRINTED.clear();
        shadowOf(app).clearNextStartedActivities();
        JSONObject message = customerPays("800").put("popup", 0);
        // The same payment again as a refund message (cmd 12): a different pair, so not a repeat.

        push(message);
        // `put` changes the same object, but the first push already sent its text with cmd 11.
        push(message.put("cmd", 12));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With popup 0, neither message starts a screen. Both still print, the sale receipt first
        // and then the refund receipt.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(spoken().isEmpty());
        assertEquals(2, WeiposImpl.PRINTED.size());
        assertTrue(WeiposImpl.PRINTED.get(0).contains("消费成功凭证"));
        assertTrue(WeiposImpl.PRINTED.get(1).contains("退款成功凭证"));
    }
}
