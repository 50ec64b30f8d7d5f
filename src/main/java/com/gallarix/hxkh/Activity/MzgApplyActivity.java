/*
 * Collects a delayed-mend request for one record and posts it as JSON to the server's delay-apply
 * endpoint. The screen is launched with the record id. Three pickers open DeptListActivity with
 * request codes 0, 1 and 2, and onActivityResult stores each returned realName/userId into the
 * matching pair of fields. A date dialog fills dateTime in yyyy-MM-dd form. delay_apply checks
 * that all three people, the date and the reason are present, then builds a DelayApplyBean, sends
 * it, and closes the screen once the server reports success.
 */
package com.gallarix.hxkh.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.DelayApplyBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.NetWorkUtils;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.OnFastClickListener;
import com.gallarix.hxkh.View.PickTimeDialog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MzgApplyActivity extends BaseActivity {

    private MzgApplyActivity mContext;
    private String mHost;
    private Intent intent;
    private boolean isNet;
    /**
     * Name and id pairs filled by onActivityResult; null means the person has not been chosen, and
     * delay_apply tests only the name of each pair.
     */
    private String sd_realName = null, sd_userId = null, sl_realName = null, sl_userId = null, ul_realName = null, ul_userId = null;
    /**
     * dateTime stays null until a date is picked; id is the record id read from the launching
     * intent.
     */
    private String dateTime = null, id;
    private EditText et_delayMendCause;
    private TextView tv_checkTime, tv_safetyDept, tv_safetyLead, tv_unitLead;
    private Button bt_apply;

    /**
     * Puts the record id under the "id" extra that intData reads back.
     */
    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, MzgApplyActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzg_apply);
        mContext = this;
        intiView();
        // The picker listeners use the intent field that intData sets; clicks can only arrive
        // after onCreate returns, so it is non-null by then.
        intData();
    }

    private void intiView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_apply = findViewById(R.id.bt_apply);
        bt_apply.setOnClickListener(new OnFastClickListener(mContext) {
            @Override
            protected void onSingleClick() {
                delay_apply();
            }
        });
        et_delayMendCause = findViewById(R.id.et_delayMendCause);
        tv_checkTime = findViewById(R.id.tv_checkTime);
        tv_checkTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oncheckTime();
            }
        });

        tv_safetyDept = findViewById(R.id.tv_safetyDept);
        tv_safetyLead = findViewById(R.id.tv_safetyLead);
        tv_unitLead = findViewById(R.id.tv_unitLead);

        tv_safetyDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent, so its "id" extra also reaches DeptListActivity
                // along with isdepthead false; request code 0 marks the safety department slot in
                // onActivityResult.
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        tv_safetyLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        tv_unitLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 2);
            }
        });


    }

    private void intData() {
        intent = getIntent();
        id = intent.getStringExtra("id");
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        isNet = NetWorkUtils.isNetworkConnected(mContext);
    }

    /*
     * 延期整改申请
     * */
    private void delay_apply() {
        // The checks run in the order department, safety lead, unit lead, date, reason; the first
        // missing value shows a toast and returns before any request is built.
        if (sd_realName == null) {
            Toast.makeText(mContext, "请选择安全管理部门", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sl_realName == null) {
            Toast.makeText(mContext, "请选择安全领导", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ul_realName == null) {
            Toast.makeText(mContext, "请选择责任单位包保领导", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dateTime == null) {
            Toast.makeText(mContext, "请选择延期整改日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only an empty reason is rejected; text made only of spaces passes.
        if (et_delayMendCause.getText().toString().isEmpty()) {
            Toast.makeText(mContext, "请填写延期整改的原因", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/delay-apply";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        DelayApplyBean item = new DelayApplyBean();
        DelayApplyBean.SafetyDeptBean sd = new DelayApplyBean.SafetyDeptBean();
        sd.setName(sd_realName);
        sd.setId(sd_userId);
        item.setSafetyDept(sd);

        DelayApplyBean.SafetyLeadBean sl = new DelayApplyBean.SafetyLeadBean();
        sl.setName(sl_realName);
        sl.setId(sl_userId);
        item.setSafetyLead(sl);

        DelayApplyBean.UnitLeadBean ul = new DelayApplyBean.UnitLeadBean();
        ul.setName(ul_realName);
        ul.setId(ul_userId);
        item.setUnitLead(ul);

        item.setId(id);
        item.setDelayMendCause(et_delayMendCause.getText().toString());
        item.setDelayMendTime(dateTime);

        // The bean is converted with fastjson and sent as the application/json body, including the
        // nested name/id objects for each person.
        JSONObject itemjson = (JSONObject) JSONObject.toJSON(item);
        params.applicationJson(itemjson);

        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            // Created in onStart and dismissed in onFinish, so onFinish relies on onStart having
            // run first.
            private ProgressDialog progressDialog;

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("正在加载中");
                progressDialog.show();
            }


            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                JSONObject json = JSONObject.parseObject(s);
                // On success the activity finishes and the user returns to the previous screen;
                // otherwise the server's numeric code is shown.
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "申请成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("delay_apply", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 获取当前日期
     */
    public static Date getNowDate() {
        // Formats the current time to whole seconds and parses it back, so the result is now with
        // milliseconds dropped: 10:15:30.789 becomes 10:15:30.000.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(dateString, pos);
    }

    private void oncheckTime() {
        PickTimeDialog timeDialog = new PickTimeDialog(mContext, 1);
        timeDialog.setTime(new Date());
        timeDialog.setTitle("整改期限");
        timeDialog.setOnTimeDialogClickListener(new PickTimeDialog.OnPickTimeDialogClickListener() {
            @Override
            public void onButtonClick(int button, Date date) {
                // Keeps only the calendar day of the picked Date and drops its time, and the same
                // string is what gets sent as delayMendTime.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                dateTime = df.format(date);
                tv_checkTime.setText(dateTime);
            }
        });

        timeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker closes without setting a result, and then nothing changes.
        // isNet is captured once in intData, so results are ignored whenever the device was
        // offline when the screen opened.
        if (data != null) {
            if (isNet) {
                // Request codes map to slots: 0 safety department, 1 safety lead, 2 unit lead,
                // matching the three click listeners.
                if (requestCode == 0) {
                    sd_realName = data.getStringExtra("realName");
                    sd_userId = data.getStringExtra("userId");
                    tv_safetyDept.setText(sd_realName);
                }
                if (requestCode == 1) {
                    sl_realName = data.getStringExtra("realName");
                    sl_userId = data.getStringExtra("userId");
                    tv_safetyLead.setText(sl_realName);
                }
                if (requestCode == 2) {
                    ul_realName = data.getStringExtra("realName");
                    ul_userId = data.getStringExtra("userId");
                    tv_unitLead.setText(ul_realName);
                }
            }
        }
    }
}
