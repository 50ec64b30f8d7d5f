/*
 * Shows a paged list of items waiting for the user's confirmation. It works in one of two modes
 * chosen by `isyh`: hazard confirmations fetched into `listmhd`, or plan-check confirmations
 * fetched into `listplan`. The pull-to-refresh layout calls back into this class, which picks the
 * request by mode and sends the shared `PageIndex` and search text. The response either replaces
 * or extends the matching list, and one adapter reads `isyh` to decide which list and row layout
 * to show. Tapping a row opens the detail screen for that mode, and the list is reloaded whenever
 * the screen resumes.
 */
package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.widget.SearchView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.checkUserItem;
import com.gallarix.hxkh.Bean.mhditemBean;
import com.gallarix.hxkh.Bean.planitemBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.refreshlayout.BGANormalRefreshViewHolder;
import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;

/**
 * Acts as the click listener for the back button and both tabs, and as the refresh layout's
 * delegate, so these callbacks all share the fields below.
 */
public class MqrActivity extends BaseActivity implements View.OnClickListener , BGARefreshLayout.BGARefreshLayoutDelegate{

    // 我的确认
    private Intent intent;
    /**
     * 模板的下拉刷新和加载更多控件
     */
    private BGARefreshLayout mRefreshLayout;
    /**
     * One-based page number sent as "current". A refresh resets it to 1, a load-more raises it
     * before the request, and a failed load-more lowers it again.
     */
    private int PageIndex = 1;
    private MyAdapter adapter;
    private ListView lv_item1;
    /**
     * Same object as this; kept for use as the refresh delegate and as the context for toasts and
     * intents.
     */
    private MqrActivity mContext;
    private SearchView sv_item;
    private ImageView iv_back;
    private TextView tv_yh, tv_rw;
    /**
     * hiddenTitle is the search filter and stays null until the search box first submits or is
     * cleared. mHost is the base address read in intData.
     */
    private String hiddenTitle,mHost;

    // 隐患确认列表
    private ArrayList<mhditemBean> listmhd = new ArrayList<mhditemBean>();

