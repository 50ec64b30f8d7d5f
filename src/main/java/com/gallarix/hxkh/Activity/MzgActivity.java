/*
 * Shows a paged, searchable list of records fetched from the server's my-mend-page endpoint, and
 * opens a details screen when a row is tapped. The refresh layout drives all loading. A pull-down
 * or a call to beginRefreshing resets to page 1 and replaces the list, while a load-more
 * increments PageIndex and appends. The search box sets hiddenTitle, which every request sends as
 * a filter. listmhd is the shared backing list: GetMzgList fills it, and MyAdapter and onItemClick
 * read it by position. onResume starts a refresh each time the screen comes to the foreground.
 */
package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.os.Bundle;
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

public class MzgActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {

    private MzgActivity mContext;
    private ImageView iv_back;
    private String mHost;
    /**
     * The launching intent, reused in onItemClick to start the details screen, so any extras it
     * arrived with are passed along together with "id".
     */
    private Intent intent;
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_item1;
    private MyAdapter adapter;
    /**
     * One-based page number sent as "current". It is reset to 1 on refresh, incremented on
     * load-more, and stepped back if a load-more request fails.
     */
    private int PageIndex = 1;
    private ArrayList<mhditemBean> listmhd = new ArrayList<>();
    private SearchView sv_item;
    /**
     * Current search filter sent with every request; it stays null until the user submits or
     * clears a search.
     */
    private String hiddenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzg);
        mContext = this;
        // intiView runs before intData, but the first request only starts from onResume, which
        // runs after onCreate, so mHost is already set by then.
        intiView();
        intData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume means that returning from the details screen reloads page 1
        // with the current filter.
        mRefreshLayout.beginRefreshing();
    }

    private void intData() {
        intent = getIntent();
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.listview_refresh);
        mRefreshLayout.setDelegate(mContext);
        // Enabling the loading-more view lets scrolling to the bottom trigger
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setIsShowLoadingMoreView(true);
        // 下拉的样式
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
            public boolean onQueryTextSubmit(String s) {
                // Submitting stores the filter and restarts from page 1; returning false lets
                // SearchView carry on with its default submit handling.
                hiddenTitle = s;
                PageIndex = 1;
                mRefreshLayout.beginRefreshing();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only a fully cleared query reloads, so typing does not send a request per
                // keystroke; clearing resets the filter to "" and shows the unfiltered list again.
                if (s.length() == 0) {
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
        // Needed for pull-down refreshes, which do not pass through the search handlers that also
        // reset the page.
        PageIndex = 1;
        GetMzgList(hiddenTitle, false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        PageIndex++;
        GetMzgList(hiddenTitle, true);
        // Returning true tells the layout that loading is in progress; onFinish of the request
        // ends it.
        return true;
    }

    /**
     * Sends a GET with the stored Blade-Auth token, the current page, a page size of 20 and the
     * filter. ismore chooses between appending the records and replacing the list.
     */
    private void GetMzgList(String hiddenTitle, boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/my-mend-page";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("current", PageIndex);
        params.addFormDataPart("size", "20");
        params.addFormDataPart("hiddenTitle", hiddenTitle);
        Log.e("GetMzgList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("GetMzgList", s);
                JSONObject json = JSONObject.parseObject(s);
                // The response must carry a boolean "success"; on true, "data.records" is parsed
                // into mhditemBean objects, otherwise the numeric "code" is shown as a toast.
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // Clearing only on a refresh makes pages accumulate: after page 2 loads with
                    // 20 records, the list holds 40 rows.
                    if (!ismore) {
                        listmhd.clear();
                    }
                    listmhd.addAll(JSONObject.parseArray(datajson.getString("records"), mhditemBean.class));
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // Undoes the increment from onBGARefreshLayoutBeginLoadingMore, so the next
                // load-more asks for the same page again; a failure while loading page 3 leaves
                // PageIndex at 2, and the retry requests 3.
                if (ismore) {
                    PageIndex--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are ended here because onFinish follows success and failure
                // alike, so whichever one was started gets stopped.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes listmhd directly, so the list and the adapter must stay in step.
        mhditemBean item = listmhd.get(position);
        intent.putExtra("id", item.getId());
        intent.setClass(mContext, MzgDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Row data comes straight from listmhd, so getCount tracks its size after each
     * notifyDataSetChanged.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            mhditemBean item = listmhd.get(position);
            View viewlay = getLayoutInflater().inflate(R.layout.lv_mhditem, null);
            TextView tv_hiddenTitle = viewlay.findViewById(R.id.tv_hiddenTitle);
            tv_hiddenTitle.setText(item.getHiddenTitleName());

            TextView tv_nowTodoUser = viewlay.findViewById(R.id.tv_nowTodoUser);
            tv_nowTodoUser.setText("当前代办人:" + item.getNowTodoUser());

            TextView tv_hazardTypeName = viewlay.findViewById(R.id.tv_hazardTypeName);
            tv_hazardTypeName.setText(item.getHazardTypeName());

            TextView tv_hazardLevelName = viewlay.findViewById(R.id.tv_hazardLevelName);
            tv_hazardLevelName.setText(item.getHazardLevelName());

            TextView tv_discoveryTime = viewlay.findViewById(R.id.tv_discoveryTime);
            tv_discoveryTime.setText(item.getDiscoveryTime());

            TextView tv_checkTypeName = viewlay.findViewById(R.id.tv_checkTypeName);
            tv_checkTypeName.setText(item.getCheckTypeName());

            TextView tv_hiddenDescribe = viewlay.findViewById(R.id.tv_hiddenDescribe);
            tv_hiddenDescribe.setText(item.getHiddenDescribe());

            TextView tv_rollbackReason = viewlay.findViewById(R.id.tv_rollbackReason);
            // The rollback reason is always hidden in this list.
            tv_rollbackReason.setVisibility(View.GONE);
            ImageView iv_hiddenStatus = viewlay.findViewById(R.id.iv_hiddenStatus);
            // Status values 1 to 7 each pick their own icon; any other value leaves the image the
            // layout declares.
            switch (item.getHiddenStatus()) {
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

            return viewlay;
        }
    }
}
