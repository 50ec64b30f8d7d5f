/*
 * Covers filing a new hazard report from the daily inspection form, online and offline, and holds
 * the static helpers that other job tests import: network mode, opening the form, picking from a
 * list dialog, choosing a person through DeptListActivity, adding a photo, and recording a report
 * offline. Reports sent online are checked by reading record 107 back from the server, and offline
 * ones by parsing the JSON array the form writes to a file in external storage. Pickers return
 * their choice as an activity result, so the helpers pass each picker's result back to the waiting
 * screen themselves.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.*;
import com.gallarix.hxkh.View.TimeView;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.GregorianCalendar;

public class ReportJobTest extends JobTestBase {

    static void offline(boolean off) {
        Context c = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection; otherwise a connected mobile network is
        // installed, and screens opened afterwards see that state.
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    static DailyhdActivity openDaily(MainActivity main) {
        // The daily form is reached through the inspection screen's first entry.
        main.findViewById(R.id.tv_inspection).performClick();
        InspectionActivity insp = next(main, InspectionActivity.class);
        click(insp, R.id.tv_main1);
        return next(insp, DailyhdActivity.class);
    }

    /** Picks this item of the list dialog that opens next. */
    static void pick(String item) {
        // Matches each item's toString against the wanted text and clicks the first that is equal;
        // a missing item fails the test instead of picking nothing.
        ListView lv = dialog().getListView();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (item.equals(a.getItem(i).toString())) {
                lv.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(item + " not offered");
    }

    /** Feeds the picker's result back to the screen that asked for it. */
    static void feed(Activity from, Intent request, Activity picker) {
        // Sends the picker's own result code and intent, so whatever the picker set as its result
        // reaches the requesting screen.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps `row` of `from`, picks person i of the rows listed by DeptListActivity; returns that list. */
    static ListView choosePerson(Activity from, int row, boolean headsOnly, int rows, int i) {
        click(from, row);
        Intent req = shadowOf(from).getNextStartedActivity();
        // The default is the opposite of headsOnly, so an absent extra fails the check instead of
        // passing by default.
        assertEquals(headsOnly, req.getBooleanExtra("isdepthead", !headsOnly));
        // The picker is built from the captured request, so the list it shows follows that
        // request's heads-only flag; it must load exactly rows people before row i is tapped.
        DeptListActivity dept = Robolectric.buildActivity(DeptListActivity.class, req).setup().get();
        ListView lv = dept.findViewById(R.id.lv_dept);
        waitFor("people", () -> lv.getCount() == rows);
        lv.performItemClick(null, i, 0);
        feed(from, req, dept);
        return lv;
    }

    /** Adds a real small picture to the form's grid through the picture picker; returns its path. */
    static String addPhoto(DailyhdActivity d, String name) throws Exception {
        File f = new File(d.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 8x8 PNG is written so the form can load the image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdapterView<?> gv = d.findViewById(R.id.gv_item);
        // Cell 0 of the grid starts the picture selector, and its result comes back with a path
        // and no Uri.
        gv.performItemClick(null, 0, 0);
        Intent req = shadowOf(d).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), req.getComponent().getClassName());
        shadowOf(d).receiveResult(req, Activity.RESULT_OK,
                new Intent().putExtra("picture_result", new PictureBean(f.getPath(), null, false)));
        return f.getPath();
    }

    static void pickAll(DailyhdActivity d, String level, String type, String title) {
        click(d, R.id.rl_hazardLevel);
        pick(level);
        click(d, R.id.rl_hazardType);
        pick(type);
        click(d, R.id.rl_hazardtitle);
        pick(title);
    }

    static File offlineFile() {
        // The file the offline form writes to and the offline tab reads; the tests also check that
        // it exists or is gone.
        return new File(Environment.getExternalStorageDirectory(), "sbyh/dailyhd.txt");
    }

    /** Records a hazard offline (the network must be off); with a photo if photo is a file name. */
    static void recordOffline(MainActivity main, String describe, String photo) throws Exception {
        DailyhdActivity d = openDaily(main);
        // Only level, type and title are chosen, because offline the form presets the responsible
        // person and refuses the person picker.
        pickAll(d, "一般隐患", "设备设施", "安全标识缺失");
        if (photo != null) addPhoto(d, photo);
        type(d, R.id.et_hiddenDescribe, describe);
        click(d, R.id.bt_save);
        // An offline save confirms with a toast that names the file's full path, and closes the
        // form.
        waitForToast("已保存至" + offlineFile().getAbsolutePath());
        assertTrue(d.isFinishing());
    }

    @Test
    public void reportOnline() throws Exception {
        DailyhdActivity d = openDaily(login("zhangsan"));
        assertEquals("日常隐患", text(d, R.id.tv_title));
        pickAll(d, "较大隐患", "作业环境", "消防通道堵塞");
        assertEquals("较大隐患", text(d, R.id.tv_hazardLevel));
        assertEquals("作业环境", text(d, R.id.tv_hazardType));
        assertEquals("消防通道堵塞", text(d, R.id.tv_hazardtitle));

        click(d, R.id.rl_foundTime);
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimeView) time.findViewById(R.id.timeview)).setTime(new GregorianCalendar(2026, 11, 1, 8, 30).getTime());
        time.findViewById(R.id.accept).performClick();
        assertEquals("2026-12-01 08:30:00", text(d, R.id.tv_foundTime));

        // The heads-only list offers three people with their departments; picking row 0 sets both
        // the person and the mend department.
        ListView lv = choosePerson(d, R.id.rl_responsiblePerson, true, 3, 0);
        assertEquals("[李四  生产部, 赵六  安环部, 周八  总经办]", "[" + lv.getAdapter().getItem(0) + ", "
                + lv.getAdapter().getItem(1) + ", " + lv.getAdapter().getItem(2) + "]");
        assertEquals("李四", text(d, R.id.tv_responsiblePerson));
        assertEquals("生产部", text(d, R.id.tv_mendDept));

        addPhoto(d, "a.png");
        String second = addPhoto(d, "b.png");
        AdapterView<?> gv = d.findViewById(R.id.gv_item);
        // Two photos plus the add cell make three cells; cell 2 is the second photo, opened by its
        // local path.
        assertEquals(3, gv.getAdapter().getCount());
        gv.performItemClick(null, 2, 0);
        PhotoViewActivity photo = next(d, PhotoViewActivity.class);
        assertEquals(second, photo.getIntent().getStringExtra("image"));
        assertNotNull(((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable());

        type(d, R.id.et_hiddenDescribe, "二号仓库通道堆放纸箱");
        type(d, R.id.et_checkUnit, "安环部");
        click(d, R.id.bt_save);
        // Moves the looper on 600 ms so delayed work posted by the save can run before the toast
        // is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForToast("提交成功");
        // Success shows both a toast and a dialog, and confirming the dialog closes the form.
        AlertDialog done = dialog();
        assertEquals("上传成功", text(done.getWindow().getDecorView(), android.R.id.message));
        confirm();
        assertTrue(d.isFinishing());

        // The new report takes id 107, the next one after the fixture reports, and is stored with
        // check type 1.
        JSONObject h = api(host + "/hidden-perils/detail?id=107", null).getJSONObject("data");
        assertEquals(1, (int) h.getInteger("hiddenStatus"));
        assertEquals("消防通道堵塞/较大隐患/作业环境/李四/生产部/张三/2026-12-01 08:30:00/二号仓库通道堆放纸箱/安环部/1",
                h.getString("hiddenTitleName") + "/" + h.getString("hazardLevelName") + "/"
                        + h.getString("hazardTypeName") + "/" + h.getString("responsiblePersonName") + "/"
                        + h.getString("mendDeptName") + "/" + h.getString("discoveryUserName") + "/"
                        + h.getString("discoveryTime") + "/" + h.getString("hiddenDescribe") + "/"
                        + h.getString("checkUnit") + "/" + h.getString("checkType"));
        assertEquals(2, h.getJSONArray("hiddenPicturesAttach").size());
    }

    @Test
    public void missingFieldsRefused() throws Exception {
        MainActivity main = login("zhangsan");
        String[] refusals = {"隐患等级未选择", "隐患类型未选择", "隐患标题不能为空", "隐患描述不能为空", "整改部门负责人未选择",
                "整改部门负责人未选择", "请选择责任领导"};
        int[] rows = {R.id.rl_hazardLevel, R.id.rl_hazardType, R.id.rl_hazardtitle};
        String[] items = {"一般隐患", "安全管理", "未佩戴安全帽"};
        for (int n = 0; n < refusals.length; n++) { // a new form each time: save has a 5 s repeat guard
            DailyhdActivity d = openDaily(main);
            ShadowToast.reset();
            // Form n fills the first min(n,3) pickers, so each refusal names the first field still
            // missing; from n=4 the description is typed too, which leaves the head missing.
            for (int i = 0; i < Math.min(n, 3); i++) {
                click(d, rows[i]);
                pick(items[i]);
            }
            if (n > 3) type(d, R.id.et_hiddenDescribe, "未戴安全帽进入车间");
            if (n == 5) addPhoto(d, "d.png"); // a photo does not stand in for the head
            if (n > 5) { // monthly: a leader is needed before the head
                click(d, R.id.rl_checkType);
                pick("月检隐患");
            }
            click(d, R.id.bt_save);
            waitForToast(refusals[n]);
            assertFalse(d.isFinishing());
        }
        // None of the refused saves created a record, so id 107 is still unknown.
        assertEquals(400, (int) api(host + "/hidden-perils/detail?id=107", null).getInteger("code"));
    }

    /** An upload that cannot reach the server closes the progress dialog and leaves the form open. */
    @Test
    public void failedUploadKeepsTheForm() throws Exception {
        DailyhdActivity d = openDaily(login("zhangsan"));
        pickAll(d, "一般隐患", "设备设施", "安全标识缺失");
        choosePerson(d, R.id.rl_responsiblePerson, true, 3, 0);
        addPhoto(d, "e.png");
        type(d, R.id.et_hiddenDescribe, "配电柜门未上锁");
        // mHost is replaced by reflection on this instance only, so the field name must match the
        // activity's.
        java.lang.reflect.Field mHost = DailyhdActivity.class.getDeclaredField("mHost");
        mHost.setAccessible(true);
        mHost.set(d, "http://127.0.0.1:1"); // the network drops: nothing answers there
        click(d, R.id.bt_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog progress = ShadowDialog.getLatestDialog();
        // A ProgressDialog shows during the upload, and the failed request must close it while the
        // form stays open.
        assertTrue(progress instanceof android.app.ProgressDialog);
        waitFor("progress closed", () -> !progress.isShowing());
        assertFalse(d.isFinishing());
    }

    /** Offline from a first start, before any dictionary was cached, the pickers open empty. */
    @Test
    public void offlineFirstStartPickersOpenEmpty() {
        offline(true);
        // Login still reaches MainActivity with the network off; waitNext waits for that start.
        DailyhdActivity d = openDaily(waitNext(tryLogin("zhangsan", "123456"), MainActivity.class));
        for (int row : new int[]{R.id.rl_hazardLevel, R.id.rl_hazardType, R.id.rl_hazardtitle}) {
            click(d, row);
            // Each of the three pickers opens a list dialog with no items, and it is dismissed
            // before the next row is tried.
            assertEquals(0, dialog().getListView().getAdapter().getCount());
            dialog().dismiss();
        }
    }

    @Test
    public void monthlyReportWithLeaderAndNoPhotos() throws Exception {
        DailyhdActivity d = openDaily(login("zhangsan"));
        // The leader row stays hidden until the monthly check type is chosen, which also changes
        // the title.
        assertEquals(View.GONE, d.findViewById(R.id.rl_leader).getVisibility());
        click(d, R.id.rl_checkType);
        pick("月检隐患");
        assertEquals("月检隐患", text(d, R.id.tv_title));
        pickAll(d, "一般隐患", "安全管理", "未佩戴安全帽");
        choosePerson(d, R.id.rl_responsiblePerson, true, 3, 2);
        // The leader picker is not limited to heads and lists six people; row 3 is chosen.
        choosePerson(d, R.id.rl_leader, false, 6, 3);
        assertEquals("周八/赵六", text(d, R.id.tv_responsiblePerson) + "/" + text(d, R.id.tv_tddoleader));
        type(d, R.id.et_hiddenDescribe, "高处作业未系安全带");
        click(d, R.id.bt_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForToast("提交成功");
        JSONObject h = api(host + "/hidden-perils/detail?id=107", null).getJSONObject("data");
        assertEquals("2/月检隐患/周八/总经办/赵六/0", h.getString("checkType") + "/" + h.getString("checkTypeName") + "/"
                + h.getString("responsiblePersonName") + "/" + h.getString("mendDeptName") + "/"
                + h.getString("todoUserName") + "/" + h.getJSONArray("hiddenPicturesAttach").size());
    }

    @Test
    public void reportOffline() throws Exception {
        MainActivity main = login("zhangsan");
        offline(true);
        DailyhdActivity d = openDaily(main);
        // Offline, the title carries the offline mark and the responsible person is preset;
        // tapping the person row is refused and starts nothing.
        assertEquals("日常隐患(离线)", text(d, R.id.tv_title));
        assertEquals("张三", text(d, R.id.tv_responsiblePerson));
        click(d, R.id.rl_responsiblePerson);
        waitForToast("离线状态无法操作");
        assertNull(shadowOf(d).getNextStartedActivity());
        // This form is closed so that recordOffline can open fresh ones.
        d.finish();

        recordOffline(main, "配电柜门未上锁", "c.png");
        recordOffline(main, "楼梯扶手松动", null);
        JSONArray stored = JSONArray.parseArray(new String(Files.readAllBytes(offlineFile().toPath()), StandardCharsets.UTF_8));
        assertEquals(2, stored.size());
        JSONObject first = stored.getJSONObject(0);
        // Each stored record keeps both the names and the ids of level, type and title, plus the
        // person and department ids.
        assertEquals("配电柜门未上锁/一般隐患/设备设施/安全标识缺失/1/4/1/11",
                first.getString("hiddenDescribe") + "/" + first.getString("hazardLevelName") + "/"
                        + first.getString("hazardTypeName") + "/" + first.getString("hiddenTitleName") + "/"
                        + first.getString("hazardLevel") + "/" + first.getString("hiddenTitle") + "/"
                        + first.getString("responsiblePerson") + "/" + first.getString("mendDept"));
        // The photo is stored as its local file path.
        assertTrue(first.getJSONArray("hiddenPictures").getString(0).endsWith("c.png"));
        assertEquals("楼梯扶手松动", stored.getJSONObject(1).getString("hiddenDescribe"));

        main.findViewById(R.id.tv_msb).performClick(); // My reports' offline tab lists both, then clears them
        MsbActivity msb = next(main, MsbActivity.class);
        click(msb, R.id.tv_offline);
        ListView lv = msb.findViewById(R.id.lv_item2);
        assertEquals(2, lv.getCount());
        assertEquals("一般隐患", text(lv.getAdapter().getView(1, null, lv), R.id.tv_hazardLevelName));
        // Confirmed clearing empties the offline list and deletes the file.
        click(msb, R.id.bt_clear);
        confirm();
        assertEquals(0, lv.getCount());
        assertFalse(offlineFile().exists());
    }
}
