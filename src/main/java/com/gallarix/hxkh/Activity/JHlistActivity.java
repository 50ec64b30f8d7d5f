/*
 * Shows a paged, searchable list of records of the jhType passed in the intent, reloading on each
 * resume. The refresh layout's delegate callbacks drive GetJHList: a pull-down resets PageIndex to
 * 1 and replaces the list, while a load-more advances PageIndex and appends. Search text is stored
 * in jhStatus and sent as a filter on the next refresh. Tapping a row opens JHDetailsActivity for
 * that record with its actions hidden.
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
import com.gallarix.hxkh.Bean.jhitemBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.refreshlayout.BGANormalRefreshViewHolder;
import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;

public class JHlistActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {

    private JHlistActivity mContext;
    private Intent intent;
    private String mHost,jhStatus,jhType;
    private TextView tv_title;
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_item1;
    /**
     * One-based number of the last page requested; refresh resets it, load-more raises it before
     * the request, and a failed load-more lowers it again.
     */
    private int PageIndex = 1;
    private ImageView iv_back;
    private SearchView sv_item;
    private ArrayList<jhitemBean> listjh = new ArrayList<jhitemBean>();
    private MyAdapter adapter;
    private StringBuffer sb = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jhlist);
        mContext = this;
        intData();
        intiView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a refresh on every return to the foreground, including coming back from the
        // details screen; this is also the first load, since onCreate requests nothing itself.
        mRefreshLayout.beginRefreshing();
    }

    private void intData() {
        intent = getIntent();
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        jhType = intent.getStringExtra("jhType");
    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        // jhType "1" gives the reward-list title and any other value the assessment-list title; a
        // missing extra makes equals throw.
        if (jhType.equals("1")){
            tv_title.setText("奖励列表");
        }else {
            tv_title.setText("考核列表");
        }
        mRefreshLayout = findViewById(R.id.listview_refresh);
        // 为BGARefreshLayout 设置代理
        mRefreshLayout.setDelegate(mContext);
        // 显示上拉加载更多控件
        mRefreshLayout.setIsShowLoadingMoreView(true);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        // 设置下拉刷新头部控件的效果，到达一定的下拉距离弹回的效果
        refreshViewHolder.setSpringDistanceScale(0.2f);
        // 设置正在加载更多时的提示文字
        refreshViewHolder.setLoadingMoreText("正在加载更多");
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        lv_item1 = findViewById(R.id.lv_item1);
        adapter = new MyAdapter();
        lv_item1.setAdapter(adapter);
        lv_item1.setOnItemClickListener(this);
        sv_item = findViewById(R.id.sv_item);
        // Both handlers return false, leaving the SearchView's default handling in place.
        sv_item.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                // The submitted text becomes the jhStatus filter and paging restarts at 1 before
                // the refresh.
                jhStatus=s;
                PageIndex = 1;
                mRefreshLayout.beginRefreshing();
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // Only clearing the box refreshes here; typing alone does not, so a partial query
                // is sent only on submit.
                if (s.length() == 0) {
                    jhStatus = "";
                    PageIndex = 1;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        PageIndex = 1;
        GetJHList(false);
    }

    private void GetJHList(final boolean ismore) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/hidden-jh/hidden-jh-apply-page";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // Asks for 20 records per page, counting pages from 1.
        params.addFormDataPart("current", PageIndex);
        params.addFormDataPart("size", "20");
        params.addFormDataPart("jhType", jhType);
        // jhStatus holds null until the search box is first submitted or cleared.
        params.addFormDataPart("jhStatus", jhStatus);
        Log.e("GetJHList", params.toString());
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
                    // A refresh clears first so page 1 replaces the old rows, while a load-more
                    // keeps them and appends the new page.
                    if (!ismore) {
                        listjh.clear();
                    }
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
                // A failed load-more gives its page back, so the next one asks for it again.
                if (ismore) {
                    PageIndex = PageIndex - 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends both the refresh and load-more indicators whatever the outcome, since
                // either kind of call may have started this request.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Advances the page before requesting it; e.g. with two pages loaded, this request asks
        // for page 3.
        PageIndex = PageIndex + 1;
        GetJHList(true);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        jhitemBean item = listjh.get(position);
        intent.putExtra("id",item.getId());
        intent.putExtra("jhType",item.getJhStatus());
        intent.putExtra("todoStatus","2");
        intent.putExtra("todoId",item.getTodoId());
        intent.setClass(mContext,JHDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds each row fresh from lv_jhitem; getItem and getItemId return fixed placeholders, so
     * onItemClick reads listjh by position instead.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listjh.size();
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
            jhitemBean item = listjh.get(position);
            View layview = getLayoutInflater().inflate(R.layout.lv_jhitem, null);
            TextView tv_jhName = layview.findViewById(R.id.tv_jhName);
            tv_jhName.setText(item.getJhName());
            TextView tv_jhYearMonth = layview.findViewById(R.id.tv_jhYearMonth);
            tv_jhYearMonth.setText(item.getJhYearMonth());
            TextView tv_jhCause = layview.findViewById(R.id.tv_jhCause);
            tv_jhCause.setText("原因"+item.getJhCause());
            TextView tv_ul = layview.findViewById(R.id.tv_ul);
            // The two extra labels in the row layout are hidden for every row on this screen.
            tv_ul.setVisibility(View.GONE);
            TextView tv_gl = layview.findViewById(R.id.tv_gl);
            tv_gl.setVisibility(View.GONE);
            ImageView iv_Status = layview.findViewById(R.id.iv_Status);
          // Status "1" to "3" picks its matching icon; any other value leaves the layout's default
          // image, and a null status makes the string switch throw.
          switch (item.getJhStatus()){
              case "1":
                  iv_Status.setImageResource(R.mipmap.ic_jh_status1);
                  break;
              case "2":
                  iv_Status.setImageResource(R.mipmap.ic_jh_status2);
                  break;
              case "3":
                  iv_Status.setImageResource(R.mipmap.ic_jh_status3);
                  break;
              default:
                  break;
          }
            return layview;
        }
    }
}
