/*
 * Drives the department head's side of a hazard under Robolectric. Each test opens a hazard
 * through the HazardJobBase helpers, works its details form as a user would, and then reads the
 * record back with hazard(id) to check what was stored. The form refuses each save with its own
 * toast, one missing or invalid field at a time and in a fixed order, so the tests fill fields one
 * by one between saves. Later saves on the same screen go through clickAgain instead of click.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.MhdActivity;
import com.gallarix.hxkh.Activity.MhdDetailsActivity;
import com.gallarix.hxkh.Activity.PhotoViewActivity;

import org.junit.Test;

public class MyHazardsJobTest extends HazardJobBase {

    @Test
    public void headAssignsMenderDeadlineAndPlan() throws Exception {
        // Reaches the details of hazard 102 through the main screen's hazard entry and the list
        // screen, logged in as the head account.
        MhdDetailsActivity d = open("lisi", R.id.tv_mhd, MhdActivity.class, "102", MhdDetailsActivity.class);
        View root = d.getWindow().getDecorView();
        assertEquals("消防通道堵塞", text(root, R.id.tv_hiddenTitle));
        assertEquals("张三", text(root, R.id.tv_finderId));
        GridView photos = d.findViewById(R.id.gv_item);
        // The single photo starts the photo viewer with a URL under the server's files path, not a
        // local file.
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        Intent photo = shadowOf(d).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("image").startsWith(host + "/files/"));

        // An empty form is refused on the plan first, so the plan check comes before the mender
        // check.
        click(d, R.id.bt_save);
        waitForToast("预案不能为空");
        type(d, R.id.et_prePlan, "设置围栏，清理物料");
        clickAgain(d, R.id.bt_save);
        waitForToast("整改负责人未选择");
        click(d, R.id.rl_mendUser);
        pick(d, "王五");
        assertEquals("王五", text(root, R.id.tv_mendUser));
        // The date row already shows a date; pickDate(0) is refused with the too-early toast and
        // must leave that text unchanged.
        String today = text(root, R.id.tv_mendDate);
        click(d, R.id.rl_mendDate);
        pickDate(0);
        waitForToast("整改期限不能小于当前日期");
        assertEquals(today, text(root, R.id.tv_mendDate));
        click(d, R.id.rl_mendDate);
        // pickDate returns the text it chose, so the stored deadline can later be compared with
        // exactly that string.
        String later = pickDate(10);
        assertEquals(later, text(root, R.id.tv_mendDate));
        clickAgain(d, R.id.bt_save);
        waitForToast("提交成功");
        // The server record is read only after the details screen has closed on success.
        waitGone(d);

        JSONObject h = hazard("102");
        assertEquals(2, (int) h.getInteger("hiddenStatus"));
        assertEquals("王五", h.getString("mendUserName"));
        assertEquals(later, h.getString("mendDate"));
        assertEquals("设置围栏，清理物料", h.getString("prePlan"));
    }

    @Test
    public void instructionTypeNeedsPrimaryCauseAndDescription() throws Exception {
        MainActivity main = login("lisi");
        // Creates a fresh hazard through the API with hazardType 4, the type that makes section
        // lay_1 visible and adds two required fields.
        String id = data("/hidden-perils/add", JSONObject.parseObject(
                "{hiddenTitle:'3',hazardLevel:'1',hazardType:'4',responsiblePerson:'2',hiddenDescribe:'指令'}"));
        click(main, R.id.tv_mhd);
        MhdDetailsActivity d = openRow(next(main, MhdActivity.class), id, MhdDetailsActivity.class);
        assertEquals(View.VISIBLE, d.findViewById(R.id.lay_1).getVisibility());
        type(d, R.id.et_prePlan, "停机检修");
        click(d, R.id.rl_mendUser);
        pick(d, "王五");
        // The mender is set but the date is not, so the missing-deadline toast comes before any
        // check that only type 4 adds.
        click(d, R.id.bt_save);
        waitForToast("整改期限未选择");
        click(d, R.id.rl_mendDate);
        pickDate(3);
        clickAgain(d, R.id.bt_save);
        // The type-4 fields are then checked in order: primary cause first, then its description.
        waitForToast("指令开单项类型，必填：主要原因");
        type(d, R.id.et_primaryCause, "巡检不到位");
        clickAgain(d, R.id.bt_save);
        waitForToast("指令开单项类型，必填：主要责任人描述");
        type(d, R.id.et_primaryDescribe, "班组长未督促");
        clickAgain(d, R.id.bt_save);
        waitForToast("提交成功");
        JSONObject h = hazard(id);
        assertEquals(2, (int) h.getInteger("hiddenStatus"));
        assertEquals("巡检不到位", h.getString("primaryCause"));
        assertEquals("班组长未督促", h.getString("primaryDescribe"));
    }

    @Test
    public void headRollsBackWithReason() throws Exception {
        MhdDetailsActivity d = open("lisi", R.id.tv_mhd, MhdActivity.class, "102", MhdDetailsActivity.class);
        click(d, R.id.bt_ht);
        AlertDialog dlg = dialog();
        ((EditText) ((ViewGroup) dlg.findViewById(R.id.custom)).getChildAt(0)).setText("不属于本部门");
        confirm();
        waitForToast("提交成功");
        waitGone(d);
        JSONObject h = hazard("102");
        // After rollback the status goes back to 0 and the reason is stored with the record.
        assertEquals(0, (int) h.getInteger("hiddenStatus"));
        assertEquals("不属于本部门", h.getString("rollbackReason"));
    }

    @Test
    public void headForwardsToAnotherHeadWhoFallsItBack() throws Exception {
        MhdDetailsActivity d = open("lisi", R.id.tv_mhd, MhdActivity.class, "102", MhdDetailsActivity.class);
        click(d, R.id.bt_zbm);
        confirm();
        // Forwarding asks for confirmation and then opens the person picker limited to heads, as
        // the isdepthead extra on the queued start shows; peek leaves that start queued for pick.
        assertTrue(shadowOf(d).peekNextStartedActivity().getBooleanExtra("isdepthead", false));
        pick(d, "赵六");
        waitForToast("提交成功");
        waitGone(d);
        JSONObject h = hazard("102");
        assertEquals("赵六", h.getString("responsiblePersonName"));
        // The forward fills tempId and sets reportStatus to 1; the second head's rollback later
        // clears tempId.
        assertEquals("2", h.getString("tempId"));
        assertEquals(1, (int) h.getInteger("reportStatus"));

        MainActivity main = login("zhaoliu");
        click(main, R.id.tv_mhd);
        MhdActivity list = next(main, MhdActivity.class);
        ListView lv = list.findViewById(R.id.lv_item1);
        // The second head's list holds only this hazard, and its row names the original head from
        // the forward fields.
        waitFor("rows", () -> lv.getAdapter().getCount() == 1);
        assertEquals("原部门负责人:李四", text(lv.getAdapter().getView(0, null, lv), R.id.tv_tempName));
        d = openRow(list, "102", MhdDetailsActivity.class);
        // A hazard that has already been forwarded hides the forward button, and the second head's
        // rollback closes the screen without asking for a reason.
        assertEquals(View.GONE, d.findViewById(R.id.bt_zbm).getVisibility());
        click(d, R.id.bt_ht);
        waitGone(d);
        h = hazard("102");
        assertEquals("李四", h.getString("responsiblePersonName"));
        assertNull(h.getString("tempId"));
        // The rollback restores the original responsible person, clears tempId and sets
        // reportStatus to 3.
        assertEquals(3, (int) h.getInteger("reportStatus"));
    }

    @Test
    public void headSeesTheDelayApplication() throws Exception {
        MhdDetailsActivity d = open("lisi", R.id.tv_mhd, MhdActivity.class, "104", MhdDetailsActivity.class);
        // Hazard 104 carries a delay application; its results dialog labels the three approvers,
        // the reason and the stored delay time, and hides the positive button, so the head can
        // only view it.
        click(d, R.id.bt_yqresults);
        AlertDialog dlg = dialog();
        assertEquals("安全管理部门:赵六", text(dlg.getWindow().getDecorView(), R.id.tv_todoUserName));
        assertEquals("安全领导:孙七", text(dlg.getWindow().getDecorView(), R.id.tv_safeboss));
        assertEquals("责任单位包保领导:周八", text(dlg.getWindow().getDecorView(), R.id.tv_3));
        assertEquals("延期原因：备件未到货", text(dlg.getWindow().getDecorView(), R.id.tv_delayMendCause));
        assertEquals(hazard("104").getString("delayMendTime"), text(dlg.getWindow().getDecorView(), R.id.tv_delayMendTime));
        assertEquals(View.GONE, dlg.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
