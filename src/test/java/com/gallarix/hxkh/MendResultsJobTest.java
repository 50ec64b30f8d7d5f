/*
 * Checks the mend results screen, MzgResultsActivity, which a hazard's details open, through two
 * roles. The head reviewing hazard 105 either passes it or reassigns the mend, and the leader
 * confirming hazard 106 either confirms completion or falls it back. Each test reaches the screen
 * through the HazardJobBase helpers and acts with one button. It then reads the hazard back from
 * the server with hazard() and checks hiddenStatus and the user the hazard now waits on.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.MhdActivity;
import com.gallarix.hxkh.Activity.MhdDetailsActivity;
import com.gallarix.hxkh.Activity.MqrActivity;
import com.gallarix.hxkh.Activity.MzgResultsActivity;

import org.junit.Test;

public class MendResultsJobTest extends HazardJobBase {

    /** The details' results button opens MzgResultsActivity, loaded. */
    static MzgResultsActivity results(MhdDetailsActivity d) {
        // The click starts the results screen at once, so next is enough. Its fields fill from an
        // HTTP reply, so the mend remark turning non-empty is taken as the sign that loading
        // finished.
        click(d, R.id.bt_zgresults);
        MzgResultsActivity r = next(d, MzgResultsActivity.class);
        waitFor("mend", () -> !text(r.getWindow().getDecorView(), R.id.tv_mendRemark).isEmpty());
        return r;
    }

    /**
     * Returns the View visibility constant, compared below with VISIBLE or GONE.
     */
    static int shown(MzgResultsActivity r, int id) {
        return r.findViewById(id).getVisibility();
    }

    @Test
    public void headPassesTheReview() throws Exception {
        MhdDetailsActivity d = open("lisi", R.id.tv_mhd, MhdActivity.class, "105", MhdDetailsActivity.class);
        assertEquals("下一页", text(d.getWindow().getDecorView(), R.id.bt_zgresults));
        MzgResultsActivity r = results(d);
        // The details screen passes the plan and an isHySta flag as extras. Because the lookup
        // defaults to true, asserting false proves that the extra is present and set to false.
        Intent in = r.getIntent();
        assertEquals("现场设置警示标识，专人看护", in.getStringExtra("prePlan"));
        assertFalse(in.getBooleanExtra("isHySta", true));
        View root = r.getWindow().getDecorView();
        assertEquals("王五", text(root, R.id.tv_mendUser));
        assertEquals("已整改完毕", text(root, R.id.tv_mendRemark));
        assertEquals(1, ((GridView) r.findViewById(R.id.gv_item2)).getAdapter().getCount());
        // For the head the completion-confirm button is hidden, while pass and no-pass are
        // offered.
        assertEquals(View.GONE, shown(r, R.id.bt_qrpass));
        click(r, R.id.bt_pass);
        waitForToast("提交成功");
        waitGone(r);
        // The finished results screen's code and intent are handed to the details screen by hand;
        // that delivery is what makes the details screen finish.
        shadowOf(d).receiveResult(in, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertTrue(d.isFinishing());
        JSONObject h = hazard("105");
        // Passing moves 105 to status 6 and hands it on to the next user.
        assertEquals(6, (int) h.getInteger("hiddenStatus"));
        assertEquals("赵六", h.getString("nowTodoUser"));
    }

    @Test
    public void headReassignsTheMendKeepingThePlan() throws Exception {
        MhdDetailsActivity d = open("lisi", R.id.tv_mhd, MhdActivity.class, "105", MhdDetailsActivity.class);
        MzgResultsActivity r = results(d);
        // No-pass opens a person picker. Choosing a new mender returns the hazard to status 4 and
        // leaves the prevention plan and mend description unchanged.
        click(r, R.id.bt_nopass);
        pick(r, "孙七");
        waitForToast("提交成功");
        waitGone(r);
        JSONObject h = hazard("105");
        assertEquals(4, (int) h.getInteger("hiddenStatus"));
        assertEquals("孙七", h.getString("mendUserName"));
        assertEquals("现场设置警示标识，专人看护", h.getString("prePlan"));
        assertEquals("更换老化部件并复查", h.getString("planDescribe"));
    }

    /** 赵六 opens 106 from My confirmations and its results screen. */
    MzgResultsActivity leaderResults(MqrActivity list) {
        // Opens the row for 106 in the confirmations list, then its results screen once the mend
        // has loaded.
        MhdDetailsActivity d = openRow(list, "106", MhdDetailsActivity.class);
        return results(d);
    }

    @Test
    public void leaderConfirmsCompletionOnce() throws Exception {
        MainActivity main = login("zhaoliu");
        click(main, R.id.tv_mqr);
        MqrActivity list = next(main, MqrActivity.class);
        MzgResultsActivity r = leaderResults(list);
        // For the leader, completion confirm and fall back are offered and pass is hidden.
        assertEquals("完成确认", text(r.getWindow().getDecorView(), R.id.bt_qrpass));
        assertEquals(View.VISIBLE, shown(r, R.id.bt_qrht));
        assertEquals(View.GONE, shown(r, R.id.bt_pass));
        click(r, R.id.bt_qrpass);
        waitForToast("提交成功");
        assertEquals(7, (int) hazard("106").getInteger("hiddenStatus"));

        // Clicking tv_yh reloads the list. The wait checks the first row's status text and not
        // only a non-zero count, because rows loaded before the click would already count.
        click(list, R.id.tv_yh);
        ListView lv = list.findViewById(R.id.lv_item1);
        waitFor("confirmed", () -> lv.getAdapter().getCount() > 0
                && text(lv.getAdapter().getView(0, null, lv), R.id.tv_todoStatus).equals("已确认"));
        // Once 106 is confirmed, reopening it shows neither confirm nor fall back, so it cannot be
        // confirmed a second time.
        r = leaderResults(list);
        assertEquals(View.GONE, shown(r, R.id.bt_qrpass));
        assertEquals(View.GONE, shown(r, R.id.bt_qrht));
    }

    @Test
    public void leaderFallsCompletionBack() throws Exception {
        MainActivity main = login("zhaoliu");
        click(main, R.id.tv_mqr);
        MzgResultsActivity r = leaderResults(next(main, MqrActivity.class));
        click(r, R.id.bt_qrht);
        waitForToast("提交成功");
        JSONObject h = hazard("106");
        // Falling back returns 106 to status 4, waiting on the mender again.
        assertEquals(4, (int) h.getInteger("hiddenStatus"));
        assertEquals("王五", h.getString("nowTodoUser"));
    }
}
