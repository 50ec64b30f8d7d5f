/*
 * Logs in as 张三 and checks the inspection screen. It waits for the plan badge, checks that the
 * confirmation badge stays hidden, then presses each of the three tiles in turn and checks the
 * screen each one opens: its title, its plan count, or the extra and tab it opens with.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.gallarix.hxkh.Activity.DailyhdActivity;
import com.gallarix.hxkh.Activity.InspectionActivity;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.MonthlycheckActivity;
import com.gallarix.hxkh.Activity.MqrActivity;

import org.junit.Test;

public class InspectionJobTest extends JobTestBase {
    /** 张三: two plans to fill, nothing to confirm; the tiles open report, plans and confirmations. */
    @Test
    public void badgesAndTiles() {
        MainActivity main = login("zhangsan");
        click(main, R.id.tv_inspection);
        InspectionActivity ins = next(main, InspectionActivity.class);
        View badge = ins.findViewById(R.id.tv_djcjhqr_num);
        // The badge appears only once the counts have loaded.
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", text(badge.getRootView(), R.id.tv_djcjhqr_num));
        assertEquals(View.GONE, ins.findViewById(R.id.tv_jcbqr_num).getVisibility());

        click(ins, R.id.tv_main1);
        DailyhdActivity daily = next(ins, DailyhdActivity.class);
        assertEquals("日常隐患", text(daily.findViewById(R.id.tv_title).getRootView(), R.id.tv_title));

        click(ins, R.id.tv_main2);
        MonthlycheckActivity plans = next(ins, MonthlycheckActivity.class);
        ListView lv = plans.findViewById(R.id.lv_item1);
        // The plan list loads asynchronously; the test waits until all three plans are in.
        waitFor("plans", () -> lv.getAdapter().getCount() == 3);

        click(ins, R.id.tv_main3);
        MqrActivity mqr = next(ins, MqrActivity.class);
        // The tile passes the extra "Mqr" with the value "Mqr".
        assertEquals("Mqr", mqr.getIntent().getStringExtra("Mqr"));
        // opened on the check-list tab: the hazard header is hidden
        assertEquals(View.GONE, mqr.findViewById(R.id.ll_view).getVisibility());
    }
}
