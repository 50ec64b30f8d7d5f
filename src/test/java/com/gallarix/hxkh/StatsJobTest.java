/*
 * Tests the hazard statistics screen HyStaActivity, which is reached from the main screen and
 * opens with four daily hazards. Its tv_rw and tv_yh tabs switch between the monthly and daily
 * lists, and a SearchView filters by title. Pulling up at the end of the list loads the next page;
 * extra hazards are added through the api helper for this. Details and results opened from the
 * statistics screen are checked to show none of their action buttons.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.gallarix.hxkh.Activity.HyStaActivity;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.MhdDetailsActivity;
import com.gallarix.hxkh.Activity.MzgResultsActivity;

import org.junit.Test;


/** Job 11: hazard statistics. */
public class StatsJobTest extends JobTestBase {

    /**
     * Inflates a new view for the row and reads one TextView from it by id.
     */
    static String cell(ListView lv, int row, int id) {
        return text(lv.getAdapter().getView(row, null, lv), id);
    }

    /**
     * Runs the main looper until it is idle, so the work posted by the click has run before the
     * caller looks for the next activity.
     */
    static void clickRow(ListView lv, int row) {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the list's end and pulls up there, as a user asks for more. */
    static void pullUpAtEnd(Activity a) {
        ListView lv = a.findViewById(R.id.lv_item1);
        // Selecting the last row puts the list at its end, and idling lets that scroll take effect
        // before the drag starts.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = a.findViewById(R.id.listview_refresh);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, bottom = layout.getHeight() - 5;
        // A synthetic upward drag at mid-width: it starts 5 px above the bottom, moves up 40 px,
        // goes on to y=5 and lifts off, all within 150 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, bottom - 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private void addDailyHazard() throws Exception {
        // Adds one hazard through the server API and requires its reply code to be 200.
        assertEquals(200, (int) api(host + "/hidden-perils/add",
                "{hiddenTitle:'4',hazardLevel:'1',hazardType:'1',responsiblePerson:'2'}").getInteger("code"));
    }

    @Test
    public void statisticsTabsSearchAndLoadMore() throws Exception {
        HyStaActivity sta = open("lisi");
        ListView lv = sta.findViewById(R.id.lv_item1);
        assertEquals("安全标识缺失", cell(lv, 0, R.id.tv_hiddenTitle));
        assertEquals("电气线路老化", cell(lv, 3, R.id.tv_hiddenTitle));

        SearchView sv = sta.findViewById(R.id.sv_item);
        sv.setQuery("消防", true);
        waitFor("search", () -> lv.getCount() == 1);
        assertEquals("消防通道堵塞", cell(lv, 0, R.id.tv_hiddenTitle));
        // Clearing the query without submitting it still brings the list back to all four rows.
        sv.setQuery("", false);
        waitFor("cleared search", () -> lv.getCount() == 4);

        sta.findViewById(R.id.tv_rw).performClick();
        relayout(lv); // the tab empties the list before the reply comes
        waitFor("monthly hazards", () -> lv.getCount() == 2);
        assertEquals("消防通道堵塞", cell(lv, 0, R.id.tv_hiddenTitle));
        assertEquals("电气线路老化", cell(lv, 1, R.id.tv_hiddenTitle));

        // 24 daily hazards: the first page holds 20, pulling up at its end adds the other 4
        for (int i = 0; i < 20; i++) addDailyHazard();
        click(sta, R.id.tv_yh);
        waitFor("first page", () -> lv.getCount() == 20);
        // Index 19 is the last row of the first 20-row page; the pull-up that follows must add
        // exactly four more rows.
        assertEquals("安全标识缺失", cell(lv, 19, R.id.tv_hiddenTitle));
        pullUpAtEnd(sta);
        waitFor("second page", () -> lv.getCount() == 24);
        assertEquals("电气线路老化", cell(lv, 23, R.id.tv_hiddenTitle));
    }

    /** lisi heads 102 (status 1) and reviews 105 (status 5), yet from the statistics both stay read-only. */
    @Test
    public void detailsAndResultsFromStatisticsHaveNoActions() {
        HyStaActivity sta = open("lisi");
        ListView lv = sta.findViewById(R.id.lv_item1);
        // Row 2 of the daily list is the hazard whose details are expected here.
        clickRow(lv, 2);
        MhdDetailsActivity detail = next(sta, MhdDetailsActivity.class);
        waitFor("detail", () -> text(detail.getWindow().getDecorView(), R.id.tv_hiddenTitle).equals("消防通道堵塞"));
        // All four of the detail's action buttons stay hidden when it is opened from the
        // statistics screen.
        for (int id : new int[]{R.id.bt_save, R.id.bt_ht, R.id.bt_zbm, R.id.bt_yqresults}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }

        click(sta, R.id.tv_rw);
        waitFor("monthly hazards", () -> lv.getCount() == 2);
        clickRow(lv, 1);
        MhdDetailsActivity done = next(sta, MhdDetailsActivity.class);
        // The results button appears only once the details have loaded, so the test waits for it
        // before clicking.
        waitFor("results button", () -> done.findViewById(R.id.bt_zgresults).getVisibility() == View.VISIBLE);
        click(done, R.id.bt_zgresults);
        MzgResultsActivity results = next(done, MzgResultsActivity.class);
        waitFor("mend info", () -> text(results.getWindow().getDecorView(), R.id.tv_mendUser).equals("王五"));
        // The results screen likewise hides all four of its pass, fail and confirm actions.
        for (int id : new int[]{R.id.bt_pass, R.id.bt_nopass, R.id.bt_qrpass, R.id.bt_qrht}) {
            assertEquals(View.GONE, results.findViewById(id).getVisibility());
        }
    }

    private HyStaActivity open(String user) {
        MainActivity main = login(user);
        click(main, R.id.tv_hysta);
        HyStaActivity sta = next(main, HyStaActivity.class);
        ListView lv = sta.findViewById(R.id.lv_item1);
        // Every test starts from this state of four daily hazards, so open waits for exactly that
        // count.
        waitFor("daily hazards", () -> lv.getCount() == 4);
        return sta;
    }
}
