/*
 * Exercises the main screen end to end under Robolectric: the greeting, the update offer and its
 * download, bottom-tab switching gated by the stored right 100002, double back to exit, the
 * refused-permissions path, the home menus and server-fed entries, the user tab with its store
 * code, today's figures and the settings screen. The helpers start a fresh MainActivity, find the
 * visible fragment, wait for the home reply, read the last spoken text after advancing the looper,
 * and follow an activity's next started intent. Each test logs in before opening the main screen.
 * Later steps depend on state the home reply stores, such as right 100002 in preferences.
 */
package com.teldetro.wwtpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.teldetro.wwtpos.controller.activity.CollectionCardActivity;
import com.teldetro.wwtpos.controller.activity.CollectionCashActivity;
import com.teldetro.wwtpos.controller.activity.CollectionScanfActivity;
import com.teldetro.wwtpos.controller.activity.GoWorkTimeActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceListActivity;
import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.controller.activity.QrcodeBackMoneyActivity;
import com.teldetro.wwtpos.controller.activity.SettingActivity;
import com.teldetro.wwtpos.controller.activity.StoreQrcodeActivity;
import com.teldetro.wwtpos.controller.activity.WebViewActivity;
import com.teldetro.wwtpos.controller.fragment.HomeFragment;
import com.teldetro.wwtpos.controller.fragment.OrderFragment;
import com.teldetro.wwtpos.controller.fragment.UserFragment;
import com.teldetro.wwtpos.update.UpdateService;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class MainScreensTest extends AppTestBase {

    /**
     * Each call builds a new MainActivity instance; tests call it again to see what a new main
     * screen reads from stored settings and figures.
     */
    private static MainActivity main() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }


    /**
     * Returns the first fragment the support manager reports as visible, or null if none is. The
     * tab assertions check only that first one, so they hold while one tab is shown at a time.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Waits for the home reply, which fills the notices marquee and the figures together. */
    private static void waitForHome(MainActivity main) {
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.marqueeView)).getChildCount() > 0);
    }

    /**
     * Runs the main looper 1.5 seconds of virtual time first, so speech posted with a delay has
     * been issued before the newest engine's last text is read.
     */
    private static String lastSpoken() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * Each call consumes one recorded intent from the queue of from's shadow. It checks the class
     * and then starts that same intent, so its extras reach the new screen. If nothing was
     * started, next is null and the call fails.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    @Test
    public void mainGreetsOffersUpdateDownloadsItSwitchesTabsAndExitsOnDoubleBack() throws Exception {
        login();
        MainActivity main = main();
        assertEquals("欢迎使用智慧pos", lastSpoken());
        // The update offer arrives after the version check's reply, so the test waits for any
        // dialog to appear rather than expecting one at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("升级提示", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        // A visible cancel button means this offer can be declined.
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_cancel).getVisibility());

        // The order tab opens once the home reply has stored right 100002, and is refused without it.
        waitForHome(main);
        click(main, R.id.ll_bottom_order);
        assertTrue(shown(main) instanceof OrderFragment);
        // Clearing the right after the order tab has opened shows that the check reads preferences
        // on each tap; returning to home first makes the next order tap a real tab change.
        PreferencesUtils.putBoolean(main, "100002", false);
        click(main, R.id.ll_bottom_home);
        click(main, R.id.ll_bottom_order);
        assertEquals("你没有权限查看账单！", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof HomeFragment);
        click(main, R.id.ll_bottom_user);
        assertTrue(shown(main) instanceof UserFragment);

        // 立即更新 downloads the offered file and hands it to the installer.
        update.findViewById(R.id.btn_ok).performClick();
        // Clicking OK only records the service start, because Robolectric does not run services.
        // The test builds UpdateService itself and delivers one command with flags 0 and start id
        // 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // The array carries the installer intent out of the lambda, which can only capture
        // effectively final locals; the wait ends once the service has launched it.
        waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over as a FileProvider content URI under the download path, not as a
        // file path.
        assertEquals("content://com.teldetro.wwtpos.fileprovider/download/update.apk", install[0].getData().toString());
        // The stand-in zips the update on each request, so entries are compared rather than time stamps.
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // Only the first zip entry is compared; readAllBytes on a ZipInputStream reads just the
        // current entry to its end.
        try (ZipInputStream offered = new ZipInputStream(new URL(service.getStringExtra("apkUrl")).openStream());
             ZipInputStream kept = new ZipInputStream(Files.newInputStream(saved.toPath()))) {
            assertEquals(offered.getNextEntry().getName(), kept.getNextEntry().getName());
            assertArrayEquals(offered.readAllBytes(), kept.readAllBytes());
        }

        // The first back press only shows the press-again toast and leaves the activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press calls System.exit. A SecurityManager whose checkExit throws turns that
        // into an exception so the test JVM survives. The empty checkPermission lets every other
        // check pass, including restoring the previous manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if no exit was attempted.
            fail("the second back press ends the process");
        } catch (SecurityException expected) {
            // Finishing has already started by the time exit is attempted.
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void permissionsRefusedForGoodShowTheSettingsDialogAndTheUpdateCheckWaitsForThem() {
        login();
        // Denying every permission in MainActivity.PERMISSIONS before the screen starts forces the
        // request path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MainActivity.PERMISSIONS);
        MainActivity main = main();
        // The library asks from its own screen, first for the rationale, then for the permissions.
        follow(main, PermissionActivity.class);
        PermissionActivity ask = follow(main, PermissionActivity.class);
        // The results array must match the permission array in length, with one DENIED for each
        // entry.
        int[] denied = new int[MainActivity.PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                MainActivity.PERMISSIONS, denied);
        android.app.AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        assertEquals("权限申请失败", shadowOf(settings).getTitle().toString());
        // Two seconds of virtual time pass and the settings dialog is still the newest dialog, so
        // the update check has not shown its offer while permissions are missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(settings, ShadowDialog.getLatestDialog());

        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toSettings;
        // Drains the activities started for a result until one carries the app-details settings
        // action, skipping any intents started before it.
        while (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals((toSettings = shadowOf(main).getNextStartedActivityForResult().intent).getAction())) {
        }
        // Permissions are granted before the result comes back, so the screen's recheck on return
        // finds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, null);
        // Once a dialog other than the settings one appears, it is checked to be the update offer.
        waitUntil(() -> ShadowDialog.getLatestDialog() != settings);
        assertEquals("升级提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void homeMenusNoticeAndServerEntriesOpenTheirScreens() {
        login();
        MainActivity main = main();
        waitForHome(main);
        // Parallel arrays: the button at ids[i] must start the activity at buttons[i].
        Class<?>[] buttons = {CollectionScanfActivity.class, CollectionCashActivity.class, CollectionCardActivity.class};
        int[] ids = {R.id.ll_home_scanf, R.id.ll_home_cash, R.id.ll_home_card};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(buttons[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The grid of the first menu page is the pager's first child.
        GridView grid = (GridView) ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(0);
        // Null marks the entry that switches to the order tab in place instead of starting an
        // activity. The idle lets that posted tab change run before the fragment is checked.
        Class<?>[] opens = {GoWorkTimeActivity.class, null, InvoiceListActivity.class, QrcodeBackMoneyActivity.class};
        for (int i = 0; i < opens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (opens[i] == null) {
                assertNull(next);
                assertTrue(shown(main) instanceof OrderFragment);
            } else {
                assertEquals(opens[i].getName(), next.getComponent().getClassName());
            }
        }

        // The page URLs in the home reply point at the loopback server, so the expected addresses
        // are built from its port.
        String base = "http://127.0.0.1:" + server.getPort();
        ((ViewGroup) main.findViewById(R.id.marqueeView)).getChildAt(0).performClick();
        WebViewActivity notice = follow(main, WebViewActivity.class);
        assertEquals(base + "/page/notice", shadowOf((WebView) notice.findViewById(R.id.wv_webview)).getLastLoadedUrl());

        // First row of the list filled from the home reply's server entries.
        ViewGroup entry = (ViewGroup) ((ViewGroup) main.findViewById(R.id.noscrolllistview)).getChildAt(0);
        assertEquals("会员中心", ((TextView) entry.findViewById(R.id.tv_home_part4_name)).getText().toString());
        entry.performClick();
        WebViewActivity page = follow(main, WebViewActivity.class);
        assertEquals(base + "/page/member", shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void userTabShowsTheAccountAndTheStoreCodeThatPaysIntoTodaysFigures() throws Exception {
        login();
        MainActivity main = main();
        click(main, R.id.ll_bottom_user);
        // ACCOUNT is the account the base class logs in with.
        assertEquals(ACCOUNT, text(main, R.id.tv_user_account));
        assertEquals("王小明", text(main, R.id.tv_user_name));
        assertEquals("示例门店", text(main, R.id.tv_user_store));

        click(main, R.id.rl_user_storeqrcode);
        StoreQrcodeActivity code = follow(main, StoreQrcodeActivity.class);
        assertEquals("示例门店", text(code, R.id.tv_storeName));
        // Decodes the QR image shown on screen to the payment URL it carries.
        String url = scanQrCode(code.findViewById(R.id.iv_qrcode));

        // The customer pays 12.50 through the code; the next home screen counts it.
        try (InputStream in = new URL(url + "?amount=1250").openStream()) {
            // A reply containing "code":0 is taken as success.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":0"));
        }
        // A new main screen fetches home again. One payment of 1250 gives count 1, and 1250 / 100
        // gives "12.50" for both totals.
        MainActivity again = main();
        waitForHome(again);
        assertEquals("1", text(again, R.id.tv_num));
        assertEquals("12.50", text(again, R.id.tv_totalAmount));
        assertEquals("12.50", text(again, R.id.tv_orderPrice));
    }

    @Test
    public void homeShowsZeroForTodaysFiguresTheServerLeavesEmpty() {
        login();
        // answerNext replaces only the next home reply. Here num is 0, totalAmount is an empty
        // string and orderPrice is null; each must still show as zero with two decimals, and the
        // count as 0.
        server.answerNext("home", "{\"code\":0,\"msg\":\"成功\",\"data\":{\"menu\":[],\"notice\":[],"
                + "\"todayCount\":{\"num\":0,\"totalAmount\":\"\",\"orderPrice\":null}}}");
        MainActivity main = main();
        // Waits on orderPrice because that is when the reply has been applied; the other two
        // fields are then read directly.
        waitUntil(() -> text(main, R.id.tv_orderPrice).equals("0.00"));
        assertEquals("0.00", text(main, R.id.tv_totalAmount));
        assertEquals("0", text(main, R.id.tv_num));
    }

    @Test
    public void settingsTurnVoiceOffKeepTheScreenOnAndChooseTwoCopies() {
        login();
        MainActivity main = main();
        click(main, R.id.ll_bottom_user);
        click(main, R.id.rl_user_setting);
        SettingActivity settings = follow(main, SettingActivity.class);
        // One copy is the default before any choice is stored.
        assertEquals("一联", text(settings, R.id.tv_printcount));

        click(settings, R.id.switch_voice);
        click(settings, R.id.switch_light);
        // Turning the light switch on takes a wake lock; the newest one recorded is the screen's.
        PowerManager.WakeLock light = ShadowPowerManager.getLatestWakeLock();
        assertTrue(light.isHeld());

        // The next main screen (as after logging in again) speaks nothing and keeps the light on.
        ShadowTextToSpeech.reset();
        main();
        assertNull(lastSpoken());
        assertTrue(light.isHeld());

        // A fresh settings screen must read the stored switch states; tapping light again releases
        // the same lock.
        settings = start(SettingActivity.class, new Intent(main, SettingActivity.class));
        click(settings, R.id.switch_light);
        assertFalse(light.isHeld());
        click(settings, R.id.rl_setting_scan);
        // The scan-count row opens a bottom menu whose second entry selects two copies, stored
        // under "printcount" as 2 and read back by a new settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottomview_menu2).performClick();
        assertEquals("二联", text(settings, R.id.tv_printcount));
        assertEquals(2, PreferencesUtils.getInt(main, "printcount"));
        assertEquals("二联", text(start(SettingActivity.class, new Intent(main, SettingActivity.class)), R.id.tv_printcount));
    }
}
