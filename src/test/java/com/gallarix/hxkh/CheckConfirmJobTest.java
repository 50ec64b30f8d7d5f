/*
 * Drives the app's screens under Robolectric through confirming last week's check list, plan 201.
 * openConfirmation() logs in, follows the inspection tile to the confirmation list and opens that
 * plan's details, checking the badge, remark and confirm button along the way. states() opens the
 * confirmer list from a given button and flattens it to name and state. The single test depends on
 * order: the member's confirmation must land before the leader's view is checked.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.gallarix.hxkh.Activity.*;

import org.junit.Test;

public class CheckConfirmJobTest extends JobTestBase {

    /** From the app's start to the check-list confirmation of last week's plan (201). */
    private MCheckDetailsActivity openConfirmation(String user) {
        MainActivity main = login(user);
        click(main, R.id.tv_inspection);
        InspectionActivity ins = next(main, InspectionActivity.class);
        View badge = ins.findViewById(R.id.tv_jcbqr_num);
        // The badge is filled in asynchronously, so the test waits for it before reading its text.
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", text(badge.getRootView(), R.id.tv_jcbqr_num));
        click(ins, R.id.tv_main3);
        MqrActivity mqr = next(ins, MqrActivity.class);
        ListView lv = mqr.findViewById(R.id.lv_item1);
        waitFor("check lists", () -> lv.getCount() == 1);
        assertEquals("上周安全检查", text(lv.getAdapter().getView(0, null, lv), R.id.tv_planName));
        mqr.findViewById(R.id.tv_yh).performClick();
        relayout(lv); // the other tab's list, of another length, shows before the reply comes
        // Switching back to this tab reloads its list, so the test waits for the single row again
        // before clicking row 0.
        click(mqr, R.id.tv_rw);
        waitFor("check lists again", () -> lv.getCount() == 1);
        lv.performItemClick(null, 0, 0);
        MCheckDetailsActivity d = next(mqr, MCheckDetailsActivity.class);
        waitFor("items", () -> ((ListView) d.findViewById(R.id.lv_item)).getCount() == 2);
        assertEquals("检查表备注：各项正常", text(d.getWindow().getDecorView(), R.id.tv_remark));
        // The confirm button must be offered to this user before the test presses it.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_queren).getVisibility());
        return d;
    }

    /** Each confirmer's row in CheckUserQrActivity: name and state. */
    private static String states(Activity from, int id) {
        click(from, id);
        CheckUserQrActivity q = next(from, CheckUserQrActivity.class);
        ListView lv = q.findViewById(R.id.lv_item);
        waitFor("members", () -> lv.getCount() == 3);
        StringBuilder sb = new StringBuilder();
        // Reads exactly the three rows the wait above guaranteed.
        for (int i = 0; i < 3; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String state = text(row, R.id.tv_item2);
            // A state ending in 已确认 is cut down to that suffix, dropping any text before it; other
            // states are kept whole.
            sb.append(text(row, R.id.tv_item1)).append(state.endsWith("已确认") ? "已确认" : state).append(' ');
        }
        return sb.toString().trim();
    }

    /** A member confirms (a double tap's second confirm is refused); the leader sees it and confirms too. */
    @Test
    public void memberAndLeaderConfirm() throws Exception {
        MCheckDetailsActivity d = openConfirmation("lisi");
        GridView grid = d.findViewById(R.id.gv_item); // the filler's two pictures after cell 0
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, 1, 0);
        PhotoViewActivity photo = next(d, PhotoViewActivity.class);
        assertTrue(photo.getIntent().getBooleanExtra("Picasso", false));
        // The picture opened must be the first attachment of item 301 in plan 201, as the API
        // returns it.
        assertEquals(api(host + "/hidden-perils/check-table/get-list-by-id?id=301&planId=201", null).getJSONObject("data")
                .getJSONArray("picturesAttach").getJSONObject(0).getString("link"), photo.getIntent().getStringExtra("image"));
        assertEquals("赵六待确认 李四待确认 孙七待确认", states(d, R.id.bt_sb));
        View confirm = d.findViewById(R.id.tv_queren);
        confirm.performClick();
        // The second click comes straight after the first, so it must be refused with the repeat
        // toast while the first still finishes the screen.
        confirm.performClick();
        waitForToast("当前已确认，请勿重复操作");
        waitFor("confirmed", d::isFinishing);

        // The leader reopens the same plan; the confirmer list is reached through tv_checkuserlist
        // here rather than bt_sb.
        MCheckDetailsActivity led = openConfirmation("zhaoliu");
        assertEquals("赵六待确认 李四已确认 孙七待确认", states(led, R.id.tv_checkuserlist));
        click(led, R.id.tv_queren);
        waitFor("leader confirmed", led::isFinishing);
        // Only the leader's own row changes; 孙七 is still pending.
        assertEquals("赵六已确认 李四已确认 孙七待确认", states(led, R.id.tv_checkuserlist));
    }
}
