/*
 * Drives the mender's side of a hazard: submitting the mend with an amount, plan, remark and
 * photo, and applying to delay the deadline, which needs three approvers, a date and a reason.
 * Both tests open hazard 103 through HazardJobBase's open helper, meet the form's required-field
 * toasts in order, and then read the stored record back to check its status, fields and
 * attachments.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.MzgActivity;
import com.gallarix.hxkh.Activity.MzgApplyActivity;
import com.gallarix.hxkh.Activity.MzgDetailsActivity;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class RectifyJobTest extends HazardJobBase {

    @Test
    public void menderSubmitsTheMendWithPhoto() throws Exception {
        MzgDetailsActivity d = open("wangwu", R.id.tv_mzg, MzgActivity.class, "103", MzgDetailsActivity.class);
        // The plan set by the head shows read-only on the mender's screen.
        assertEquals("现场设置警示标识，专人看护", text(d.getWindow().getDecorView(), R.id.tv_prePlan));
        click(d, R.id.bt_save);
        waitForToast("金额不能为空");
        EditText amount = d.findViewById(R.id.et_mendAmount);
        // Characters are appended one at a time, as typing would; the field keeps two decimals, so
        // 12.345 ends as 12.34.
        for (char c : "12.345".toCharArray()) amount.append(String.valueOf(c));
        assertEquals("12.34", amount.getText().toString());
        clickAgain(d, R.id.bt_save);
        waitForToast("整改方案不能为空");
        type(d, R.id.et_planDescribe, "佩戴安全帽并培训");
        type(d, R.id.et_mendRemark, "已复查");

        GridView grid = d.findViewById(R.id.gv_item2);
        // The first grid cell starts the picture selector, and its result is fed back by hand with
        // a real 4x4 PNG; the grid then counts 2, the photo plus the starting cell.
        grid.performItemClick(null, 0, 0);
        Intent req = shadowOf(d).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), req.getComponent().getClassName());
        File png = new File(d.getCacheDir(), "mend.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(d).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("picture_result",
                new PictureBean(png.getPath(), Uri.fromFile(png), false)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());

        clickAgain(d, R.id.bt_save);
        waitForToast("提交成功");
        waitGone(d);
        JSONObject h = hazard("103");
        // A submitted mend sets status 5; the amount is compared within 0.001 because it is stored
        // as a double.
        assertEquals(5, (int) h.getInteger("hiddenStatus"));
        assertEquals(12.34, h.getDouble("mendAmount"), 0.001);
        assertEquals("佩戴安全帽并培训", h.getString("planDescribe"));
        assertEquals("已复查", h.getJSONObject("mendInfo").getString("mendRemark"));
        assertEquals(1, h.getJSONObject("mendInfo").getJSONArray("mendAttachList").size());
    }

    @Test
    public void menderAppliesForDelayNeedingEveryField() throws Exception {
        MzgDetailsActivity d = open("wangwu", R.id.tv_mzg, MzgActivity.class, "103", MzgDetailsActivity.class);
        // The delay button opens the apply screen on top of the details.
        click(d, R.id.bt_apply);
        MzgApplyActivity a = next(d, MzgApplyActivity.class);
        // An empty application is refused for each part in turn: safety department, safety leader,
        // unit leader, date, reason.
        click(a, R.id.bt_apply);
        waitForToast("请选择安全管理部门");
        click(a, R.id.tv_safetyDept);
        pick(a, "赵六");
        clickAgain(a, R.id.bt_apply);
        waitForToast("请选择安全领导");
        click(a, R.id.tv_safetyLead);
        pick(a, "孙七");
        clickAgain(a, R.id.bt_apply);
        waitForToast("请选择责任单位包保领导");
        click(a, R.id.tv_unitLead);
        pick(a, "周八");
        assertEquals("周八", text(a.getWindow().getDecorView(), R.id.tv_unitLead));
        clickAgain(a, R.id.bt_apply);
        waitForToast("请选择延期整改日期");
        click(a, R.id.tv_checkTime);
        String day = pickDate(20);
        clickAgain(a, R.id.bt_apply);
        waitForToast("请填写延期整改的原因");
        type(a, R.id.et_delayMendCause, "配件未到");
        clickAgain(a, R.id.bt_apply);
        waitForToast("申请成功");
        waitGone(a);

        JSONObject h = hazard("103");
        // The application sets status 3 and stores the chosen date and the reason on the hazard.
        assertEquals(3, (int) h.getInteger("hiddenStatus"));
        assertEquals(day, h.getString("delayMendTime"));
        assertEquals("配件未到", h.getString("delayMendCause"));
        // The apply list returns the approvers in the order they were chosen.
        JSONArray approvers = JSONArray.parseArray(data("/hidden-perils/get-apply-list?id=103", null));
        assertEquals("赵六", approvers.getJSONObject(0).getString("affirmUserName"));
        assertEquals("孙七", approvers.getJSONObject(1).getString("affirmUserName"));
        assertEquals("周八", approvers.getJSONObject(2).getString("affirmUserName"));
    }
}
