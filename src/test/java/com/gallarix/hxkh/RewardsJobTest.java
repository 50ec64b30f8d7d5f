/*
 * Drives the rewards and assessment screens end to end under Robolectric, using the login, click,
 * next, waitFor, text and waitForToast helpers inherited from JobTestBase. Each test logs in, taps
 * into JHmanaActivity, opens a list activity from one of its entries, finds rows by their
 * tv_jhName text and opens JHDetailsActivity from them. Approve is bt_ok. Reject is bt_ht followed
 * by confirmDialog. Results are checked through badges, status icons, toasts and whether the
 * details screen finishes.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.gallarix.hxkh.Activity.JHDetailsActivity;
import com.gallarix.hxkh.Activity.JHlistActivity;
import com.gallarix.hxkh.Activity.JHmanaActivity;
import com.gallarix.hxkh.Activity.JHqrlistActivity;
import com.gallarix.hxkh.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: rewards (jhType 1) and assessments (jhType 2): badges, lists, details, approve, reject. */
public class RewardsJobTest extends JobTestBase {

    /**
     * Each call logs in again, so a test can switch to another user partway through and get a
     * fresh JHmanaActivity for that user.
     */
    private JHmanaActivity mana(String user) {
        MainActivity main = login(user);
        click(main, R.id.tv_jhmana);
        return next(main, JHmanaActivity.class);
    }

    /** Opens one of JHmana's lists and waits for its rows. */
    private static ListView list(JHmanaActivity mana, int entry, Class<? extends Activity> type, int rows) {
        click(mana, entry);
        ListView lv = next(mana, type).findViewById(R.id.lv_item1);
        // The wait ends only when the count is exactly rows, so a list that loads more rows than
        // expected does not satisfy it early.
        waitFor(rows + " rows", () -> lv.getCount() == rows);
        return lv;
    }

    /**
     * Builds each row's view through the adapter with no convertView and compares its tv_jhName
     * text. The first match wins, so a duplicate name gives the lower index. If no row matches,
     * AssertionError is thrown with the name.
     */
    private static int index(ListView lv, String name) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (text(lv.getAdapter().getView(i, null, lv), R.id.tv_jhName).equals(name)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Every call inflates a new view for the row rather than returning the one on screen, so
     * callers call it again after the data changes instead of keeping an old view.
     */
    private static View row(ListView lv, String name) {
        return lv.getAdapter().getView(index(lv, name), null, lv);
    }

    /** Taps a row and returns the details screen once loaded. */
    private static JHDetailsActivity details(ListView lv, String name) {
        int i = index(lv, name);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        // The details activity is looked for as started by the list screen, which owns the
        // ListView's context.
        JHDetailsActivity d = next((Activity) lv.getContext(), JHDetailsActivity.class);
        // Loading counts as done only when the title equals the tapped row's name, which ties the
        // screen to that row.
        waitFor("details", () -> text(d, R.id.tv_title).equals(name));
        return d;
    }

    /** Submits a status in the list's search box and waits for the matching rows. */
    private static void search(ListView lv, String status, int rows) {
        ((SearchView) ((Activity) lv.getContext()).findViewById(R.id.sv_item)).setQuery(status, true);
        // setQuery with submit true fires the query submission; rows is the count expected once
        // the filter has been applied.
        waitFor("status " + status, () -> lv.getCount() == rows);
    }

    /**
     * Takes the most recently shown dialog, so it must be called straight after the action that
     * opens one; otherwise an older dialog would be checked and confirmed.
     */
    private static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否驳回申请", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the resource id that Robolectric recorded for the status drawable, which lets the
     * tests compare it with R.mipmap ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_Status)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Two approvers in turn: the first sees both badges at 1, approves from the details screen,
     * and the next login sees the badge at 2 with its own name as the to-do user.
     */
    @Test
    public void firstApproverApprovesAndTheSecondThenSeesIt() {
        JHmanaActivity mana = mana("zhaoliu");
        // The badges are filled in after a load, so the test waits for one to become visible
        // before reading either count.
        waitFor("badges", () -> mana.findViewById(R.id.tv_khqrnum).getVisibility() == View.VISIBLE);
        assertEquals("1", text(mana, R.id.tv_jcqrnum));
        assertEquals("1", text(mana, R.id.tv_khqrnum));

        ListView lv = list(mana, R.id.tv_jllist3, JHqrlistActivity.class, 2);
        // Of the two rows, only the first shows its bt_ht button.
        assertEquals(View.VISIBLE, row(lv, "一季度隐患排查奖励").findViewById(R.id.bt_ht).getVisibility());
        assertEquals(View.GONE, row(lv, "安全生产月先进个人奖励").findViewById(R.id.bt_ht).getVisibility());
        JHDetailsActivity d = details(lv, "一季度隐患排查奖励");
        ListView people = d.findViewById(R.id.lv_item);
        View first = people.getAdapter().getView(0, null, people);
        // Joins three cells of the first person row with spaces so that one assertion covers them
        // all.
        assertEquals("张三 生产部 300元", text(first, R.id.tv_item1) + " " + text(first, R.id.tv_item2) + " " + text(first, R.id.tv_item3));
        assertEquals("王五", text(people.getAdapter().getView(1, null, people), R.id.tv_item1));
        assertEquals("500.0元", text(d, R.id.tv_total));
        assertEquals("安环部经理\n赵六(未确认)\n", text(d, R.id.tv_item1));
        assertEquals("总经理\n周八(未确认)\n", text(d, R.id.tv_item3));

        click(d, R.id.bt_ok);
        waitForToast("提交成功");
        // An approval both shows the toast and finishes the details screen.
        assertTrue(d.isFinishing());

        JHmanaActivity next = mana("sunqi");
        // Waits for the value to become 2 rather than for visibility, because the new screen may
        // still show an earlier value while it loads.
        waitFor("badge", () -> "2".equals(text(next, R.id.tv_jcqrnum)));
        ListView lv2 = list(next, R.id.tv_jllist3, JHqrlistActivity.class, 2);
        assertEquals("待办人:孙七", text(row(lv2, "一季度隐患排查奖励"), R.id.tv_todoUserName));
        JHDetailsActivity d2 = details(lv2, "一季度隐患排查奖励");
        // After approval, the first approver's line reads as confirmed, and the next line starts
        // with the digit 2.
        assertTrue(text(d2, R.id.tv_item1).startsWith("安环部经理\n赵六(已确认)\n2"));
        assertEquals(View.VISIBLE, d2.findViewById(R.id.bt_ok).getVisibility());
    }

