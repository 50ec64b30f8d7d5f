/*
 * Shows a paged, searchable list of the current user's hidden-peril records. Paging is
 * pull-driven: the refresh layout's delegate callbacks set the page number and call GetMhdList,
 * which makes an authenticated GET request and either replaces or extends listmhd before telling
 * the adapter to redraw. A refresh runs on every resume and whenever a search is submitted or
 * cleared. The search text is kept in hiddenTitle so later load-more pages use the same filter.
 * Tapping a row opens MhdDetailsActivity with that record's id.
 */
package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.mhditemBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.refreshlayout.BGANormalRefreshViewHolder;
import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;

public class MhdActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {

    /**
     * One-based page number sent as "current". Each refresh resets it to 1 and each load-more
     * increments it before the request.
     */
    private int PageIndex = 1;
    /**
     * Base URL read in intData and used as the prefix of the list request.
     */
    private String mHost;
    private ImageView iv_back;
    private MhdActivity mContext;
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_item1;
    private MyAdapter adapter;
    private SearchView sv_item;
    /**
     * Rows behind MyAdapter. A refresh response replaces them and a load-more response appends to
     * them.
     */
    private ArrayList<mhditemBean> listmhd = new ArrayList<>();
    /**
     * The launching intent, kept so onItemClick can add extras and retarget it at the detail
     * screen.
     */
    private Intent intent;
    /**
     * Current title filter. It stays null until a search is submitted or cleared, and is then sent
     * as the hiddenTitle form field on every page.
     */
    private String hiddenTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mhd);
        mContext = this;
        // Views and listeners are set up first, then mHost is read. Both finish in onCreate,
        // before the refresh in onResume needs mHost.
        intiView();
        intData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on each return, such as coming back from the detail screen, so
        // page 1 is fetched again through onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.beginRefreshing();
    }

    private void intData() {
        intent = getIntent();
        // The literal is only the fallback used when no "mHost" value has been saved.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.listview_refresh);
        mRefreshLayout.setDelegate(mContext);
        // Enables the loading-more footer, so pulling past the end of the list calls
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setIsShowLoadingMoreView(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setSpringDistanceScale(0.2f);
        refreshViewHolder.setLoadingMoreText("正在加载更多");
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        lv_item1 = findViewById(R.id.lv_item1);
        adapter = new MyAdapter();
        lv_item1.setAdapter(adapter);
        lv_item1.setOnItemClickListener(this);

        sv_item = findViewById(R.id.sv_item);
        sv_item.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the submitted text as the filter and starts a refresh. The refresh
                // callback also resets PageIndex to 1.
                hiddenTitle = query;
                PageIndex = 1;
                mRefreshLayout.beginRefreshing();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only emptying the box reloads the list, with an empty filter. Typing other text
                // changes nothing until it is submitted.
                if (newText.length() == 0) {
                    hiddenTitle = "";
                    PageIndex = 1;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The refresh path always asks for page 1 with ismore false, so the response replaces the
        // whole list.
        PageIndex = 1;
        // 在这里加载最新数据
        GetMhdList(hiddenTitle, false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 在这里加载更多数据
        PageIndex++;
        // For example, after page 1 has filled 20 rows, this sends current=2 and appends up to 20
        // more rows, giving 40.
        GetMhdList(hiddenTitle, true);
        return true;
    }

    //获取我的隐患列表
    private void GetMhdList(String hiddenTitle, final boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/my-hidden-page";
        // The auth token saved in preferences goes in as a header; an empty string is sent if none
        // is stored.
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // Page size is fixed at 20, so "current" together with "size" selects rows (current-1)*20
        // onward.
        params.addFormDataPart("current", PageIndex);
        params.addFormDataPart("size", "20");
        params.addFormDataPart("hiddenTitle", hiddenTitle);

        Log.e("GetMhdList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("GetMhdList", result);
                final JSONObject json = JSONObject.parseObject(result);
                // Only a response with success true is read: the "data" object is parsed, then its
                // "records" array is parsed into mhditemBean objects.
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // A load-more response keeps the rows already shown; a refresh response drops
                    // them first.
                    if (!ismore) {
                        listmhd.clear();
                    }
                    listmhd.addAll(JSONObject.parseArray(datajson.getString("records"), mhditemBean.class));
                    adapter.notifyDataSetChanged();
                } else {
                    // When success is false, the server's numeric code is shown as the toast text.
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // One callback serves both refresh and load-more, and onFinish runs after success
                // or failure, so both indicators are stopped here whichever one was running.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes listmhd directly, because the adapter builds its rows in list
        // order.
        final mhditemBean curitem = listmhd.get(position);
        // The detail screen gets the record id and a fixed route label as extras.
        intent.putExtra("id", curitem.getId());
        intent.putExtra("route", "我的隐患");
        intent.setClass(mContext, MhdDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows listmhd, so notifyDataSetChanged after each response is enough
            // to redraw.
            return listmhd.size();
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
            final mhditemBean curitem = listmhd.get(position);
            // A new row layout is inflated on each call and filled from the bean at this position.
            final View viewlay = getLayoutInflater().inflate(R.layout.lv_mhditem, null);
            TextView tv_hiddenTitle = viewlay.findViewById(R.id.tv_hiddenTitle);
            tv_hiddenTitle.setText(curitem.getHiddenTitleName());

            final TextView tv_nowTodoUser = viewlay.findViewById(R.id.tv_nowTodoUser);
            tv_nowTodoUser.setText("当前代办人:" + curitem.getNowTodoUser());

            TextView tv_hazardTypeName = viewlay.findViewById(R.id.tv_hazardTypeName);
            tv_hazardTypeName.setText(curitem.getHazardTypeName());

            TextView tv_hazardLevelName = viewlay.findViewById(R.id.tv_hazardLevelName);
            tv_hazardLevelName.setText(curitem.getHazardLevelName());

            TextView tv_discoveryTime = viewlay.findViewById(R.id.tv_discoveryTime);
            tv_discoveryTime.setText(curitem.getDiscoveryTime());

            TextView tv_checkTypeName = viewlay.findViewById(R.id.tv_checkTypeName);
            tv_checkTypeName.setText(curitem.getCheckTypeName());

            TextView tv_hiddenDescribe = viewlay.findViewById(R.id.tv_hiddenDescribe);
            tv_hiddenDescribe.setText(curitem.getHiddenDescribe());

            TextView tv_rollbackReason = viewlay.findViewById(R.id.tv_rollbackReason);
            // The rollback-reason view in the row layout is always hidden in this list.
            tv_rollbackReason.setVisibility(View.GONE);


            ImageView iv_hiddenStatus = viewlay.findViewById(R.id.iv_hiddenStatus);
            // Status values 1 to 7 each select their own icon. Any other value leaves the image
            // the layout already has.
            switch (curitem.getHiddenStatus()) {
                case 1:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status1);
                    break;
                case 2:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status2);
                    break;
                case 3:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status3);
                    break;
                case 4:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status4);
                    break;
                case 5:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status5);

                    break;
                case 6:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status6);
                    break;
                case 7:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status7);
                    break;
            }

            View lay_zbm = viewlay.findViewById(R.id.lay_zbm);
            // The department-transfer block is shown only when tempId is non-empty. It then shows
            // the original and the rectifying department heads' names.
            if (TextUtils.isEmpty(curitem.getTempId())) {
                lay_zbm.setVisibility(View.GONE);
            } else {
                lay_zbm.setVisibility(View.VISIBLE);
                TextView tv_tempName = viewlay.findViewById(R.id.tv_tempName);
                tv_tempName.setText("原部门负责人:" + curitem.getTempName());

                TextView tv_responsiblePersonName = viewlay.findViewById(R.id.tv_responsiblePersonName);
                tv_responsiblePersonName.setText("整改部门负责人:" + curitem.getResponsiblePersonName());
            }


            return viewlay;
        }
    }
}
