/*
 * Shows a paged, searchable list of hidden-peril records fetched from the server, with two tabs
 * that pick which group of records is loaded. The refresh layout drives all loading: its
 * begin-refresh and load-more callbacks call GethystaList with the current search text, the tab's
 * checkType and the page counter. The response callback then replaces or extends listmhd and tells
 * MyAdapter to redraw. PageIndex, isyh, hiddenTitle and listmhd are shared by the tab clicks, the
 * search box and these callbacks. Tapping a row opens MhdDetailsActivity with that record's ids
 * and status.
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

/**
 * 隐患统计
 */
public class HyStaActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * The activity itself, kept to serve as Context for toasts, preferences and intents built
     * inside anonymous callbacks.
     */
    private HyStaActivity mContext;

    private ImageView iv_back;

    /**
     * The Intent that launched this activity; row taps write extras into it and reuse it to start
     * the detail screen, so each tap overwrites the same keys.
     */
    private Intent intent;
    /**
     * Server base address read from preferences in intData; the first request comes from onResume,
     * which runs after onCreate has set it.
     */
    private String mHost;
    private TextView tv_yh;
    private TextView tv_rw;
    private ListView lv_item1;
    private MyAdapter adapter;
    private SearchView sv_item;
    /**
     * Search text sent as hiddenTitle; null until the search box is first submitted or cleared.
     */
    private String hiddenTitle;
    private BGARefreshLayout mRefreshLayout;
    /**
     * One-based page number sent as "current"; reset to 1 on every refresh and advanced by
     * load-more.
     */
    private int PageIndex=1;
    /**
     * Selects the tab: true requests checkType "1", false requests "2".
     */
    private boolean isyh=true;
    /**
     * Rows backing MyAdapter; replaced on refresh and appended to on load-more.
     */
    private ArrayList<mhditemBean> listmhd=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hy_sta);
        mContext=this;
        intiView();
        intData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads page 1, both on first show and after returning from
        // the detail screen.
        mRefreshLayout.beginRefreshing();
    }

    private void intData() {
        intent = getIntent();
        // Falls back to a fixed default when no host was saved.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_yh=findViewById(R.id.tv_yh);
        tv_yh.setOnClickListener(this);

        tv_rw=findViewById(R.id.tv_rw);
        tv_rw.setOnClickListener(this);

        mRefreshLayout=findViewById(R.id.listview_refresh);
        mRefreshLayout.setDelegate(this);
        // Enables the footer so that scrolling to the end fires
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setIsShowLoadingMoreView(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setSpringDistanceScale(0.2f);
        refreshViewHolder.setLoadingMoreText("正在加载更多");
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        intiyh();
        sv_item=findViewById(R.id.sv_item);
        sv_item.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting stores the search text and reloads from page 1; returning false lets
                // the SearchView keep its default submit handling.
                hiddenTitle=s;
                PageIndex=1;
                mRefreshLayout.beginRefreshing();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone sends no request; only clearing the box does, which drops the
                // filter and reloads page 1.
                if(s.length()==0){
                    hiddenTitle="";
                    PageIndex=1;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });
    }
    private void intiyh() {
        lv_item1 = findViewById(R.id.lv_item1);
        adapter=new MyAdapter();
        lv_item1.setAdapter(adapter);
        lv_item1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is used directly as an index into listmhd, which is the list
                // the adapter draws.
                mhditemBean itembean=listmhd.get(i);
                intent.putExtra("id",itembean.getId());
                // Tells the detail screen it was opened from this statistics list.
                intent.putExtra("isHySta",true);
                intent.putExtra("todoId",itembean.getTodoId());//代办id
                intent.putExtra("todoObj",itembean.getTodoObj());
                intent.putExtra("todoStatus",itembean.getTodoStatus());
                intent.setClass(mContext, MhdDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            // Switching to the second tab resets paging, swaps the highlight colours and starts a
            // refresh with checkType "2".
            case R.id.tv_rw:
                PageIndex=1;
                isyh=false;
                tv_yh.setTextColor(getResources().getColor(R.color.text_normal));
                tv_rw.setTextColor(getResources().getColor(R.color.text_main));
                mRefreshLayout.beginRefreshing();
                // The list is emptied right away, and the view told of it, while the refresh
                // request answers asynchronously and refills it.
                listmhd.clear();
                adapter.notifyDataSetChanged();
                break;
            // Mirror of the tv_rw case for the first tab, requesting checkType "1".
            case R.id.tv_yh:
                PageIndex=1;
                isyh=true;
                tv_yh.setTextColor(getResources().getColor(R.color.text_main));
                tv_rw.setTextColor(getResources().getColor(R.color.text_normal));
                mRefreshLayout.beginRefreshing();
                listmhd.clear();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh always restarts at page 1, and its response replaces the list because
        // ismore is false.
        PageIndex=1;
        if(isyh){
            GethystaList(hiddenTitle,"1",false);
        }else{
            GethystaList(hiddenTitle,"2",false);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Advances the page before the request. For example, from page 1 this asks for page 2, and
        // a failed request steps it back to 1, so the next attempt asks for page 2 again.
        // Returning true keeps the loading-more footer shown until onFinish ends it.
        PageIndex++;
        if(isyh){
            GethystaList(hiddenTitle,"1",true);
        }else{
            GethystaList(hiddenTitle,"2",true);
        }
        return true;
    }
    /**
     * Requests one page of 20 records for the given tab and search text; ismore chooses between
     * appending to listmhd and replacing it.
     */
    private void GethystaList(String hiddenTitle, String checkType, boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/stat/hidden-page";
        // Auth token saved in preferences, sent as a header; an empty string when none is stored.
        params.addHeader("Blade-Auth",SPUtils.getString( mContext,"Blade-Auth",""));
        params.addFormDataPart("checkType",checkType);
        params.addFormDataPart("current",PageIndex);//页码
        params.addFormDataPart("size","20");
        params.addFormDataPart("hiddenTitle",hiddenTitle);
        Log.e("GethystaList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String json) {
                super.onSuccess(json);
                Log.e("GetMrwList", json);
                JSONObject jobj= JSONObject.parseObject(json);
                // When success is false, the list is left as it was and only the response code is
                // toasted.
                if(jobj.getBoolean("success")){
                    JSONObject datajson=JSONObject.parseObject(jobj.getString("data"));
                    // A first-page load discards old rows only once the response arrives, so a
                    // failed refresh keeps the previous rows, except after a tab switch, which has
                    // already cleared them.
                    if(!ismore){
                        listmhd.clear();
                    }
                    listmhd.addAll(JSONObject.parseArray(datajson.getString("records"),mhditemBean.class));
                    adapter.notifyDataSetChanged();

                }else{
                    Toast.makeText(mContext,""+jobj.getInteger("code"),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                // Only load-more moves PageIndex forward before its request, so only that case is
                // undone on failure.
                if(ismore){
                    PageIndex--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are ended whichever operation ran, on success and failure alike.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    /**
     * Adapter over listmhd; positions map directly to list indexes.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listmhd.size();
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
            mhditemBean item=listmhd.get(i);
            // Each call inflates a fresh row and fills every field from the record at that
            // position.
            View viewlay=getLayoutInflater().inflate(R.layout.lv_mhditem,null);
            TextView tv_hiddenTitle=viewlay.findViewById(R.id.tv_hiddenTitle);
            tv_hiddenTitle.setText(item.getHiddenTitleName());
            TextView tv_hazardTypeName=viewlay.findViewById(R.id.tv_hazardTypeName);
            tv_hazardTypeName.setText(item.getHazardTypeName());
            TextView tv_hazardLevelName=viewlay.findViewById(R.id.tv_hazardLevelName);
            tv_hazardLevelName.setText(item.getHazardLevelName());
            TextView tv_discoveryTime=viewlay.findViewById(R.id.tv_discoveryTime);
            tv_discoveryTime.setText(item.getDiscoveryTime());
            TextView tv_checkTypeName=viewlay.findViewById(R.id.tv_checkTypeName);
            tv_checkTypeName.setText(item.getCheckTypeName());
            TextView tv_hiddenDescribe=viewlay.findViewById(R.id.tv_hiddenDescribe);
            tv_hiddenDescribe.setText(item.getHiddenDescribe());
            TextView tv_rollbackReason=viewlay.findViewById(R.id.tv_rollbackReason);
            // The rollback reason is always hidden in this list.
            tv_rollbackReason.setVisibility(View.GONE);
            TextView tv_nowTodoUser=viewlay.findViewById(R.id.tv_nowTodoUser);
            tv_nowTodoUser.setText("当前代办人:"+item.getNowTodoUser());
            ImageView iv_hiddenStatus=viewlay.findViewById(R.id.iv_hiddenStatus);
            // Status values 1 to 7 each pick an icon; any other value leaves the image set by the
            // layout.
            switch (item.getHiddenStatus()){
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
            View lay_zbm=viewlay.findViewById(R.id.lay_zbm);
            // The block naming the original and current rectification department heads appears
            // only when the record has a non-empty tempId.
            if(TextUtils.isEmpty(item.getTempId())){
                lay_zbm.setVisibility(View.GONE);
            }else{
                lay_zbm.setVisibility(View.VISIBLE);
                TextView tv_tempName=viewlay.findViewById(R.id.tv_tempName);
                tv_tempName.setText("原整改部门负责人:"+item.getTempName());
                TextView tv_responsiblePersonName=viewlay.findViewById(R.id.tv_responsiblePersonName);
                tv_responsiblePersonName.setText("整改部门负责人:"+item.getResponsiblePersonName());
            }
            return viewlay;
        }
    }
}
