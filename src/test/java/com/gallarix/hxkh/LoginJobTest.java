/*
 * Drives the login screen end to end against the server. It checks what a successful login stores
 * through SPUtils and shows on the home screen, and that logging out clears the token on the
 * device and makes the server reject it. It also checks that a wrong password keeps the user on
 * the login screen, and that with no active network the app opens an offline home screen whose
 * Mine actions are refused. Each test starts from a fresh LoginActivity through the base class
 * helpers, which idle the main looper while HTTP replies arrive.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.gallarix.hxkh.Activity.LoginActivity;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Job 1: log in, offline entry, log out (works against any freshly started stand-in server). */
public class LoginJobTest extends JobTestBase {

    /**
     * Reads a stored preference with null as the default, so a key that was never written reads as
     * null. The wrong-password test relies on this to tell a token that was never stored from the
     * empty one that logout leaves.
     */
    private static String sp(Context c, String key) {
        return SPUtils.getString(c, key, null);
    }

    @Test
    public void loginShowsHomeAndLogOutReturnsToLogin() throws Exception {
        MainActivity main = login("zhangsan");
        // Login must store the token with its "bearer " prefix, the user and department ids from
        // the reply, and the host that was typed, so that later requests go to the same server.
        assertTrue(sp(main, "Blade-Auth").startsWith("bearer "));
        assertEquals("1", sp(main, "user_id"));
        assertEquals("11", sp(main, "dept_id"));
        assertEquals(host, sp(main, "mHost"));
        // The online login records isNet as true; the offline test below expects false for the
        // same key.
        assertTrue(SPUtils.getBoolean(main, "isNet", false));
        // The hazard level, type and title lists are cached at login as strings, and one known
        // entry in each shows that each list was saved.
        assertTrue(sp(main, "hazard_level").contains("一般隐患"));
        assertTrue(sp(main, "hazard_type").contains("指令开单项"));
        assertTrue(sp(main, "hazard_title").contains("消防通道堵塞"));
        // The seven home entries checked here must all be visible for this user.
        for (int id : new int[]{R.id.tv_inspection, R.id.tv_msb, R.id.tv_mhd, R.id.tv_mzg, R.id.tv_mqr,
                R.id.tv_hysta, R.id.tv_jhmana}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        View mine = main.findViewById(R.id.fl_mine);
        assertEquals("张三", text(mine, R.id.tv_username));
        assertEquals("安全员", text(mine, R.id.tv_rolename));

        // The token is kept before logout so it can be replayed against the server afterwards.
        String token = sp(main, "Blade-Auth");
        click(main, R.id.bt_exit);
        LoginActivity again = waitNext(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout writes an empty token rather than removing the key, so this reads "" and not
        // null.
        assertEquals("", sp(main, "Blade-Auth"));
        // The new login screen is prefilled with the host that was used before.
        assertEquals(host, text(again.getWindow().getDecorView(), R.id.et_host));
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/hidden-perils/app/detail").openConnection();
        c.setRequestProperty("Blade-Auth", token);
        assertEquals(401, c.getResponseCode()); // the server dropped the token
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = tryLogin("zhangsan", "654321");
        waitForToast("用户名或密码不正确");
        // Nothing was started, the screen stays open, and the token key was never written.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(sp(login, "Blade-Auth"));
    }

    @Test
    public void withoutNetworkEntersOfflineAndMineRefuses() {
        MainActivity online = login("zhangsan");
        click(online, R.id.bt_exit);
        waitNext(online, LoginActivity.class);
        // Removing the active network makes the next login take the offline path.
        ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        // next is used instead of waitNext because the offline login starts MainActivity before
        // the click returns, with no reply to wait for.
        MainActivity main = next(tryLogin("zhangsan", "123456"), MainActivity.class);
        assertFalse(SPUtils.getBoolean(main, "isNet", true));
        assertEquals("张三（离线）", text(main.findViewById(R.id.fl_mine), R.id.tv_username));
        // Each of these Mine actions must show the same refusal toast and start nothing. The toast
        // is reset before each click so that a toast left by the previous click cannot pass the
        // check.
        for (int id : new int[]{R.id.bt_exit, R.id.rl_forgotpd, R.id.rl_privacy, R.id.rl_checkup, R.id.iv_headimg}) {
            ShadowToast.reset();
            click(main, id);
            assertEquals("离线状态无法操作退出功能", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