    /**
     * True selects hazard mode and false selects plan mode. It decides the list, endpoint, row
     * layout and detail screen used, so it must only change together with a reload.
     */
    private boolean isyh = true;
    private ArrayList<planitemBean> listplan = new ArrayList<planitemBean>();
    /**
     * Shown only when the screen is started in hazard mode; switching tabs later does not change
     * its visibility.
     */
    private View llView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqr);
        mContext = MqrActivity.this;
        // Views must exist before intData sets llView's visibility, and intData must set mHost
        // before onResume starts the first request.
        intiView();
        intData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Starts a refresh on every resume, including the first one and each return from a detail
        // screen. The refresh layout then calls onBGARefreshLayoutBeginRefreshing, which reloads
        // page 1 for the current mode.
        mRefreshLayout.beginRefreshing();

    }

    private void intData() {
        // Falls back to the given default address when nothing is saved under "mHost".
        mHost= SPUtils.getString(mContext,"mHost","http://203.0.113.10:8098");
        intent = getIntent();
        // A missing extra means hazard mode.
        isyh = intent.getBooleanExtra("isHySta",true);
        llView.setVisibility(isyh ? View.VISIBLE : View.GONE);

    }

    private void intiView() {
        llView = findViewById(R.id.ll_view);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_yh = findViewById(R.id.tv_yh);
        tv_yh.setOnClickListener(this);
        tv_rw = findViewById(R.id.tv_rw);
        tv_rw.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.listview_refresh);
        // Registers this activity so the layout's refresh and load-more gestures reach the two
        // delegate methods below.
        mRefreshLayout.setDelegate(mContext);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setSpringDistanceScale(0.2f);
        refreshViewHolder.setLoadingMoreText("正在加载更多");
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);


        // The adapter has to exist before any request finishes, because both response handlers
        // call adapter.notifyDataSetChanged.
        intiyh();
        sv_item = findViewById(R.id.sv_item);
        sv_item.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                hiddenTitle = s;
                // Resets the page so the refresh loads the first page of the new filter instead of
                // continuing the old paging.
                PageIndex = 1;
                mRefreshLayout.beginRefreshing();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does not filter. The list reloads only on submit or when the box
                // becomes empty; for example, deleting "abc" down to "" reloads with an empty
                // filter.
                if (s.length() == 0) {
                    hiddenTitle = "";
                    PageIndex = 1;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });


    }

    private void intiyh() {

        lv_item1 = findViewById(R.id.lv_item1);
        adapter = new MyAdapter();
        lv_item1.setAdapter(adapter);
        lv_item1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转详情界面
                if(isyh) {
                    // The row position indexes the list directly, since getItem returns null; this
                    // works because getCount reports the size of this same list.
                    mhditemBean item = listmhd.get(position);
                    // The launching intent is filled and re-targeted rather than a new one built.
                    // The detail screen therefore also gets the extras this screen was started
                    // with, and values written on an earlier tap stay unless overwritten.
                    intent.putExtra("id", item.getId()); // Id 隐患id
                    intent.putExtra("todoId", item.getTodoId()); // TodoId 待办id
                    intent.putExtra("todoObj", item.getTodoObj()); // TodoObj 待办类型
                    intent.putExtra("todoStatus", item.getTodoStatus()); // TodoStatus 待办状态
                    intent.putExtra("Mqr", "Mqr");
                    intent.putExtra("route", "我的确认");
                    intent.setClass(mContext, MhdDetailsActivity.class);
                    startActivity(intent);
                }else {
                    // Plan mode passes the check, plan and row ids plus the confirmation status
                    // and filler name to the check detail screen.
                    String checkId=listplan.get(position).getCheckId();
                    String planId=listplan.get(position).getPlanId();
                    String itemId=listplan.get(position).getId();
                    String confirmStatus=listplan.get(position).getConfirmStatus();
                    intent.putExtra("checkId",checkId);
                    intent.putExtra("planId",planId);
                    intent.putExtra("id",itemId);
                    intent.putExtra("confirmStatus", confirmStatus);
                    intent.putExtra("checkUserName", listplan.get(position).getCheckUserName());
                    intent.putExtra("checkDate", "");
                    intent.setClass(mContext, MCheckDetailsActivity.class);
                    startActivity(intent);

                }
            }
        });

    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always asks for page 1 with ismore false, so the response replaces the current
        // list instead of adding to it.
        PageIndex = 1;//开始刷新操作

        if (isyh) {
            GetMqrList(hiddenTitle,false);
        } else {
            GetMrwList(hiddenTitle,false);
        }

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Moves to the next page before the request; the failure handler moves it back.
        PageIndex++;//开始加载更多操作
        if (isyh)
            GetMqrList(hiddenTitle,true);
        else {
            GetMrwList(hiddenTitle,true);
        }
        // Tells the refresh layout a load is under way; onFinish of the request ends it.
        return true;

    }

    /**
     * Loads one page of plan-check confirmations. The hiddenTitle parameter shadows the field and
     * is sent to the server as "planName".
     */
    private void GetMrwList(String hiddenTitle, final boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/table-led-confirm/get-page-list";

        // Sends the saved auth token as the "Blade-Auth" header, or an empty value if none is
        // saved.
        params.addHeader("Blade-Auth", SPUtils.getString(mContext,"Blade-Auth",""));
        params.addFormDataPart("current", PageIndex);
        // Page size is fixed at 20, so page 3 covers records 41 to 60.
        params.addFormDataPart("size", "20");
        params.addFormDataPart("planName", hiddenTitle);

        Log.e("GetMrwList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("GetMrwList", s);
                JSONObject json = JSONObject.parseObject(s);
                // Only when "success" is true is the "data" object parsed and its "records" array
                // mapped to planitemBean rows. Otherwise the list is left untouched.
                if(json.getBoolean("success")){
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // A refresh clears before adding, while a load-more appends. For example, 20
                    // rows plus a page-2 response of 20 gives 40 rows.
                    if (!ismore) {
                        listplan.clear();
                    }
                    listplan.addAll(JSONObject.parseArray(datajson.getString("records"), planitemBean.class));
                    adapter.notifyDataSetChanged();

                }else{
                    // Shows only the numeric "code" from the response, not a message.
                    Toast.makeText(mContext, json.getInteger("code")+"",Toast.LENGTH_SHORT).show();
                }




            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // Restores the page number so the next load-more asks for the same page again; for
                // example, a failed page 3 sets it back to 2, and the next attempt requests 3.
                if (ismore) {
                    PageIndex--;
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends both the refresh and load-more states, whichever one started this request.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });


    }

    /**
     * Loads one page of hazard confirmations. It works like GetMrwList but calls the hazard
     * endpoint, sends the filter as "hiddenTitle" and fills listmhd.
     */
    private void GetMqrList(String hiddenTitle, final boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());

        String url = mHost+"/hidden-perils/my-affirm-page";

        params.addHeader("Blade-Auth", SPUtils.getString(mContext,"Blade-Auth",""));
        params.addFormDataPart("current", PageIndex);
        params.addFormDataPart("size", "20");
        params.addFormDataPart("hiddenTitle", hiddenTitle);

        Log.e("GetMqrList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("GetMqrList", s);
                JSONObject json = JSONObject.parseObject(s);
                if(json.getBoolean("success")){
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    if (!ismore) {
                        listmhd.clear();
                    }
                    // Records are mapped to mhditemBean and appended after the optional clear
                    // above.
                    listmhd.addAll(JSONObject.parseArray(datajson.getString("records"), mhditemBean.class));
                    adapter.notifyDataSetChanged();

                }else{
                    Toast.makeText(mContext, json.getInteger("code")+"",Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // Rolls back the page raised for a failed load-more, as in GetMrwList.
                if (ismore) {
                    PageIndex--;
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_yh:
                // Changing tabs restarts paging at page 1 and switches mode before the reload
                // below reads isyh.
                PageIndex = 1;
                isyh = true;
                // Redraws at once with the other mode's list as it was last loaded, until the new
                // request replaces it.
                adapter.notifyDataSetChanged();
                // Highlights the active tab in the main text color and dims the other.
                tv_yh.setTextColor(getResources().getColor(R.color.text_main));
                tv_rw.setTextColor(getResources().getColor(R.color.text_normal));
                mRefreshLayout.beginRefreshing();

                break;
            case R.id.tv_rw:
                PageIndex = 1;
                isyh = false;
                adapter.notifyDataSetChanged();
                tv_yh.setTextColor(getResources().getColor(R.color.text_normal));
                tv_rw.setTextColor(getResources().getColor(R.color.text_main));
                mRefreshLayout.beginRefreshing();
                break;
        }
    }


    /**
     * Serves rows from whichever list isyh selects; the item click handler reads the lists
     * directly because getItem returns null and getItemId returns 0.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (isyh)
                return listmhd.size();
            else
                return listplan.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on each call and the recycled view is not reused, so every
            // field is set again here.
            View viewlay;
            if (isyh) {
                mhditemBean item = listmhd.get(i);
                viewlay = getLayoutInflater().inflate(R.layout.lv_mhditem, null);
                TextView tv_hiddenTitle = viewlay.findViewById(R.id.tv_hiddenTitle);
                tv_hiddenTitle.setText(item.getHiddenTitleName());//标题

                TextView tv_nowTodoUser = viewlay.findViewById(R.id.tv_nowTodoUser);
                tv_nowTodoUser.setText("当前代办人:"+item.getNowTodoUser());//当前代办人

                TextView tv_hazardTypeName = viewlay.findViewById(R.id.tv_hazardTypeName);
                tv_hazardTypeName.setText(item.getHazardTypeName());//隐患类别

                TextView tv_hazardLevelName = viewlay.findViewById(R.id.tv_hazardLevelName);
                tv_hazardLevelName.setText(item.getHazardLevelName());//隐患分级

                TextView tv_discoveryTime = viewlay.findViewById(R.id.tv_discoveryTime);
                tv_discoveryTime.setText(item.getDiscoveryTime());//发现时间


                TextView tv_checkTypeName = viewlay.findViewById(R.id.tv_checkTypeName);
                tv_checkTypeName.setText(item.getCheckTypeName());//排查类型

                TextView tv_hiddenDescribe = viewlay.findViewById(R.id.tv_hiddenDescribe);
                tv_hiddenDescribe.setText(item.getHiddenDescribe());//隐患描述

                TextView tv_rollbackReason = viewlay.findViewById(R.id.tv_rollbackReason);
                // The rollback reason is always hidden on this screen.
                tv_rollbackReason.setVisibility(View.GONE);//退回原因
                // Level codes arrive as strings. Any value other than "1" to "3", or none, keeps
                // the layout's text color.
                switch (item.getHazardLevel() == null ? "" : item.getHazardLevel()){ //按隐患分级设置文字颜色
                    case "1":
                        tv_hazardLevelName.setTextColor(getResources().getColor(R.color.color_333333));
                        break;
                    case "2":
                        tv_hazardLevelName.setTextColor(getResources().getColor(R.color.color_f74e00));
                        break;
                    case "3":
                        tv_hazardLevelName.setTextColor(getResources().getColor(R.color.color_f8f8f8));
                        break;
                    default:
                        break;
                }

                ImageView iv_hiddenStatus = viewlay.findViewById(R.id.iv_hiddenStatus); //隐患状态
                // Status codes 1 to 7 each pick their own icon; any other value keeps the layout's
                // image.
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
                    default:
                        break;
                }

                View lay_qr= viewlay.findViewById(R.id.lay_qr);
                TextView tv_todoObj = viewlay.findViewById(R.id.tv_todoObj);
                switch (item.getTodoObj()){
                    case 1:
                        tv_todoObj.setText("延期确认");
                        break;
                    case 2:
                        tv_todoObj.setText("完成确认");
                        break;
                    case 3:
                        tv_todoObj.setText("奖惩确认");
                        break;
                    default:
                        break;
                }
                TextView tv_todoStatus = viewlay.findViewById(R.id.tv_todoStatus);
                switch (item.getTodoStatus()){
                    case 1:
                        tv_todoStatus.setText("待确认");
                        break;
                    case 2:
                        tv_todoStatus.setText("已确认");
                        break;
                    default:
                        break;
                }


                if(item.getTodoStatus()==1){
                    lay_qr.setVisibility(View.VISIBLE);
                }else{
                    lay_qr.setVisibility(View.GONE);
                }

            } else {
                planitemBean item = listplan.get(i);
                viewlay = getLayoutInflater().inflate(R.layout.lv_mcitem, null);
                TextView tv_planName = viewlay.findViewById(R.id.tv_planName);
                tv_planName.setText(item.getPlanName());//计划名称

                TextView tv_checkName = viewlay.findViewById(R.id.tv_checkName);
                tv_checkName.setText("检查表:"+item.getCheckName());

                TextView tv_checkUser = viewlay.findViewById(R.id.tv_checkUser);
                tv_checkUser.setText("填报人:"+item.getCheckUserName());

                TextView tv_leaderName = viewlay.findViewById(R.id.tv_leaderName);
                tv_leaderName.setText("组长:"+item.getLeaderName());

                TextView tv_planDate = viewlay.findViewById(R.id.tv_planDate);
                tv_planDate.setText("日期:"+item.getPlanDate());

                ImageView iv_planStatus = viewlay.findViewById(R.id.iv_planStatus);// 确认状态

                Button bt_ht = viewlay.findViewById(R.id.bt_ht);
                // This button is always hidden in this list.
                bt_ht.setVisibility(View.GONE);

                // Confirmation codes "1" to "3" choose the status icon, with "2" and "3" reusing
                // hazard status icons 6 and 7; other values keep the layout's image.
                switch (item.getConfirmStatus()){
                    case "1":
                        iv_planStatus.setImageResource(R.mipmap.ic_mc_status1);
                        break;
                    case "2":
                        iv_planStatus.setImageResource(R.mipmap.ic_hd_status6);
                        break;
                    case "3":
                        iv_planStatus.setImageResource(R.mipmap.ic_hd_status7);
                        break;
                    default:
                        break;
                }

                TextView tv_checkUserList = viewlay.findViewById(R.id.tv_checkUserList);
                // Builds a comma-joined member list. The text is set again on each pass, so the
                // final pass wins, and substring drops the trailing comma: members A and B give
                // "A,B," and then "组员:A,B". An empty member list leaves the layout's text.
                String strZ="";
                for(int j=0;j<item.getCheckUserList().size();j++){
                    checkUserItem itemcu=item.getCheckUserList().get(j);
                    strZ+=itemcu.getName()+",";
                    tv_checkUserList.setText("组员:"+strZ.substring(0,strZ.length()-1));
                }

            }
            // Returns the newly built row for the current mode.
            return viewlay;
        }
    }

}
