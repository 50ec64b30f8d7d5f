/*
 * Shows a paged, searchable list of the current user's monthly inspection plans loaded from a
 * server, and lets the user open a plan's details or send a plan back. Fetching is driven by the
 * refresh layout: onResume, pull-to-refresh and search changes reset PageIndex to 1 and call
 * GetMplanList(false), which replaces listplan, while load-more increments PageIndex and calls
 * GetMplanList(true), which appends. The adapter and the item click handler both read listplan by
 * position, so they see the same rows. Each row's back button opens a confirmation dialog whose
 * confirm action posts a fallback request and, on success, reloads the list.
 */
package com.gallarix.hxkh.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.checkUserItem;
import com.gallarix.hxkh.Bean.planitemBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.refreshlayout.BGANormalRefreshViewHolder;
import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;

/**
 * onCreate builds the views before reading the host, and the first request only starts from
 * onResume, so mRefreshLayout and mHost are both set before any fetch.
 */
public class MonthlycheckActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate {

    private ImageView iv_back;
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_item1;
    private String mHost;
    /**
     * One-based page number sent as "current"; reset to 1 before every full reload, incremented
     * before each load-more and decremented again if that load-more request fails.
     */
    private int PageIndex = 1;
    /**
     * The launch intent, reused on item click to carry extras to the detail screen; keys written
     * by an earlier click are overwritten, and any other extras it already had stay in it.
     */
    private Intent intent;
    /**
     * Rows in the order the server returned them; cleared only when a first-page request succeeds,
     * so a failed reload keeps the old rows visible.
     */
    private ArrayList<planitemBean> listplan = new ArrayList<>();

