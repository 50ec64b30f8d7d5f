/*
 * Exercises the Mine tab: the user details and avatar it shows, and the pages and system settings
 * its rows start. It also covers password changes with both local and server refusals, an avatar
 * upload that takes effect after logging in again, and an update check that downloads a newer
 * package and asks the system to install it. fetch and api call the server directly with a token,
 * so the tests can compare what the app did with what the server holds. started clicks a row and
 * returns the intent that the row must have launched.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.gallarix.hxkh.Activity.ChangePasswordActivity;
import com.gallarix.hxkh.Activity.LoginActivity;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.WebViewActivity;
import com.gallarix.hxkh.Utils.SPUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 2: the Mine tab. */
public class MineJobTest extends JobTestBase {

    /**
     * Sends a plain GET with the given token and returns the raw body bytes. It is used both for
     * JSON replies and for binary files such as the avatar and the package.
     */
    private static byte[] fetch(String url, String auth) throws Exception {
        java.net.URLConnection c = new URL(url).openConnection();
        c.setRequestProperty("Blade-Auth", auth);
        try (InputStream in = c.getInputStream()) { return in.readAllBytes(); }
    }

    /**
     * For rows that launch at once: the intent is taken and consumed, so a later call sees only
     * the intent its own click started.
     */
    private static Intent started(Activity a, int id) {
        click(a, id);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void mineTabShowsUserAndOpensPages() {
        MainActivity main = login("lisi");
        View mine = main.findViewById(R.id.fl_mine);
        assertEquals("李四", text(mine, R.id.tv_username));
        assertEquals("生产部部长", text(mine, R.id.tv_rolename));
        // The version shown here also equals the server's version, which is why the update test
        // first gets the up-to-date toast.
        assertEquals("1.0.0", text(mine, R.id.tv_upgrade));
        ImageView head = mine.findViewById(R.id.iv_headimg);
        // the server's 48 px picture, loaded by Glide and scaled into the view (the error image is not)
        waitFor("avatar", () -> head.getDrawable() != null);
        // Robolectric bitmaps carry a text description of how they were made, and the scale factor
        // recorded in it shows that the server picture was scaled into the view.
        assertTrue(shadowOf(bitmapOf(head)).getDescription().contains("scale=1.3333334"));

        click(main, R.id.rl_privacy);
        assertEquals("隐私政策", text(next(main, WebViewActivity.class).getWindow().getDecorView(), R.id.tv_title));

        // The three settings rows start system intents. Notification settings get the package as
        // an extra, the battery-optimisation request gets a package: URI, and the app details page
        // carries the package as its scheme-specific part.
        Intent notes = started(main, R.id.openNotificationSettings);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notes.getAction());
        assertEquals("com.gallarix.hxkh", notes.getStringExtra("app_package"));
        Intent battery = started(main, R.id.openAppSettings);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(Uri.parse("package:com.gallarix.hxkh"), battery.getData());
        Intent app = started(main, R.id.openSettings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.getAction());
        assertEquals("com.gallarix.hxkh", app.getData().getSchemeSpecificPart());

        // Once the package is already exempted, the battery row only shows a toast and starts
        // nothing.
        PowerManager pm = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations("com.gallarix.hxkh", true);
        click(main, R.id.openAppSettings);
        assertEquals("已加入电池优化的白名单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Assumes the drawable is a BitmapDrawable; any other drawable fails with a
     * ClassCastException.
     */
    private static Bitmap bitmapOf(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void changedPasswordLogsIn() {
        MainActivity main = login("zhangsan");
        click(main, R.id.rl_forgotpd);
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        type(change, R.id.et_oldPassword, "123456");
        type(change, R.id.et_newPassword, "abc789");
        type(change, R.id.et_newPassword1, "abc789");
        click(change, R.id.bt_ok);
        waitForToast("修改密码成功");
        assertTrue(change.isFinishing());

        // After the change the old password is refused and the new one logs in, which shows that
        // the server's password changed.
        tryLogin("zhangsan", "123456");
        waitForToast("用户名或密码不正确");
        waitNext(tryLogin("zhangsan", "abc789"), MainActivity.class);
    }

    @Test
    public void changePasswordRefusals() {
        MainActivity main = login("wangwu");
        click(main, R.id.rl_forgotpd);
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        // The refusals are checked in the order the screen validates: empty old password, empty
        // new password, mismatched new passwords, and last a wrong old password. Only that last
        // one needs a server reply, so it is the only one that is waited for.
        click(change, R.id.bt_ok);
        assertEquals("您还没填写旧密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_oldPassword, "123456");
        click(change, R.id.bt_ok);
        assertEquals("您还没填写新密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_newPassword, "abc789");
        type(change, R.id.et_newPassword1, "abc788");
        click(change, R.id.bt_ok);
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_oldPassword, "111111");
        type(change, R.id.et_newPassword1, "abc789");
        click(change, R.id.bt_ok);
        waitForToast("原密码不正确");
        assertFalse(change.isFinishing());
    }

    @Test
    public void changedAvatarIsUploadedAndSaved() throws Exception {
        MainActivity main = login("zhangsan");
        // The avatar URL stored at login, compared after the next login.
        String before = SPUtils.getString(main, "avatar", "");
        click(main, R.id.iv_headimg);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), pick.getComponent().getClassName());

        // An 8 by 8 PNG in the cache folder is returned as the picker's result in a PictureBean
        // under the picture_result extra.
        File png = new File(main.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent data = new Intent().putExtra("picture_result", new PictureBean(png.getPath(), Uri.fromFile(png), false));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, data);
        // The upload does not change the stored avatar right away; the toast asks the user to log
        // out, and the next login stores the new URL.
        waitForToast("请退出登录更新用户信息");

        click(main, R.id.bt_exit);
        waitNext(main, LoginActivity.class);
        MainActivity again = login("zhangsan");
        String after = SPUtils.getString(again, "avatar", "");
        assertNotEquals(before, after);
        // The file behind the new URL must be byte for byte the uploaded PNG.
        assertArrayEquals(Files.readAllBytes(png.toPath()), fetch(after, ""));
    }

    @Test
    public void checkForUpdateDownloadsNewerAndInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard")); // as on a device
        // FileProvider caches the roots of the first test that used it, in another storage folder
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection and cleared; the roots
        // are then rebuilt under the /sdcard set above.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // A package left by an earlier run is deleted, so the byte comparison below can only pass
        // on this run's download.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "weidun.apk"); // the app's own folder
        apk.delete();
        MainActivity main = login("zhangsan");
        click(main, R.id.rl_checkup);
        waitForToast("已经是最新版本");
        // With the server at the same version, no dialog appears at all.
        assertNull(ShadowDialog.getLatestDialog());

        // Raising the server's version makes the next check offer 1.0.1 in a dialog, and its
        // positive button starts the download.
        server.setAppVersion("1.0.1");
        click(main, R.id.rl_checkup);
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测最新版本1.0.1", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("下载成功");

        // The package link is read from the server's app detail, and the bytes behind it must
        // equal the downloaded file.
        String detail = new String(fetch(host + "/hidden-perils/app/detail", SPUtils.getString(main, "Blade-Auth", "")));
        String link = com.alibaba.fastjson.JSON.parseObject(detail).getJSONObject("data").getString("link");
        assertArrayEquals(fetch(link, ""), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file through the FileProvider authority and its
        // external_files root rather than through a file URI.
        assertEquals("content://com.gallarix.hxkh.fileprovider/external_files/weidun.apk", install.getData().toString());
        apk.delete();
    }
}
