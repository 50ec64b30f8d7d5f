package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MzgResultsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    /**
     * Holds this activity so the anonymous HTTP callbacks and the adapter can reach it for toasts,
     * image loading and starting activities.
     */
    private MzgResultsActivity mContext;
    private GridView gv_item2;
    private photoAdapter adapter;
    /**
     * Backing list for photoAdapter. Getmhddetail refills it in place with clear and addAll, so
     * the adapter keeps reading the same list object.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<uploadphotoBean>();
    private TextView tv_completeTime;
    private TextView tv_mendRemark;
    private TextView tv_mendUser;
    private Button bt_nopass;
    private Button bt_pass;
    private String mHost;
    private Intent intent;
    private String id;
    /**
     * The detail record's data object. Only a successful Getmhddetail sets it, and assignedhd
     * reads mendDate, mendAmount and planDescribe from it, so reassignment depends on the detail
     * having loaded first.
     */
    private com.alibaba.fastjson.JSONObject datajson;
    private Button bt_qrpass;
    private String todoId;
    /**
     * Chooses the confirm button's label in intData: 1, 2 and 3 each set their own text, and any
     * other value leaves the layout's label.
     */
    private int todoObj;
    /**
     * Checked in the detail callback: 2 hides both confirm buttons, and 1 keeps bt_qrpass visible
     * when hiddenStatus is 7.
     */
    private int todoStatus;
    /**
     * A non-empty value is what lets the detail callback show bt_qrpass and bt_qrht at all.
     */
    private String Mqr;
    /**
     * When true, every action button is hidden, both in onResume and in the detail callback.
     */
    private boolean isHySta;
    private Button bt_qrht;
    private String prePlan;
    private String mendUserid;
    /**
     * Empty intent returned with result code 1 after any successful submission, so the caller only
     * learns that something was submitted.
     */
    private Intent data = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzg_results);
        mContext = this;
        // Views must exist before intData runs, because intData labels bt_qrpass and the detail
        // callback writes into the text views and the adapter.
        intiView();
        intData();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so isHySta is already read from the launch intent here;
        // the detail callback, which arrives later, sets button visibility again.
        if (isHySta) {
            bt_nopass.setVisibility(View.GONE);
            bt_pass.setVisibility(View.GONE);
            bt_qrht.setVisibility(View.GONE);
            bt_qrpass.setVisibility(View.GONE);
        }
    }

    private void intData() {
        intent = getIntent();
        id = intent.getStringExtra("id");
        todoId = intent.getStringExtra("todoId");
        prePlan = intent.getStringExtra("prePlan");
        todoObj = intent.getIntExtra("todoObj", 0);
        todoStatus = intent.getIntExtra("todoStatus", 0);
        Mqr = intent.getStringExtra("Mqr");
        isHySta = intent.getBooleanExtra("isHySta", false);
        // Base URL for every request in this class, saved in preferences, with a fixed host used
        // when none is stored.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        switch (todoObj) {
            case 1:
                bt_qrpass.setText("延期确认");
                break;
            case 2:
                bt_qrpass.setText("完成确认");
                break;
            case 3:
                bt_qrpass.setText("奖惩确认");
                break;
        }
        // Only the detail request starts on open; the other requests wait for a button or a picker
        // result.
        Getmhddetail();
    }

    private void Getmhddetail() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/detail";
        // Token read from preferences each time; an empty string is sent when none is saved.
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", id);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("Getmhddetail", result);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                // On success the data field is parsed, and mendInfo inside it supplies the photo
                // list, completion time and remark. The mend user's name comes from the outer data
                // object.
                if (jsonObject.getBoolean("success")) {
                    datajson = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("data"));
                    com.alibaba.fastjson.JSONObject mendInfojson = com.alibaba.fastjson.JSONObject.parseObject(datajson.getString("mendInfo"));
                    listuploadphoto.clear();
                    listuploadphoto.addAll(com.alibaba.fastjson.JSONObject.parseArray(mendInfojson.getString("mendAttachList"), uploadphotoBean.class));
                    // Needed so the GridView re-reads getCount after the list was replaced.
                    adapter.notifyDataSetChanged();
                    tv_completeTime.setText(mendInfojson.getString("completeTime"));
                    tv_mendRemark.setText(mendInfojson.getString("mendRemark"));
                    tv_mendUser.setText(datajson.getString("mendUserName"));
                    // hiddenStatus 6 or 7 (or the read-only statistics view) hides pass/no-pass;
                    // any other value shows them. The field is unboxed, so it must be present.
                    if (isHySta || datajson.getInteger("hiddenStatus") == 6 || datajson.getInteger("hiddenStatus") == 7) {
                        bt_nopass.setVisibility(View.GONE);
                        bt_pass.setVisibility(View.GONE);
                    } else {
                        bt_nopass.setVisibility(View.VISIBLE);
                        bt_pass.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(Mqr)) {
                        bt_qrpass.setVisibility(View.VISIBLE);
                        if (bt_qrpass.getText().toString().equals("完成确认") || bt_qrpass.getText().toString().equals("确      认")) {
                            bt_qrht.setVisibility(View.VISIBLE);
                        } else {

                            bt_qrht.setVisibility(View.GONE);
                        }
                        if (datajson.getInteger("hiddenStatus") == 7) {
                            if (todoStatus == 1) {
                                bt_qrpass.setVisibility(View.VISIBLE);
                            } else {
                                bt_qrpass.setVisibility(View.GONE);
                            }

                        }
                        if (todoStatus == 2) {
                            bt_qrpass.setVisibility(View.GONE);
                            bt_qrht.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Failure bodies show only the server's numeric code as the toast text.
                    Toast.makeText(mContext, jsonObject.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Transport failures land here rather than in onSuccess; the views keep their
                // layout defaults.
                Log.e("Getmhddetail", "errorCode:" + msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        gv_item2 = findViewById(R.id.gv_item2);
        adapter = new photoAdapter();
        gv_item2.setAdapter(adapter);
        gv_item2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.putExtra("image", listuploadphoto.get(position).getLink());
                intent.putExtra("Picasso", true);
                intent.setClass(mContext, PhotoViewActivity.class);
                startActivity(intent);
            }
        });
        tv_completeTime = findViewById(R.id.tv_completeTime);
        tv_mendRemark = findViewById(R.id.tv_mendRemark);
        tv_mendUser = findViewById(R.id.tv_mendUser);
        bt_pass = findViewById(R.id.bt_pass);
        bt_pass.setOnClickListener(this);
        bt_nopass = findViewById(R.id.bt_nopass);
        bt_nopass.setOnClickListener(this);
        bt_qrpass = findViewById(R.id.bt_qrpass);
        bt_qrpass.setOnClickListener(this);
        bt_qrht = findViewById(R.id.bt_qrht);
        bt_qrht.setOnClickListener(this);
    }

    /**
     * Feeds the photo grid straight from listuploadphoto; getItem and getItemId return
     * placeholders because the click handler indexes the list directly.
     */
    class photoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listuploadphoto.size();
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
            uploadphotoBean uploadphotoBean = listuploadphoto.get(position);
            Log.e("uploadphotoBean", uploadphotoBean.getLink());
            // Inflates a new cell on every call instead of reusing convertView, and Glide loads
            // the link as a bitmap into it.
            View layview = getLayoutInflater().inflate(R.layout.gv_item1, null);
            ImageView iv_item = layview.findViewById(R.id.iv_item);
            Glide.with(mContext).load(uploadphotoBean.getLink()).asBitmap().into(iv_item);
            return layview;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_pass:
                yhpass();
                break;
            case R.id.bt_qrpass:
                yhqrpass();
                break;
            case R.id.bt_qrht:
                yhqrht();
                break;
            case R.id.bt_nopass:
                // pick a user to reassign the mend to; the result arrives in onActivityResult
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * Posts the record id as a form field to the fallback endpoint. On success it returns result
     * code 1 and finishes; otherwise the activity stays open.
     */
    private void yhqrht() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/yjzrld-fallback";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", id);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("yhqrpass", result);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {

                    Toast.makeText(mContext, jsonObject.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave", msg);
                // On transport failure this shows a fixed message instead of the server's msg, and
                // yhqrpass does the same.
                Toast.makeText(mContext, "当前已确认,请勿重复操作", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void yhqrpass() {
        com.alibaba.fastjson.JSONObject ob = new com.alibaba.fastjson.JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/todo-affirm";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        ob.put("todoId", todoId);
        ob.put("signature", "");
        params.applicationJson(ob);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("yhqrpass", result);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {

                    Toast.makeText(mContext, jsonObject.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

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

    /**
     * Posts the record id as a form field to the review-pass endpoint; success and failure
     * handling match the other submit methods, except that failures show the server's msg.
     */
    private void yhpass() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/review-pass";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", id);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("assignedhd", result);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {

                    Toast.makeText(mContext, jsonObject.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            mendUserid = data.getStringExtra("userId");
            assignedhd();
        }

    }

    /**
     * Builds the reassignment body from three sources: id and prePlan from the launch intent,
     * mendUser from the picker result, and mendDate, mendAmount and planDescribe from the loaded
     * detail in datajson.
     */
    private void assignedhd() {
        com.alibaba.fastjson.JSONObject ob = new com.alibaba.fastjson.JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/assign-user-mend";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        ob.put("id", id);
        ob.put("mendDate", datajson.getString("mendDate"));
        ob.put("mendAmount", datajson.getDouble("mendAmount"));
        ob.put("prePlan", prePlan);
        ob.put("mendUser", mendUserid);
        ob.put("planDescribe", datajson.getString("planDescribe"));
        params.applicationJson(ob);
        // Logs the full request body before sending, which helps check which fields were copied
        // from the detail.
        Log.e("assignedhd", ob.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("assignedhd", result);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                // A successful reassignment closes this screen with result code 1, the same as the
                // pass and confirm actions.
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {

                    Toast.makeText(mContext, jsonObject.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave", msg);
                // Shows the transport error text; the activity stays open, so the user can pick a
                // user again and retry.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }
}