    private MonthlycheckActivity mContext;
    private MyAdapter adapter;
    private SearchView sv_item;
    /**
     * Search filter sent as "planName"; it stays null until the user submits a query or clears the
     * search box.
     */
    private String planName;// 计划名称


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthlycheck);
        mContext = this;
        intiView();
        intData();
    }


    private void intData() {
        intent = getIntent();
        // Server base URL taken from shared preferences, with a built-in default when none is
        // stored; every request path is appended to it.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
    }

    /*
    在页面显示完成后立即刷新
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made on the detail screen show up when
        // the user comes back.
        mRefreshLayout.beginRefreshing();
    }


    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        mRefreshLayout = findViewById(R.id.listview_refresh);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        // The refresh view holder shows a loading text while the next page is being fetched.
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
            public boolean onQueryTextSubmit(String s) {
                // A submitted query restarts paging at page 1 so the filtered results are not
                // appended to the old pages.
                planName= s;
                PageIndex = 1;
                mRefreshLayout.beginRefreshing();
                // Returning false leaves the SearchView's own default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only a cleared box triggers a reload, so typing does not send a request per
                // keystroke; clearing restores the unfiltered list with an empty planName.
                if(s.length()==0){
                    planName= "";
                    PageIndex = 1;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });
    }

    /*
    列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Builds every checker's name with a trailing comma: leader "A" with members "B" and "C"
        // gives "A,B,C,".
        String confirmUser = listplan.get(i).getLeaderName() + ",";
        for (checkUserItem itemcu : listplan.get(i).getCheckUserList()) {
            confirmUser += itemcu.getName() + ",";
        }
        String checkId = listplan.get(i).getCheckId();
        String planId = listplan.get(i).getId();

        // Passes the clicked plan's identifiers, the current user's confirmation status, the
        // reporter and the check date to MCheckDetailsActivity.
        intent.putExtra("checkId", checkId);
        intent.putExtra("planId", planId);
        intent.putExtra("id", listplan.get(i).getConfirmId());
        intent.putExtra("confirmStatus", listplan.get(i).getNowUserConfirmStatus());
        intent.putExtra("checkUserName", listplan.get(i).getCheckUserName());
        intent.putExtra("checkDate", listplan.get(i).getCheckDate());

        intent.putExtra("confirmUser", confirmUser);//全部检查人员
        intent.setClass(mContext, MCheckDetailsActivity.class);
        startActivity(intent);
    }


    /*
    网络请求
     */

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Any full refresh, whether pulled by the user or started by code, always reloads from the
        // first page.
        PageIndex = 1;
        GetMplanList(false);
    }

    /**
     * ismore selects the mode: false replaces listplan with the page, true appends it and rolls
     * PageIndex back on network failure.
     */
    private void GetMplanList(boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String action = "/hidden-perils/plan-table/my-plan";
        String url = mHost + action;

        // The auth token comes from shared preferences; an empty string is sent when none is
        // stored.
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("current", PageIndex);
        // Twenty records are requested per page.
        params.addFormDataPart("size", "20");
        params.addFormDataPart("planName", planName);

        Log.e("GetMplanList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            protected void onSuccess(String t1) {
                super.onSuccess(t1);
                Log.e("GetMplanList", t1);
                JSONObject json = JSONObject.parseObject(t1);
                // A success response holds a "data" object whose "records" array is parsed into
                // planitemBean rows.
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    if (!ismore) {
                        listplan.clear();
                    }
                    listplan.addAll(JSONObject.parseArray(datajson.getString("records"), planitemBean.class));
                    adapter.notifyDataSetChanged();
                } else {
                    // On a reported failure only the numeric response code is shown.
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // Undoing the increment lets the next pull-up retry the same page: a failed load
                // of page 3 resets PageIndex to 2, so the next load-more asks for page 3 again.
                if (ismore) {
                    PageIndex--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The same callback serves both modes, so both the refresh and load-more
                // indicators are stopped, whether the request succeeded or failed.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        PageIndex++;
        GetMplanList(true);
        return true;
    }

    /*
    回退
     */

    private void showNormalDialog(planitemBean item) {
        // Confirm sends the given plan back through GetMplanfallback; the close button does
        // nothing beyond dismissing the dialog.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle("是否确定回退月检计划");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GetMplanfallback(item);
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
     * Posts the plan id to the fallback endpoint and, if the server reports success, reloads the
     * list from page 1.
     */
    private void GetMplanfallback(planitemBean item) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String action = "/hidden-perils/plan-table/fallback";
        String url = mHost + action;

        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", item.getId());

        Log.e("GetMplanList", url);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String t1) {
                super.onSuccess(t1);
                Log.e("GetMplanfallback", t1);
                JSONObject json = JSONObject.parseObject(t1);
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // The parsed data is not used; success alone triggers the reload so the plan's
                    // new status is shown.
                    mRefreshLayout.beginRefreshing();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("errorCode", "" + errorCode);
                // An HTTP 400 is shown as a message that sending back is not allowed within the
                // plan date; other failure codes are only logged.
                if (errorCode == 400) {
                    Toast.makeText(mContext, "计划日期内，不可回退！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /*
    删除
     */
    private void postRemove(planitemBean item) {
        // Posts the plan id as "ids" to the remove endpoint and reloads the list when the server
        // reports success.
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String action = "/hidden-perils/plan-table/remove";
        String url = mHost + action;

        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("ids", item.getId());

        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String t1) {
                super.onSuccess(t1);
                JSONObject json = JSONObject.parseObject(t1);
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    mRefreshLayout.beginRefreshing();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("errorCode", "" + errorCode);
                // As with the fallback request, only a 400 produces a toast; other errors are only
                // logged.
                if (errorCode == 400) {
                    Toast.makeText(mContext, "计划日期内，不可回退！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled here; list rows and row buttons use their own listeners.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Binds each element of listplan to a newly inflated lv_mcitem row; getCount follows listplan,
     * so notifyDataSetChanged after each fetch redraws the list.
     */
    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return listplan.size();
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
            planitemBean item = listplan.get(i);
            // A new row view is inflated on every call and the recycled view passed in is ignored.
            View layview = getLayoutInflater().inflate(R.layout.lv_mcitem, null);
            Button bt_ht = layview.findViewById(R.id.bt_ht);
            TextView tv_planName = layview.findViewById(R.id.tv_planName);
            tv_planName.setText(item.getPlanName());
            TextView tv_checkName = layview.findViewById(R.id.tv_checkName);
            tv_checkName.setText("检查表:" + item.getCheckName());
            TextView tv_checkUser = layview.findViewById(R.id.tv_checkUser);
            tv_checkUser.setText("填报人:" + item.getCheckUserName());

            /*当前用户是填报人时标红*/
            String username = SPUtils.getString(mContext, "username", "");
            // The reporter line turns red when it matches the logged-in username stored in
            // preferences and is black otherwise.
            tv_checkUser.setTextColor(item.getCheckUserName().equals(username) ? Color.parseColor("#ff0000") : Color.parseColor("#000000"));

            TextView tv_leaderName = layview.findViewById(R.id.tv_leaderName);
            tv_leaderName.setText("组长:" + item.getLeaderName());
            TextView tv_checkUserList = layview.findViewById(R.id.tv_checkUserList);
            String strcu = "";
            // Text is rewritten on each pass with the trailing comma removed, so members "B" and
            // "C" end as "组员:B,C".
            for (int j = 0; j < item.getCheckUserList().size(); j++) {
                checkUserItem itemcu = item.getCheckUserList().get(j);
                strcu += itemcu.getName() + ",";
                tv_checkUserList.setText("组员:" + strcu.substring(0, strcu.length() - 1));
            }
            TextView tv_planDate = layview.findViewById(R.id.tv_planDate);
            tv_planDate.setText("日期:" + item.getPlanDate());
            ImageView iv_planStatus = layview.findViewById(R.id.iv_planStatus);

            TextView tv_NowUserConfirmStatus = layview.findViewById(R.id.tv_NowUserConfirmStatus);
            tv_NowUserConfirmStatus.setVisibility(View.VISIBLE);
            //检查人的状态
            switch (item.getNowUserConfirmStatus()) {
                case "2":
                    tv_NowUserConfirmStatus.setText("我的状态：未确认");
                    tv_NowUserConfirmStatus.setTextColor(Color.parseColor("#ff0000"));
                    break;
                case "3":
                    tv_NowUserConfirmStatus.setText("我的状态：已确认");
                    tv_NowUserConfirmStatus.setTextColor(Color.parseColor("#FF03DAC5"));
                    break;
                default:
                    String checkDate = item.getCheckDate();
                    tv_NowUserConfirmStatus.setText(checkDate.isEmpty() ? "我的状态：待检查" : "我的状态：已检查");
                    tv_NowUserConfirmStatus.setTextColor(checkDate.isEmpty() ? Color.parseColor("#ff0000") : Color.parseColor("#FF03DAC5"));
                    break;
            }
            //计划的状态
            int planStatus = item.getPlanStatus();
            // Plan statuses 0, 1, 2 and 4 each pick an icon; any other value leaves the image set
            // by the row layout.
            switch (planStatus) {
                case 0:
                    iv_planStatus.setImageResource(R.mipmap.ic_hd_status8);
                    break;
                case 1:
                    iv_planStatus.setImageResource(R.mipmap.ic_hd_status7);
                    break;
                case 2:
                    iv_planStatus.setImageResource(R.mipmap.ic_mc_status1);
                    break;
                case 4:
                    iv_planStatus.setImageResource(R.mipmap.ic_hd_status6);
                    break;

            }
            // The send-back button is hidden only for plan status 1 and shown for every other
            // status.
            bt_ht.setVisibility(planStatus == 1 ? View.GONE : View.VISIBLE);
            bt_ht.setOnClickListener(new MyHtOnClick(item));
            return layview;
        }


    }

    /**
     * Holds the row's plan as it was when the row was bound, so the dialog acts on that plan even
     * if listplan is reloaded before the tap.
     */
    class MyHtOnClick implements View.OnClickListener {
        planitemBean mitem;
        public MyHtOnClick(planitemBean item) {
            mitem = item;
        }

        @Override
        public void onClick(View view) {
            showNormalDialog(mitem);
        }

    }

}
