package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class JHmanaActivity extends BaseActivity implements View.OnClickListener {


    /*声明上下文*/
    private JHmanaActivity mContext;
    /**
     * Server base URL from the "mHost" preference, with a built-in default when it is not set;
     * every request URL is built on it.
     */
    private String mHost;
    /**
     * Filled in intData from getIntent(); onClick later adds extras to it and passes it to the
     * next screen.
     */
    private Intent intent;

    private ImageView    iv_back;
    private TextView    tv_jllist1;
    private TextView     tv_jllist3;

    private TextView    tv_jllist2;
    private TextView     tv_jllist4;

    /**
     * Badge for the "jcqr" count; it is hidden when the server reports "0".
     */
    private TextView     tv_jcqrnum;
    /**
     * Badge for the "khqr" count, with the same hide-on-"0" rule.
     */
    private TextView     tv_khqrnum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jhmana);

        mContext = this;
        // Only views are wired here; mHost is read in intData, which still runs before onResume
        // fires the first request.
        intiView();
        intData();
    }

    private void intData() {
        intent = getIntent();
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
     }
    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_jllist1 = findViewById(R.id.tv_jllist1);
        tv_jllist1.setOnClickListener(this);
        tv_jllist2 = findViewById(R.id.tv_jllist2);
        tv_jllist2.setOnClickListener(this);
        tv_jllist3 = findViewById(R.id.tv_jllist3);
        tv_jllist3.setOnClickListener(this);
        tv_jllist4 = findViewById(R.id.tv_jllist4);
        tv_jllist4.setOnClickListener(this);

         tv_jcqrnum= findViewById(R.id.tv_jcqrnum);
        tv_khqrnum= findViewById(R.id.tv_khqrnum);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so the badges are current again after returning from a list
        // screen.
        GetTodoCount();
    }
    /**
     * 激励待办条数
     */
    private void GetTodoCount() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        final String url = mHost + "/hidden-perils/todo-count/get-to-do-count";
        // The auth token from preferences goes in the "Blade-Auth" header, or an empty string if
        // none is stored.
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("Getgettodocount", s);
                JSONObject json = JSONObject.parseObject(s);
                // Counts are nested: "data" is read as a string and parsed a second time.
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // Compared as text: "0" hides the badge, and any other value is shown as is,
                    // so "5" shows 5.
                    if (datajson.getString("jcqr").equals("0")) {
                        tv_jcqrnum.setVisibility(View.GONE);
                    } else {
                        tv_jcqrnum.setVisibility(View.VISIBLE);
                        tv_jcqrnum.setText(datajson.getString("jcqr"));
                    }
                    if (datajson.getString("khqr").equals("0")) {
                        tv_khqrnum.setVisibility(View.GONE);
                    } else {
                        tv_khqrnum.setVisibility(View.VISIBLE);
                        tv_khqrnum.setText(datajson.getString("khqr"));
                    }

                } else {
                    // When "success" is false, only the server's numeric "code" is shown.
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Transport or HTTP failure shows the library's message; the badges keep their
                // previous state.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_jllist1:
            case R.id.tv_jllist2:
                // tv_jllist1 sends jhType "1" and tv_jllist2 sends "2" to JHlistActivity.
                intent.putExtra("jhType", (view.getId() == R.id.tv_jllist1) ? "1" : "2");
                intent.setClass(mContext, JHlistActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_jllist3:
            case R.id.tv_jllist4:
                intent.putExtra("jhType", (view.getId() == R.id.tv_jllist3) ? "1" : "2");
                intent.putExtra("todoObj", (view.getId() == R.id.tv_jllist3) ? "3" : "4");
                intent.setClass(mContext, JHqrlistActivity.class);
                startActivity(intent);
                break;
       }
    }

}
