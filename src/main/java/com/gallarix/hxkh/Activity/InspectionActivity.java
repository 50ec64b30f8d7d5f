/*
 * Home screen of the inspection section: it shows two pending counts as badges and opens three
 * sub-screens. getTodoCount fetches the counts with the stored auth token and runs on creation and
 * again on every resume, so the badges update after returning from a sub-screen. Each entry click
 * writes its extras into the launching Intent and reuses it to start the target activity.
 */
package com.gallarix.hxkh.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;

/**
 * 巡检首页
 */

public class InspectionActivity extends BaseActivity {

    /**
     * The activity itself, used as Context inside anonymous listeners and HTTP callbacks.
     */
    private InspectionActivity mContext;

    private TextView tvDjcjhqrNum;
    private TextView tvJcbqrNum;
    /**
     * Launching Intent, assigned in intData; the listeners set in initView read it, which works
     * because clicks only arrive after onCreate has finished.
     */
    private Intent intent;
    private String mHost;

    /**
     * Activity跳转
     *
     * @param activity 当前Activity
     */
    public static void startActivity(Activity activity) {
        // Starts this screen with no extras.
        Intent intent = new Intent(activity, InspectionActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        mContext = this;
        initView();
        intData();
        // Because onResume follows onCreate, the counts are requested twice when the screen first
        // opens.
        getTodoCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTodoCount();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });//返回按钮
        tvDjcjhqrNum = findViewById(R.id.tv_djcjhqr_num);
        tvJcbqrNum = findViewById(R.id.tv_jcbqr_num);
        View tv_main1=findViewById(R.id.tv_main1);
        View tv_main2=findViewById(R.id.tv_main2);
        View tv_main3=findViewById(R.id.tv_main3);
        tv_main1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the daily list with checkType "1"; extras put here stay on the shared
                // Intent for later taps.
                intent.putExtra("checkType","1");
                intent.setClass(mContext,DailyhdActivity.class);
                startActivity(intent);
            }
        });
        tv_main2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Mqr" is set to an empty string here and to "Mqr" by the third entry, because
                // all three entries reuse one Intent.
                intent.putExtra("checkType","2");
                intent.putExtra("Mqr","");
                intent.setClass(mContext,MonthlycheckActivity.class);
                startActivity(intent);
            }
        });
        tv_main3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells MqrActivity it was not opened from the statistics list.
                intent.putExtra("isHySta",false);
                intent.putExtra("Mqr","Mqr");
                intent.setClass(mContext,MqrActivity.class);
                startActivity(intent);
            }
        });
    }

    private void intData() {
            intent=getIntent();
            mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
    }

    private void getTodoCount() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/todo-count/get-to-do-count";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String json) {
                super.onSuccess(json);
                Log.e("Getgettodocount", json);
                JSONObject jobj = JSONObject.parseObject(json);
                if (jobj.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(jobj.getString("data"));
                    // A badge is hidden when its count is exactly "0" and otherwise shows the
                    // count text, for example "3".
                    if (datajson.getString("djcjhqr").equals("0")) {
                        tvDjcjhqrNum.setVisibility(View.GONE);
                    } else {
                        tvDjcjhqrNum.setVisibility(View.VISIBLE);
                        tvDjcjhqrNum.setText(datajson.getString("djcjhqr"));
                    }
                    if (datajson.getString("jcbqr").equals("0")) {
                        tvJcbqrNum.setVisibility(View.GONE);
                    } else {
                        tvJcbqrNum.setVisibility(View.VISIBLE);
                        tvJcbqrNum.setText(datajson.getString("jcbqr"));
                    }
                } else {
                    // When success is false, the badges keep their previous state and only the
                    // response code is toasted.
                    Toast.makeText(mContext, "" + jobj.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A failed request also leaves the badges unchanged.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
