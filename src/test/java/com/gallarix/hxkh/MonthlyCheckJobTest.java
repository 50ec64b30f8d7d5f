/*
 * Walks the monthly check plans. It covers the plan list with search, paging and fall back, then
 * the date rules for falling back and recording. The last test does a full check of today's plan:
 * items are recorded, an abnormal item raises a new hazard, a photo passes through camera and
 * cropper, and the table is submitted. Helpers find a plan's row by its drawn name rather than a
 * fixed position, open a plan's details once its two items load, and read server data with the
 * session token to check what the submit stored.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.*;
import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;
import com.gallarix.hxkh.camera.CropperActivity;
import com.gallarix.hxkh.camera.TakePhotoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class MonthlyCheckJobTest extends JobTestBase {

    /**
     * Reaches the plans through the inspection screen. Waiting for three rows means the first page
     * has loaded.
     */
    private MonthlycheckActivity openPlans(MainActivity main) {
        click(main, R.id.tv_inspection);
        InspectionActivity ins = next(main, InspectionActivity.class);
        click(ins, R.id.tv_main2);
        MonthlycheckActivity plans = next(ins, MonthlycheckActivity.class);
        waitFor("plans", () -> list(plans, R.id.lv_item1).getCount() == 3);
        return plans;
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Builds each row through the adapter and matches tv_planName, so lookups do not depend on the
     * server's order; a plan that is not listed fails the test.
     */
    private static int pos(Activity a, String plan) {
        ListView lv = list(a, R.id.lv_item1);
        for (int i = 0; i < lv.getCount(); i++) {
            if (text(lv.getAdapter().getView(i, null, lv), R.id.tv_planName).equals(plan)) return i;
        }
        throw new AssertionError("no row " + plan);
    }

    /** The row of the plan with this name, as the list draws it. */
    private static View row(Activity a, String plan) {
        ListView lv = list(a, R.id.lv_item1);
        return lv.getAdapter().getView(pos(a, plan), null, lv);
    }

    /**
     * Reads the title of the dialog on show through appcompat's alertTitle id.
     */
    private static String title() {
        return ((android.widget.TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Clicks the row's fall-back button, checks the question and confirms it. Whether the server
     * then accepts is left to the caller to check.
     */
    private static void fallBack(Activity plans, String plan) {
        row(plans, plan).findViewById(R.id.bt_ht).performClick();
        assertEquals("是否确定回退月检计划", title());
        confirm();
    }

    /**
     * Opens the plan's details and waits until its two check items are listed.
     */
    private MCheckDetailsActivity openPlan(MonthlycheckActivity plans, String plan) {
        list(plans, R.id.lv_item1).performItemClick(null, pos(plans, plan), 0);
        MCheckDetailsActivity d = next(plans, MCheckDetailsActivity.class);
        waitFor("items", () -> list(d, R.id.lv_item).getCount() == 2);
        return d;
    }

    /**
     * Returns the resource id the item's status icon was created from, which tells apart
     * ic_choose_off (unchecked), ic_choose_on (normal) and ic_choose_on2 (abnormal).
     */
    private static int icon(Activity d, int item) {
        ListView lv = list(d, R.id.lv_item);
        ImageView iv = lv.getAdapter().getView(item, null, lv).findViewById(R.id.iv_err);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    /** The server's answer (its data) to a GET with the app's session token. */
    private JSONObject serverData(String path) throws Exception {
        // api returns the whole reply, and only its data object is wanted.
        return api(host + path, null).getJSONObject("data");
    }

    /** List, search, load more; a plan past its date falls back and shows as to be checked again. */
    @Test
    public void planListSearchAndFallBack() {
        MonthlycheckActivity plans = openPlans(login("zhangsan"));
        assertEquals("检查表:电气安全检查表", text(row(plans, "上周安全检查"), R.id.tv_checkName));
        assertEquals("组员:李四,孙七", text(row(plans, "上周安全检查"), R.id.tv_checkUserList));

        SearchView sv = plans.findViewById(R.id.sv_item);
        sv.setQuery("今日", true);
        waitFor("search", () -> list(plans, R.id.lv_item1).getCount() == 1);
        assertEquals("组员:李四,王五", text(row(plans, "今日安全检查"), R.id.tv_checkUserList));
        sv.setQuery("", false);
        waitFor("all again", () -> list(plans, R.id.lv_item1).getCount() == 3);

        // loading more appends page 2 (empty here) and keeps page 1
        BGARefreshLayout refresh = plans.findViewById(R.id.listview_refresh);
        // The last child of the refresh layout is the load-more footer, which hides once page 2
        // has arrived.
        View footer = refresh.getChildAt(refresh.getChildCount() - 1);
        // Calling the activity's callback directly starts loading more without a swipe.
        plans.onBGARefreshLayoutBeginLoadingMore(refresh);
        waitFor("page 2", () -> footer.getVisibility() == View.GONE);
        assertEquals(3, list(plans, R.id.lv_item1).getCount());

        // The last-week plan starts as checked, and after falling back its row reloads as to be
        // checked.
        assertEquals("我的状态：已检查", text(row(plans, "上周安全检查"), R.id.tv_NowUserConfirmStatus));
        fallBack(plans, "上周安全检查");
        waitFor("fallen back", () -> text(row(plans, "上周安全检查"), R.id.tv_NowUserConfirmStatus).equals("我的状态：待检查"));
    }

    /** Falling back is refused on and before the plan date; recording is refused before it. */
    @Test
    public void dateRules() {
        MonthlycheckActivity plans = openPlans(login("zhangsan"));
        // Both today's plan and next week's plan are refused with the same toast. The reset
        // between them makes the second wait need a new toast.
        fallBack(plans, "今日安全检查");
        waitForToast("计划日期内，不可回退！");
        ShadowToast.reset();
        fallBack(plans, "下周安全检查");
        waitForToast("计划日期内，不可回退！");
        assertEquals("我的状态：待检查", text(row(plans, "下周安全检查"), R.id.tv_NowUserConfirmStatus));

        MCheckDetailsActivity d = openPlan(plans, "下周安全检查");
        // Recording an item of the future plan asks first and is then refused, and the item's icon
        // stays unchecked.
        list(d, R.id.lv_item).performItemClick(null, 0, 0);
        confirm();
        waitForToast("计划日期未到，不可记录！");
        assertEquals(R.mipmap.ic_choose_off, icon(d, 0));
    }

    /** 张三 records today's plan (one item normal, one abnormal with a new hazard), adds a photo, submits. */
    @Test
    public void fillerRecordsPhotographsAndSubmits() throws Exception {
        MainActivity main = login("zhangsan");
        MCheckDetailsActivity d = openPlan(openPlans(main), "今日安全检查");
        assertEquals("填报人：张三", text(d.getWindow().getDecorView(), R.id.tv_checkUserName));
        assertEquals("未提交清单", text(d.getWindow().getDecorView(), R.id.tv_checkDate));
        // The refusal to submit before every item is recorded comes back during the click, so the
        // toast is read without waiting.
        click(d, R.id.tv_save);
        assertEquals("检查清单还未检查完，无法提交确认", ShadowToast.getTextOfLatestToast());

        // Item 0 confirmed as normal; its icon changes once the server answers.
        list(d, R.id.lv_item).performItemClick(null, 0, 0);
        confirm();
        waitFor("normal", () -> icon(d, 0) == R.mipmap.ic_choose_on);

        // abnormal without a hazard ("关闭"), then again with one, whose new id comes back as troubleIds
        list(d, R.id.lv_item).performItemClick(null, 1, 0);
        // The second option marks the item abnormal. Confirming then asks whether to add a hazard,
        // and the negative button declines, so the item is saved abnormal with no hazard.
        dialog().getListView().performItemClick(null, 1, 0);
        confirm();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("abnormal", () -> icon(d, 1) == R.mipmap.ic_choose_on2);
        list(d, R.id.lv_item).performItemClick(null, 1, 0);
        dialog().getListView().performItemClick(null, 1, 0);
        confirm();
        assertEquals("是否新增一条隐患", title());
        confirm();
        // Accepting opens the daily report screen with the check type preset, and it is filled and
        // saved like an everyday report.
        DailyhdActivity daily = next(d, DailyhdActivity.class);
        assertEquals("月检隐患", text(daily.getWindow().getDecorView(), R.id.tv_checkType));
        ReportJobTest.pickAll(daily, "一般隐患", "设备设施", "消防通道堵塞");
        type(daily, R.id.et_hiddenDescribe, "二号灭火器压力不足");
        click(daily, R.id.rl_leader);
        HazardJobBase.pick(daily, "赵六");
        click(daily, R.id.rl_responsiblePerson);
        HazardJobBase.pick(daily, "李四");
        click(daily, R.id.bt_save);
        // Idling the main looper for a second lets delayed posts from the save run before the wait
        // for the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("hazard added", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming the success dialog finishes the report screen and leaves the details on top.
        confirm();
        assertTrue(daily.isFinishing());

        // a photo: permission -> camera -> cropper -> the grid
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = d.findViewById(R.id.gv_item);
        // With permissions granted the grid click goes straight to TakePhotoActivity. Position 0
        // is the tile that adds a photo, since the photo later appears at position 1.
        grid.performItemClick(null, 0, 0);
        // Peeked rather than consumed, so next can still take it and the intent can be passed back
        // with the result afterwards.
        Intent takeIntent = shadowOf(d).peekNextStartedActivity();
        TakePhotoActivity take = next(d, TakePhotoActivity.class);
        Intent camera = shadowOf(take).getNextStartedActivity();
        // The camera would write to the EXTRA_OUTPUT URI, so a 60 by 40 JPEG is written under
        // photos/ with that URI's last path segment.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(new File(take.getFilesDir(), "photos/" + out.getLastPathSegment()))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(take).peekNextStartedActivity();
        CropperActivity crop = next(take, CropperActivity.class);
        click(crop, R.id.tv_cropper_complete);
        waitFor("cropped", crop::isFinishing);
        // Results are passed back by hand, first from the cropper to the photo screen and then
        // from the photo screen to the details.
        shadowOf(take).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
        shadowOf(d).receiveResult(takeIntent, shadowOf(take).getResultCode(), null);
        // The grid now holds the add tile and one photo.
        assertEquals(2, grid.getAdapter().getCount());
        ImageView photo = grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_item);
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        grid.performItemClick(null, 1, 0);
        PhotoViewActivity view = next(d, PhotoViewActivity.class);
        // Opening the photo passes its file path in the image extra, and that file must not be
        // empty.
        assertTrue(new File(view.getIntent().getStringExtra("image")).length() > 0);

        click(d, R.id.tv_save);
        // The submit dialog's custom view holds the remark field as its first child.
        EditText remark = (EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        remark.setText("二号灭火器需更换");
        confirm();
        waitForToast("已提交，请等待组员确认");
        assertTrue(d.isFinishing());

        // On the server, plan 202's table 302 now has item 0 at status 1 (normal) and item 1 at
        // status 2 (abnormal) linked to new hazard 107, along with the remark and one picture.
        JSONObject table = serverData("/hidden-perils/check-table/get-list-by-id?id=302&planId=202");
        JSONArray items = table.getJSONArray("voList");
        assertEquals(1, items.getJSONObject(0).getIntValue("measuresStatus"));
        assertEquals(2, items.getJSONObject(1).getIntValue("measuresStatus"));
        assertEquals("107", items.getJSONObject(1).getString("troubleIds"));
        assertEquals("二号灭火器需更换", table.getString("remark"));
        assertEquals(1, table.getJSONArray("picturesAttach").size());

        // a later everyday report (108) leaves the item linked to 107
        ShadowToast.reset();
        // A later everyday report becomes hazard 108, and it must not change the item's link to
        // 107.
        DailyhdActivity later = ReportJobTest.openDaily(main);
        ReportJobTest.pickAll(later, "一般隐患", "设备设施", "安全标识缺失");
        ReportJobTest.choosePerson(later, R.id.rl_responsiblePerson, true, 3, 0);
        type(later, R.id.et_hiddenDescribe, "仓库出口标识缺失");
        click(later, R.id.bt_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForToast("提交成功");
        confirm();
        assertEquals("仓库出口标识缺失", serverData("/hidden-perils/detail?id=108").getString("hiddenDescribe"));
        items = serverData("/hidden-perils/check-table/get-list-by-id?id=302&planId=202").getJSONArray("voList");
        assertEquals("107", items.getJSONObject(1).getString("troubleIds"));
    }
}
