/*
 * Exercises the reporter's own report list and its details screen: paging and search, editing and
 * resending a returned report, deleting it, and sending records saved offline to the server one at
 * a time. The static helpers open the list and wait for an exact row count, build a row view
 * straight from the adapter, open a row and wait for its title, and play a drag gesture. The tests
 * also use ReportJobTest's static helpers for offline mode, picking and recording. Each test ends
 * by reading the record back through the API, so the server's state is checked as well as the
 * screen.
 */
package com.gallarix.hxkh;

import static com.gallarix.hxkh.ReportJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.*;

import org.junit.Test;

import java.io.File;

public class MyReportsJobTest extends JobTestBase {

    /**
     * Opens the list from the main screen and waits until exactly rows items have loaded; the
     * waitFor label names the expected count.
     */
    static MsbActivity openMsb(MainActivity main, int rows) {
        main.findViewById(R.id.tv_msb).performClick();
        MsbActivity msb = next(main, MsbActivity.class);
        ListView lv = msb.findViewById(R.id.lv_item1);
        waitFor(rows + " reports", () -> lv.getCount() == rows);
        return msb;
    }

    /**
     * Asks the adapter for a fresh view of row i with no recycled view, so rows that are off
     * screen can still be read.
     */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Waits for the title as well as for the new activity, because the details load after the
     * screen opens; title must not be null.
     */
    static MsbDetailsActivity openDetails(MsbActivity msb, int i, String title) {
        ((ListView) msb.findViewById(R.id.lv_item1)).performItemClick(null, i, 0);
        MsbDetailsActivity d = next(msb, MsbDetailsActivity.class);
        waitFor("details", () -> title.equals(text(d, R.id.tv_hiddenTitle)));
        return d;
    }

    /**
     * Sends down, move and up at x=50, with the move 50 ms and the up 100 ms after the down, then
     * runs the main looper so the list reacts before the caller checks.
     */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listSearchAndLoadMore() throws Exception {
        MsbActivity msb = openMsb(login("zhangsan"), 6);
        ListView lv = msb.findViewById(R.id.lv_item1);
        assertEquals("电气线路老化", text(row(lv, 5), R.id.tv_hiddenTitle)); // newest first: 106 .. 101
        // Row 5 is the oldest report, the one returned with a reason; the reason line shows only
        // there and is hidden on the other rows.
        assertEquals("回退原因:描述不清，请补充位置", text(row(lv, 5), R.id.tv_rollbackReason));
        assertEquals(View.GONE, row(lv, 4).findViewById(R.id.tv_rollbackReason).getVisibility());

        SearchView sv = msb.findViewById(R.id.sv_item);
        sv.setQuery("消防", true);
        // The query keeps the two reports whose text matches, in newest-first order.
        waitFor("search", () -> lv.getCount() == 2); // 106 and 102
        assertEquals("消防通道堵塞", text(row(lv, 0), R.id.tv_hiddenTitle));
        assertEquals("二号车间东侧消防通道堆放物料", text(row(lv, 1), R.id.tv_hiddenDescribe));

        // Fifteen more reports make 21 in all, one more than the 20-row first page; clearing the
        // query reloads page one, newest first.
        for (int i = 1; i <= 15; i++) {
            api(host + "/hidden-perils/add", "{\"hiddenTitle\":\"4\",\"hazardLevel\":\"1\",\"hazardType\":\"1\","
                    + "\"responsiblePerson\":\"2\",\"hiddenDescribe\":\"标识缺失" + i + "\"}");
        }
        sv.setQuery("", false);
        waitFor("first page", () -> lv.getCount() == 20);
        assertEquals("标识缺失15", text(row(lv, 0), R.id.tv_hiddenDescribe));
        // Selecting the last row puts the list at its end, where an upward drag from 80% to 20% of
        // the refresh view's height asks for the next page, which holds only the oldest report.
        lv.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = msb.findViewById(R.id.listview_refresh);
        drag(refresh, refresh.getHeight() * 0.8f, refresh.getHeight() * 0.2f);
        waitFor("more", () -> lv.getCount() == 21);
        assertEquals("电气线路老化", text(row(lv, 20), R.id.tv_hiddenTitle));
    }

