package com.gallarix.hxkh.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.jhaffirmitemBean;
import com.gallarix.hxkh.Bean.jhulitemBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;

import java.util.ArrayList;

public class JHDetailsActivity extends BaseActivity implements View.OnClickListener {

    private JHDetailsActivity mContext;
    private Intent intent;
    private String mHost;
    private TextView tv_item1, tv_item2, tv_item3, tv_title, tv_total;
    private String id, jhType, todoStatus, todoId;
    private ImageView iv_back;
    private Button bt_ok, bt_ht;
    private ListView lv_item;
    private MyAdapter adapter;

    /**
     * Filled by Getjhdetail from the response's modelList; MyAdapter reads this list directly, so
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<jhulitemBean> listjhul = new ArrayList<jhulitemBean>();
    /**
     * Holds the affirmVOList entries, which intiaffirm reads by position 0, 1 and 2.
     */
    private ArrayList<jhaffirmitemBean> listjhaffirm = new ArrayList<jhaffirmitemBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jhdetails);
        mContext = this;
        // intData starts the network fetch before intiView runs; the request is asynchronous, so
        // its callback fires after onCreate returns and finds the views and adapter already bound.
        intData();
        intiView();
        switch (todoStatus) {
            case "1":
                bt_ok.setVisibility(View.VISIBLE);
                bt_ht.setVisibility(View.VISIBLE);
                break;
            case "2":
                bt_ok.setVisibility(View.GONE);
                bt_ht.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        if (jhType.equals("3")) {
            bt_ok.setVisibility(View.GONE);
            bt_ht.setVisibility(View.GONE);
        }
    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_total = findViewById(R.id.tv_total);
        tv_item1 = findViewById(R.id.tv_item1);
        tv_item2 = findViewById(R.id.tv_item2);
        tv_item3 = findViewById(R.id.tv_item3);
        bt_ok = findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);
        bt_ht = findViewById(R.id.bt_ht);
        bt_ht.setOnClickListener(this);
        lv_item = findViewById(R.id.lv_item);
        adapter = new MyAdapter();
        lv_item.setAdapter(adapter);
    }

    /**
     * getView reads listjhul by position, while getItem and getItemId return fixed placeholders.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listjhul.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            jhulitemBean item = listjhul.get(position);
            // A new row is inflated on every call; convertView is not reused.
            View layview = getLayoutInflater().inflate(R.layout.jhdetails_item, null);
            if (listjhul.size() != 0) {
                //名字
                TextView tv_item1 = layview.findViewById(R.id.tv_item1);
                tv_item1.setText(item.getJhUserName());
                //部门
                TextView tv_item2 = layview.findViewById(R.id.tv_item2);
                tv_item2.setText(item.getJhUserDeptName());
                //金额
                TextView tv_item3 = layview.findViewById(R.id.tv_item3);
                // The amount is shown as received with the yuan suffix, e.g. "200" becomes "200元".
                tv_item3.setText(item.getJhAmount() + "元");
                //原因
                TextView tv_item4 = layview.findViewById(R.id.tv_item4);
                tv_item4.setText(item.getJhCause());
                //考核依据
                TextView tv_item5 = layview.findViewById(R.id.tv_item5);
                // Only the first gist in the list is shown; with an empty list the view keeps
                // whatever text the row layout gives it.
                if (item.getJhGistList().size() != 0) {
                    String gistName = item.getJhGistList().get(0).getGistName();
                    tv_item5.setText("考核依据：" + gistName);
                }
                // Tapping the gist line opens showMsgDialog with that line's current text, prefix
                // included.
                tv_item5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMsgDialog(tv_item5.getText().toString());
                    }
                });
            }
            return layview;
        }
    }

    /**
     * A message-only dialog whose single close button has an empty handler; the builder's button
     * dismisses the dialog on tap by default.
     */
    private void showMsgDialog(String msg) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setMessage(msg);
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.show();
    }

    private void intData() {
        intent = getIntent();
        // The server base URL comes from shared preferences, falling back to a built-in default
        // when none is stored.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        id = intent.getStringExtra("id");
        jhType = intent.getStringExtra("jhType");
        todoStatus = intent.getStringExtra("todoStatus");
        todoId = intent.getStringExtra("todoId");
        Getjhdetail();
    }

    /**
     * Fetches the record by id with the stored Blade-Auth token as a header, the same header every
     * request in this class sends.
     */
    private void Getjhdetail() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/hidden-jh/detail";
        params.addHeader("Blade-Auth",SPUtils.getString(mContext,"Blade-Auth",""));
        params.addFormDataPart("id", id);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("Getjhdetail", s);
                JSONObject json = JSONObject.parseObject(s);
                // Only a response with success true updates the screen; otherwise the numeric code
                // is shown in a toast and the earlier content stays.
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    tv_title.setText(datajson.getString("jhName"));
                    // Clearing before addAll makes each response replace the list rather than
                    // append to it.
                    listjhul.clear();
                    listjhul.addAll(JSONObject.parseArray(datajson.getString("modelList"), jhulitemBean.class));
                    adapter.notifyDataSetChanged();
                    // Sums each person's amount parsed as a double, e.g. amounts "100" and "50.5"
                    // give 150.5 and display "150.5元"; an empty modelList shows "0.0元", and a
                    // non-numeric amount makes Double.valueOf throw NumberFormatException.
                    Double d = 0.0;
                    for (int i = 0; i < listjhul.size(); i++) {
                        jhulitemBean item = listjhul.get(i);
                        d += Double.valueOf(item.getJhAmount());
                    }
                    tv_total.setText(d + "元");
                    listjhaffirm.clear();
                    listjhaffirm.addAll(JSONObject.parseArray(datajson.getString("affirmVOList"), jhaffirmitemBean.class));
                    // Affirm entries 0, 1 and 2 go to tv_item1, tv_item2 and tv_item3 in that
                    // order, so the response needs at least three affirm entries or get throws
                    // IndexOutOfBoundsException.
                    intiaffirm(0,"安环部经理",tv_item1);
                    intiaffirm(1,"分管安全副总",tv_item2);
                    intiaffirm(2,"总经理",tv_item3);
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            // Transport or HTTP failures show the library's message as a toast and leave the
            // screen unfilled.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("Getjhdetail", "errorCode:" + msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Writes one approval line from entry i: affirmStatus 2 counts as confirmed, shown in black
     * with its update time, while any other status is shown in red with a blank time line. For
     * example, status 2 with audit name "A", user "B" and time "T" gives "A\nB(已确认)\nT".
     */
    private void intiaffirm(int i, String text, TextView tv) {
        String sh="(未确认)";
        if (listjhaffirm.get(i).getAffirmStatus()==2){
            sh="(已确认)";
        }
        int color;
        if (listjhaffirm.get(i).getAffirmStatus() == 2) {
            color = Color.parseColor("#000000");
        } else {
            color = Color.parseColor("#ff0000");
        }
        tv.setTextColor(color);
        String updateTime = "";
        if (listjhaffirm.get(i).getAffirmStatus() == 2) {
            updateTime = listjhaffirm.get(i).getUpdateTime();
        }
        tv.setText(listjhaffirm.get(i).getAuditName() + "\n" + listjhaffirm.get(i).getAffirmUserName() +sh+ "\n" + updateTime);
    }

    /**
     * Dispatches clicks from the back icon and the two action buttons registered in intiView;
     * confirm acts at once while reject first asks through a dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_ok:
                yhqrpass();
                break;
            case R.id.bt_ht:
                showNormalDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button sends the rejection; the close button does nothing beyond
     * dismissing.
     */
    private void showNormalDialog() {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle("是否驳回申请");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BHJHqr();
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.show();
    }

    /**
     * Sends the rejection as a GET carrying the record id; on success the screen finishes.
     */
    private void BHJHqr() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/hidden-jh/rejected";
        params.addHeader("Blade-Auth",SPUtils.getString(mContext,"Blade-Auth",""));
        params.addFormDataPart("id", id);
        Log.e("BHJHqr", params.toString());
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("BHJHqr", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("errorCode", errorCode+"");
                // Only HTTP 400 produces a toast, a fixed message saying the planned date has not
                // arrived; other failure codes are only logged.
                if (errorCode==400){
                    Toast.makeText(mContext, "计划日期未到，不可记录！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void yhqrpass() {
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/todo-affirm";
        params.addHeader("Blade-Auth",SPUtils.getString(mContext,"Blade-Auth",""));
        ob.put("todoId", todoId);
        ob.put("signature", "");
        params.applicationJson(ob);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("yhqrpass", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            // Every failure, whatever its code, shows the same fixed message saying the item is
            // already confirmed.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave", msg);
                Toast.makeText(mContext, "当前已确认,请勿重复操作", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