    @Test
    public void thirdApproverClosesItAndApplyListsSearchByStatus() {
        // The second and third approvers each approve the other reward; each of them has only that
        // one row to handle.
        for (String user : new String[]{"sunqi", "zhouba"}) {
            JHDetailsActivity d = details(list(mana(user), R.id.tv_jllist3, JHqrlistActivity.class, 1), "安全生产月先进个人奖励");
            click(d, R.id.bt_ok);
            waitFor("approved", d::isFinishing);
        }
        JHmanaActivity mana = mana("zhouba");
        ListView rewards = list(mana, R.id.tv_jllist1, JHlistActivity.class, 2);
        // Each status maps to its own mipmap: the reward approved by all three shows
        // ic_jh_status2, while the other still shows ic_jh_status1.
        assertEquals(R.mipmap.ic_jh_status2, icon(row(rewards, "安全生产月先进个人奖励")));
        assertEquals(R.mipmap.ic_jh_status1, icon(row(rewards, "一季度隐患排查奖励")));
        search(rewards, "2", 1);
        JHDetailsActivity d = details(rewards, "安全生产月先进个人奖励");
        assertTrue(text(d, R.id.tv_item3).startsWith("总经理\n周八(已确认)\n2"));
        // Once closed, the details screen hides both approve and reject.
        assertEquals(View.GONE, d.findViewById(R.id.bt_ok).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.bt_ht).getVisibility());

        ListView assessments = list(mana, R.id.tv_jllist2, JHlistActivity.class, 2);
        // tv_jllist1 and tv_jllist2 both open JHlistActivity, so the title is what tells the
        // assessment list apart from the reward list.
        assertEquals("考核列表", text((Activity) assessments.getContext(), R.id.tv_title));
        search(assessments, "1", 1);
        assertEquals("隐患整改超期考核", text(assessments.getAdapter().getView(0, null, assessments), R.id.tv_jhName));
    }

    @Test
    public void rejectFromTheListOrTheDetailsAfterItsDialog() {
        JHmanaActivity mana = mana("zhaoliu");
        ListView lv = list(mana, R.id.tv_jllist4, JHqrlistActivity.class, 2);
        // Rejecting from a list row uses that row's own bt_ht and the same confirmation dialog as
        // the details screen.
        row(lv, "隐患整改超期考核").findViewById(R.id.bt_ht).performClick();
        confirmDialog();
        // The row is rebuilt on each poll, because row() inflates a new view that reflects the
        // updated data.
        waitFor("rejected row", () -> icon(row(lv, "隐患整改超期考核")) == R.mipmap.ic_jh_status3);
        assertEquals(View.GONE, row(lv, "隐患整改超期考核").findViewById(R.id.bt_ht).getVisibility());

        // The same JHmanaActivity is reused to open another list after the first one.
        JHDetailsActivity d = details(list(mana, R.id.tv_jllist3, JHqrlistActivity.class, 2), "一季度隐患排查奖励");
        click(d, R.id.bt_ht);
        confirmDialog();
        waitForToast("提交成功");
        assertTrue(d.isFinishing());

        ListView rewards = list(mana, R.id.tv_jllist1, JHlistActivity.class, 2);
        // Searching with status 3 leaves only the rejected reward.
        search(rewards, "3", 1);
        assertEquals(R.mipmap.ic_jh_status3, icon(row(rewards, "一季度隐患排查奖励")));
    }

    /** A details screen left open after its to-do was handled: approving and rejecting are refused. */
    @Test
    public void staleDetailsRefuseApproveAndReject() {
        ListView lv = list(mana("zhaoliu"), R.id.tv_jllist3, JHqrlistActivity.class, 2);
        JHDetailsActivity d = details(lv, "一季度隐患排查奖励");
        // A second details screen is built from the same intent, so it keeps the state loaded
        // before the first screen approves.
        JHDetailsActivity stale = Robolectric.buildActivity(JHDetailsActivity.class, d.getIntent()).setup().get();
        click(d, R.id.bt_ok);
        waitForToast("提交成功");
        click(stale, R.id.bt_ok);
        waitForToast("当前已确认,请勿重复操作");
        click(stale, R.id.bt_ht);
        confirmDialog();
        waitForToast("计划日期未到，不可记录！");
        // Both refusals leave the stale screen open.
        assertFalse(stale.isFinishing());
    }
}
