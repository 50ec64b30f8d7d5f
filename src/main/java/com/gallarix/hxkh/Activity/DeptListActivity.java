/*
 * Shows a pickable list of people fetched from the server and hands the tapped person back to the
 * calling screen. On creation it reads the host saved in settings and the isdepthead extra.
 * GetUserList then sends one GET carrying the saved Blade-Auth token and that flag. On success the
 * response's data array replaces listuser, and listname is rebuilt from it in the same order. The
 * adapter draws listname, while onItemClick reads listuser by row position, so the two lists must
 * always stay index-aligned.
 */
package com.gallarix.hxkh.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;

import java.util.ArrayList;

/**
 * Picks a person: everyone, or only department heads with extra "isdepthead" true. A tap returns
 * RESULT_OK with userId, realName, deptId and deptName.
 */
public class DeptListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DeptListActivity mContext;
    private ListView lv_dept;
    private ArrayAdapter<String> adapter;
    /**
     * Row texts shown by the adapter; entry i is built from listuser entry i.
     */
    private ArrayList<String> listname = new ArrayList<>();
    /**
     * Raw user objects from the last successful response; onItemClick looks up the tapped row here
     * by position.
     */
    private JSONArray listuser = new JSONArray();
    private String mHost;
    private boolean isdepthead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_list);
        mContext = this;
        intiView();
        intData();
    }

    private void intiView() {
        lv_dept = findViewById(R.id.lv_dept);
        // The adapter wraps listname itself, so clearing and refilling that list and then calling
        // notifyDataSetChanged updates the screen without building a new adapter.
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, listname);
        lv_dept.setAdapter(adapter);
        lv_dept.setOnItemClickListener(this);
    }

    private void intData() {
        // The host saved at login is used; the built-in default only applies when nothing has been
        // saved yet.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        // Missing extra means false, so the request then asks for the unfiltered list.
        isdepthead = getIntent().getBooleanExtra("isdepthead", false);
        GetUserList();
    }

    //获取人员列表
    private void GetUserList() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/blade-user/user-list";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // The flag goes out as the text "true" or "false".
        params.addFormDataPart("isDeptHead", String.valueOf(isdepthead));
        Log.e("GetUserList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("GetUserList", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    // listuser is replaced wholesale before listname is rebuilt, so both lists end
                    // with the same length and order.
                    listuser = JSONObject.parseArray(json.getString("data"));
                    listname.clear();
                    for (int i = 0; i < listuser.size(); i++) {
                        JSONObject item = listuser.getJSONObject(i);
                        // Real name and department name are joined by two spaces, e.g. realName
                        // "A" and deptName "Office" show as "A  Office".
                        listname.add(item.getString("realName") + "  " + item.getString("deptName"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On an unsuccessful reply only the numeric code is shown, and the list keeps
                    // its previous rows.
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position i indexes listuser directly, which holds because listname was built
        // from it in order.
        JSONObject item = listuser.getJSONObject(i);
        Intent data = new Intent();
        data.putExtra("userId", item.getString("id"));
        data.putExtra("realName", item.getString("realName"));
        data.putExtra("deptId", item.getString("deptId"));
        data.putExtra("deptName", item.getString("deptName"));
        // The result is set before finish so the caller receives these four extras in its activity
        // result.
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
