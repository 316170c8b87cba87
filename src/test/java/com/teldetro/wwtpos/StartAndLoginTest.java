/*
 * Checks the start-up route and the login screen. The splash screen must open the login screen
 * until a token is stored, and the main screen once a token is stored. Login must keep the account
 * but not the plain password. An empty password must be refused on the terminal, and a wrong one
 * must be refused by the server with no token saved.
 */
package com.teldetro.wwtpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.teldetro.wwtpos.controller.activity.LoginActivity;
import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.controller.activity.SplashActivity;
import com.teldetro.wwtpos.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

    /**
     * Builds the splash screen and advances the main looper by two seconds so its delayed routing
     * runs. Returns the screen it started, or null if it started none.
     */
    private Intent splashRoute() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashGoesToLoginWithoutTokenThenLoginReachesMain() {
        assertEquals(LoginActivity.class.getName(), splashRoute().getComponent().getClassName());

        login();
        // After a login the token is stored and non-empty, and the store number comes from the
        // login answer.
        assertFalse(PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "token").isEmpty());
        assertEquals("20001", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "storeNo"));
        assertEquals(MainActivity.class.getName(), splashRoute().getComponent().getClassName());
    }

    @Test
    public void loginKeepsNoPlainPasswordSoTheNextLoginAsksForIt() {
        login();
        // This only checks that the exact plain password is not among the stored values.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("wwtpos", Context.MODE_PRIVATE)
                .getAll().containsValue(PASSWORD));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ACCOUNT, text(again, R.id.login_acc));
        assertEquals("", text(again, R.id.login_pwd));
    }

    @Test
    public void loginRefusesEmptyPasswordAndShowsServerRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_acc)).setText(ACCOUNT);
        // An empty password is refused on the terminal, before any request is sent.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_pwd)).setText("Wrong1234");
        login.findViewById(R.id.login_btn).performClick();
        // The server's refusal arrives asynchronously and its message is shown as a toast. No
        // screen opens and the token stays absent, so `getString` gives null.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(PreferencesUtils.getString(login, "token"));
    }
}
