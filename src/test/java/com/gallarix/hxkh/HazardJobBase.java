package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.DeptListActivity;
import com.gallarix.hxkh.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Helpers of the hazard job tests (MyHazards, Rectify, MendResults, Confirm). */
public abstract class HazardJobBase extends JobTestBase {

    /** Clicks the list's rows until one opens hazard `id`; returns that screen. */
    static <T extends Activity> T openRow(Activity list, String id, Class<T> type) {
        ListView lv = list.findViewById(R.id.lv_item1);
        waitFor("rows", () -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            lv.performItemClick(null, i, 0);
            Intent it = shadowOf(list).getNextStartedActivity();
            if (id.equals(it.getStringExtra("id"))) {
                T a = Robolectric.buildActivity(type, it).setup().get();
                waitFor("detail " + id, () -> !text(a.getWindow().getDecorView(), R.id.tv_hiddenTitle).isEmpty());
                return a;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    /** Logs in, opens the home entry `entry` and then the hazard `id` from that list. */
    <T extends Activity> T open(String user, int entry, Class<? extends Activity> listType, String id, Class<T> type) {
        MainActivity main = login(user);
        click(main, entry);
        return openRow(next(main, listType), id, type);
    }

    /** `from` has just started DeptListActivity: taps the person `name` there and hands the result back. */
    static void pick(Activity from, String name) {
        Intent req = shadowOf(from).getNextStartedActivity();
        assertEquals(DeptListActivity.class.getName(), req.getComponent().getClassName());
        DeptListActivity d = Robolectric.buildActivity(DeptListActivity.class, req).setup().get();
        ListView lv = d.findViewById(R.id.lv_dept);
        waitFor("people", () -> lv.getAdapter().getCount() > 0);
        int i = 0;
        while (!lv.getAdapter().getItem(i).toString().startsWith(name)) i++;
        lv.performItemClick(null, i, 0);
        assertTrue(d.isFinishing());
        shadowOf(from).receiveResult(req, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks today + days in the PickTimeDialog just shown and accepts it. */
    static String pickDate(int days) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dlg.findViewById(R.id.dp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dlg.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The stand-in server's answer (its data) to GET path, or POST of body, as the logged-in user. */
    String data(String path, JSONObject body) throws Exception {
        return api(host + path, body == null ? null : body.toJSONString()).getString("data");
    }

    JSONObject hazard(String id) throws Exception {
        return JSONObject.parseObject(data("/hidden-perils/detail?id=" + id, null));
    }

    /** OnFastClickListener takes one tap per 5 s of real time: waits that out, then taps. */
    static void clickAgain(Activity a, int id) throws InterruptedException {
        Thread.sleep(5100);
        click(a, id);
    }

    static void waitGone(Activity a) {
        waitFor("finish", a::isFinishing);
    }
}
