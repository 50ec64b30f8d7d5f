/*
 * Tests confirmation of hazard 104's delay application. confirmDelay() opens 104 from a to-do
 * list, presses the delay button and accepts the dialog it opens. One test has the leader confirm
 * once, checks the stored statuses and then sees a second try refused; the other has three users
 * confirm in turn and then checks, as the rectifier, that the new date and hazard fields took
 * effect.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.MhdDetailsActivity;
import com.gallarix.hxkh.Activity.MqrActivity;
import com.gallarix.hxkh.Activity.MzgActivity;
import com.gallarix.hxkh.Activity.MzgDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class ConfirmJobTest extends HazardJobBase {

    /** Opens 104's delay application from the list and presses 延期确定. */
    static void confirmDelay(MqrActivity list) {
        MhdDetailsActivity d = openRow(list, "104", MhdDetailsActivity.class);
        // Clears the dialog record so the wait below only sees a dialog opened by this click.
        ShadowDialog.reset();
        click(d, R.id.bt_yqresults);
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        confirm();
    }

    @Test
    public void leaderConfirmsTheDelayOnce() throws Exception {
        MainActivity main = login("zhaoliu");
        click(main, R.id.tv_mqr);
        MqrActivity list = next(main, MqrActivity.class);
        ListView lv = list.findViewById(R.id.lv_item1);
        // Two to-dos are listed; the delay confirmation is row 1.
        waitFor("to-dos", () -> lv.getAdapter().getCount() == 2);
        assertEquals("延期确认", text(lv.getAdapter().getView(1, null, lv), R.id.tv_todoObj));
        assertEquals("待确认", text(lv.getAdapter().getView(1, null, lv), R.id.tv_todoStatus));
        confirmDelay(list);
        waitForToast("提交成功");
        JSONArray done = JSONArray.parseArray(data("/hidden-perils/get-apply-list?id=104", null));
        // Entries are read in the order get-apply-list returns them.
        assertEquals(2, (int) done.getJSONObject(0).getInteger("affirmStatus"));
        assertEquals(1, (int) done.getJSONObject(1).getInteger("affirmStatus"));

        confirmDelay(list);
        // Confirming the same application again must be refused.
        waitForToast("当前已确认,请勿重复操作");
    }

    @Test
    public void delayTakesEffectOnceAllThreeConfirm() throws Exception {
        String day = LocalDate.now().plusDays(30).toString(); // the seeded application's date
        // Each pass logs in afresh as the next user, and the leader confirms last.
        for (String user : new String[]{"sunqi", "zhouba", "zhaoliu"}) {
            MainActivity main = login(user);
            click(main, R.id.tv_mqr);
            confirmDelay(next(main, MqrActivity.class));
            waitForToast("提交成功");
            // Clears the toast record so the next user's wait cannot match this user's toast.
            ShadowToast.reset();
        }
        MzgDetailsActivity d = open("wangwu", R.id.tv_mzg, MzgActivity.class, "104", MzgDetailsActivity.class);
        assertEquals(day, text(d.getWindow().getDecorView(), R.id.tv_mendDate));
        assertEquals(2, (int) hazard("104").getInteger("hiddenStatus"));
        assertEquals(0, (int) hazard("104").getInteger("postpone"));
    }
}
