package com.gallarix.hxkh.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.jhitemBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.refreshlayout.BGANormalRefreshViewHolder;
import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;

public class JHqrlistActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {

    /*声明上下文*/
    private JHqrlistActivity mContext;
    private String mHost;
    private Intent intent;
    /**
     * 1-based page sent as "current": reset to 1 by refresh and search, raised by load-more, and
     * lowered again when a load-more request fails.
     */
    private int PageIndex = 1;

/*变量*/
    private String jhType;
    private String todoObj;
    /**
     * Search filter sent with each list request; it stays null until a query is submitted or
     * cleared.
     */
    private String todoStatus;


    private ImageView iv_back;
    private TextView tv_title;
    private ListView lv_item1;
    /**
     * Backing data for MyAdapter and onItemClick; list positions index straight into it.
     */
    private ArrayList<jhitemBean> listjh = new ArrayList<>();
    private MyAdapter adapter;
    private StringBuffer sb = new StringBuffer();
/*上拉加载*/
    private BGARefreshLayout mRefreshLayout;
//搜索
    private SearchView sv_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jhqrlist);

        mContext = this;
        // Must come before intiView, which calls jhType.equals for the title; with jhType still
        // null that call would throw.
        intData();
        intiView();

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Starts the layout's refresh, which calls onBGARefreshLayoutBeginRefreshing, so the list
        // is reloaded from page 1 after returning from details.
        mRefreshLayout.beginRefreshing();
    }

    private void intData() {
        intent = getIntent();
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        jhType = intent.getStringExtra("jhType");
        todoObj = intent.getStringExtra("todoObj");
    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        // jhType "1" gets one title; every other value gets the second.
        if (jhType.equals("1")) {
            tv_title.setText("奖励列表");
        } else {
            tv_title.setText("考核列表");
        }
        mRefreshLayout = findViewById(R.id.listview_refresh);
        mRefreshLayout.setDelegate(mContext);
        mRefreshLayout.setIsShowLoadingMoreView(true);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setSpringDistanceScale(0.2f);
        refreshViewHolder.setLoadingMoreText("正在加载更多");
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        /*项目-列表*/
        lv_item1 = findViewById(R.id.lv_item1);
        adapter = new MyAdapter();
        lv_item1.setAdapter(adapter);
        lv_item1.setOnItemClickListener(this);

        /*搜索*/
        sv_item = findViewById(R.id.sv_item);
        sv_item.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting sets the filter and reloads from page 1; returning false keeps
                // SearchView's default submit handling.
                todoStatus = s;
                PageIndex = 1;
                mRefreshLayout.beginRefreshing();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does not reload; only clearing the box drops the filter and
                // reloads, so the filter applies on submit.
                if (s.length() == 0) {
                    todoStatus = "";
                    PageIndex = 1;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Set here as well so a refresh started by a pull gesture also asks for page 1.
        PageIndex = 1;
        GetJHList(false);
    }

    private void GetJHList(final boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        final String url = mHost + "/hidden-perils/hidden-jh/hidden-jh-affirm-page";

        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("current", PageIndex);
        // Fixed page size of 20; the filters travel as form parts of the GET request.
        params.addFormDataPart("size", "20");
        params.addFormDataPart("jhType", jhType);
        params.addFormDataPart("todoStatus", todoStatus);
        params.addFormDataPart("todoObj", todoObj);

        Log.e("GetJHList", "" + params.toString());
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("GetJHList", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // A refresh replaces the rows and load-more appends them; with a page size of
                    // 20, loading page 2 takes the list from 20 rows to 40.
                    if (!ismore)
                        listjh.clear();
                    listjh.addAll(JSONObject.parseArray(datajson.getString("records"), jhitemBean.class));
                    adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                if (ismore) {
                    // Example: when the request for page 3 fails, PageIndex drops back to 2, and
                    // the next load-more asks for page 3 again.
                    PageIndex--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both ends are called because this one callback serves both refresh and load-more
                // requests.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page number moves forward before the request; a failed request puts it back.
        PageIndex++;
        GetJHList(true);
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        jhitemBean item = listjh.get(position);
        intent.putExtra("id", item.getId());
        intent.putExtra("jhType", item.getJhStatus());
        intent.putExtra("todoStatus", item.getTodoStatus());
        intent.putExtra("todoId", item.getTodoId());
        intent.setClass(mContext, JHDetailsActivity.class);
        startActivity(intent);
    }

    /*驳回申请*/
    private void BHJHqr(final jhitemBean mitem) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        final String url = mHost + "/hidden-perils/hidden-jh/rejected";

        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // Rejects one record by its id; on success the whole list is refreshed from page 1.
        params.addFormDataPart("id", mitem.getId());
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
                    mRefreshLayout.beginRefreshing();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("errorCode", "" + errorCode);
                // Only HTTP 400 gets a message; other failure codes are just logged.
                if (errorCode == 400) {
                    Toast.makeText(mContext, "计划日期未到，不可记录！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Confirmation before rejecting: the positive button sends the reject request for mitem, and
     * the negative button only closes the dialog.
     */
    private void showNormalDialog(final jhitemBean mitem) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(mContext);
        normalDialog.setTitle("是否驳回申请");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BHJHqr(mitem);
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /*驳回申请点击*/
    class BHOnClick implements View.OnClickListener {
        /**
         * Holds the row's item so the dialog and the reject request act on the row whose button
         * was pressed.
         */
        jhitemBean mitem;
        private BHOnClick(jhitemBean item) {
          mitem=item;
        }

        @Override
        public void onClick(View view) {
            showNormalDialog(mitem);
        }
    }
    /**
     * Row views built from listjh.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listjh.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final jhitemBean item = listjh.get(i);
            // A fresh row is inflated on each call; the passed-in view is not reused.
            view = getLayoutInflater().inflate(R.layout.lv_jhitem, null);
            TextView tv_jhName = view.findViewById(R.id.tv_jhName);
            tv_jhName.setText(item.getJhName());
            TextView tv_jhYearMonth = view.findViewById(R.id.tv_jhYearMonth);
            tv_jhYearMonth.setText(item.getJhYearMonth());

            TextView tv_jhCause = view.findViewById(R.id.tv_jhCause);
            tv_jhCause.setText("原因:" + item.getJhCause());
            TextView tv_ul = view.findViewById(R.id.tv_ul);
            tv_ul.setText("编号:" + item.getId());
            TextView tv_gl = view.findViewById(R.id.tv_gl);
            tv_gl.setVisibility(View.GONE);
            TextView tv_todoUserName = view.findViewById(R.id.tv_todoUserName);
            // Shown first, then hidden below when the row has no next-affirm user name.
            tv_todoUserName.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(item.getNextAffirmUserName())) {
                tv_todoUserName.setVisibility(View.GONE);
            } else {
                tv_todoUserName.setText("待办人:" + item.getNextAffirmUserName());
            }
            ImageView iv_Status = view.findViewById(R.id.iv_Status);
            Button bt_ht = view.findViewById(R.id.bt_ht);
            switch (item.getTodoStatus()) {
                case "1"://待审核
                    iv_Status.setImageResource(R.mipmap.ic_hd_status6);
                    bt_ht.setVisibility(View.VISIBLE);
                    break;
                case "2"://已处理
                    iv_Status.setImageResource(R.mipmap.ic_hd_status7);
                    bt_ht.setVisibility(View.GONE);
                    break;
            }
            switch (item.getJhStatus()) {
                 case "3":
                    iv_Status.setImageResource(R.mipmap.ic_jh_status3);
                    bt_ht.setVisibility(View.GONE);
                    tv_todoUserName.setVisibility(View.GONE);
                    break;
                case "1":
                    break;
            }
            // The listener is attached even when the button is hidden; a hidden button gets no
            // taps.
            bt_ht.setOnClickListener(new BHOnClick(item));
            return view;
        }
    }
}
