package com.teldetro.wwtpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/**
 * The README's start command: runs the cashier stand-in, launches the app from its launcher
 * activity in Robolectric, follows it to where it lands, logs in with the seeded account and
 * prints the home figures. Not part of the test run (surefire runs only *Test classes).
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity -> " + next.getComponent().getShortClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_acc)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        next = waitForStarted(login);
        System.out.println("LoginActivity (" + ACCOUNT + ") -> " + next.getComponent().getShortClassName());

        final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> PreferencesUtils.getBoolean(main, "100002"));
        System.out.println("MainActivity home: turnover " + text(main, R.id.tv_totalAmount)
                + ", orders " + text(main, R.id.tv_num) + ", average " + text(main, R.id.tv_orderPrice));
    }
}