    @Test
    public void returnedReportEditedAndSentAgain() throws Exception {
        MsbActivity msb = openMsb(login("zhangsan"), 6);
        // Row 5 is report 101, the returned one, and the only report that offers resend.
        MsbDetailsActivity d = openDetails(msb, 5, "电气线路老化");
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_fq).getVisibility());
        click(d, R.id.rl_hazardLevel);
        pick("重大隐患");
        assertEquals("重大隐患", ReportJobTest.text(d, R.id.tv_hazardLevel));
        // Picks the second of the three heads; the person and department shown come from that
        // choice.
        choosePerson(d, R.id.rl_responsiblePerson, true, 3, 1);
        assertEquals("赵六", ReportJobTest.text(d, R.id.tv_responsiblePerson));
        type(d, R.id.et_hiddenDescribe, "配电室东墙电气线路老化");
        click(d, R.id.bt_fq);
        waitFor("sent", d::isFinishing);

        JSONObject h = api(host + "/hidden-perils/detail?id=101", null).getJSONObject("data");
        // After the resend the status, level, person, department and description follow the edits,
        // and the rollback reason reads back as the string null.
        assertEquals("1/重大隐患/赵六/安环部/配电室东墙电气线路老化/null", h.getString("hiddenStatus") + "/"
                + h.getString("hazardLevelName") + "/" + h.getString("responsiblePersonName") + "/"
                + h.getString("mendDeptName") + "/" + h.getString("hiddenDescribe") + "/" + h.getString("rollbackReason"));
    }

    @Test
    public void returnedReportDeletedOthersLocked() throws Exception {
        MsbActivity msb = openMsb(login("zhangsan"), 6);
        MsbDetailsActivity d = openDetails(msb, 5, "电气线路老化");
        // Deleting the returned report closes the screen, and the detail API then answers code 400
        // for id 101.
        click(d, R.id.bt_del);
        waitFor("deleted", d::isFinishing);
        assertEquals(400, (int) api(host + "/hidden-perils/detail?id=101", null).getInteger("code"));

        // Where an entry is null, the title is taken from the row itself before the row is opened.
        String[] titles = {null, null, "安全标识缺失", "未佩戴安全帽", "消防通道堵塞"}; // 106 .. 102
        for (int i = 0; i < 5; i++) {
            String title = titles[i] != null ? titles[i] : text(row(msb.findViewById(R.id.lv_item1), i), R.id.tv_hiddenTitle);
            MsbDetailsActivity other = openDetails(msb, i, title);
            // For every remaining report both resend and delete stay hidden; the wait covers the
            // details load that sets those buttons.
            waitFor("status", () -> other.findViewById(R.id.bt_fq).getVisibility() == View.GONE);
            assertEquals(View.GONE, other.findViewById(R.id.bt_del).getVisibility());
            if (i == 4) { // 102 holds one photo, opened from the server
                GridView gv = other.findViewById(R.id.gv_item);
                assertEquals(1, gv.getCount());
                gv.performItemClick(null, 0, 0);
                PhotoViewActivity photo = next(other, PhotoViewActivity.class);
                // A photo from the server opens with the Picasso flag set and a URL ending in its
                // file id.
                assertTrue(photo.getIntent().getBooleanExtra("Picasso", false));
                assertTrue(photo.getIntent().getStringExtra("image").endsWith("/files/703"));
            }
        }
    }

    @Test
    public void offlineRecordsSyncedOneByOne() throws Exception {
        MainActivity main = login("zhangsan");
        offline(true);
        // Saves two records offline, the first with a photo, and keeps that photo's stored path so
        // its deletion can be checked once that record has synced.
        recordOffline(main, "配电柜门未上锁", "c.png");
        recordOffline(main, "楼梯扶手松动", null);
        String photo = com.alibaba.fastjson.JSONArray.parseArray(new String(java.nio.file.Files.readAllBytes(
                offlineFile().toPath()), "UTF-8")).getJSONObject(0).getJSONArray("hiddenPictures").getString(0);
        MsbActivity msb = openMsb(main, 6);
        click(msb, R.id.tv_offline);
        ((ListView) msb.findViewById(R.id.lv_item2)).performItemClick(null, 1, 0);
        // While offline, tapping an offline record is refused with the offline toast.
        waitForToast("离线状态无法操作");
        offline(false);
        // The list is opened again after going online so that the screen sees the network.
        msb = openMsb(main, 6);
        click(msb, R.id.tv_offline);
        ((ListView) msb.findViewById(R.id.lv_item2)).performItemClick(null, 1, 0);
        confirm();
        waitForToast("提交成功");
        assertTrue(msb.isFinishing());
        JSONObject h = api(host + "/hidden-perils/detail?id=107", null).getJSONObject("data");
        assertEquals("楼梯扶手松动/0", h.getString("hiddenDescribe") + "/" + h.getJSONArray("hiddenPicturesAttach").size());
        // The first record's photo must survive while that record has not yet synced.
        assertTrue(new File(photo).exists());

        // The list now holds seven server reports and one offline record.
        MsbActivity again = openMsb(main, 7); // the other record stays, with its photo
        click(again, R.id.tv_offline);
        ListView lv = again.findViewById(R.id.lv_item2);
        assertEquals(1, lv.getCount());
        assertEquals("安全标识缺失", text(row(lv, 0), R.id.tv_hiddenTitle));
        assertEquals("配电柜门未上锁", text(row(lv, 0), R.id.tv_hiddenDescribe));
        lv.performItemClick(null, 0, 0);
        confirm();
        waitFor("synced", again::isFinishing);
        // Syncing the last record removes both the offline file and the photo it referred to.
        assertFalse(offlineFile().exists());
        assertFalse(new File(photo).exists());

        h = api(host + "/hidden-perils/detail?id=108", null).getJSONObject("data");
        // The synced record takes the logged-in user as both responsible person and finder, and
        // keeps its one photo.
        assertEquals("配电柜门未上锁/张三/张三/1/1", h.getString("hiddenDescribe") + "/"
                + h.getString("responsiblePersonName") + "/" + h.getString("discoveryUserName") + "/"
                + h.getString("hiddenStatus") + "/" + h.getJSONArray("hiddenPicturesAttach").size());
    }
}
