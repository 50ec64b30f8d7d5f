/*
 * Shows the members of one check and plan, each with a confirmation state. Callers open it through
 * startActivity, which puts checkId and planId in the intent. onCreate builds the list view and
 * adapter first. intData then reads those ids and the host and fetches the member list, whose
 * result replaces listcheckuser and refreshes the adapter.
 */
package com.gallarix.hxkh.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.checkUserItem;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;

import java.util.ArrayList;

public class CheckUserQrActivity extends BaseActivity implements View.OnClickListener {
	private CheckUserQrActivity mContext;
	private ImageView iv_back;
	private ListView lv_item;
	private String mHost;
	private Intent intent;
	private String checkId;  //检查id
	private String planId;  //计划id
	/**
	 * This is the backing list for MyAdapter. It is filled only by a successful fetch, which
	 * clears and refills it so a repeated fetch does not duplicate rows.
	 */
	private ArrayList<checkUserItem> listcheckuser = new ArrayList<checkUserItem>();
	private MyAdapter adapter;

	public static void startActivity(String checkId, String planId, Activity mActivity) {
		Intent intent = new Intent(mActivity, CheckUserQrActivity.class);
		intent.putExtra("checkId",checkId);
		intent.putExtra("planId",planId);

		mActivity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_user_qr);
		mContext = this;
		intiView();
		// intiView runs first because the fetch callback started from intData calls
		// adapter.notifyDataSetChanged, so adapter must already exist.
		intData();
	}

	private void intData() {
		intent = getIntent();
		mHost = SPUtils.getString(mContext, "mHost","http://203.0.113.10:8098");

		checkId = intent.getStringExtra("checkId");
		planId = intent.getStringExtra("planId");

		getCheckUserlist();
	}

	private void intiView() {
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		lv_item = findViewById(R.id.lv_item);
		adapter = new MyAdapter();
		lv_item.setAdapter(adapter);
	}

	private void getCheckUserlist(){
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost +"/hidden-perils/table-led-confirm/get-members-list";
		params.addHeader("Blade-Auth", SPUtils.getString(mContext,"Blade-Auth",""));
		params.addFormDataPart("checkId", checkId);
		params.addFormDataPart("planId", planId);
		Log.e("getdeplist",params.toString());
		Log.e("getdeplist", url);
		HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				Log.e("getdeplist",s);
				JSONObject json = JSONObject.parseObject(s);
				// On a false success flag the list is left as it was and no message is shown; only
				// request failures produce a toast.
				if (json.getBoolean("success")){
					listcheckuser.clear();
					listcheckuser.addAll(JSONObject.parseArray(json.getString("data"), checkUserItem.class));
					adapter.notifyDataSetChanged();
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
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

		}
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listcheckuser.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; getView reads rows straight from
			// listcheckuser by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			checkUserItem item  = listcheckuser.get(position);
			// A new row is inflated on every call, so the convertView passed in is never reused.
			convertView = getLayoutInflater().inflate(R.layout.lv_item2,null);
			TextView tv_item1 = convertView.findViewById(R.id.tv_item1);
			tv_item1.setText(item.getLeaderName());

			TextView tv_item2 = convertView.findViewById(R.id.tv_item2);
			// Any status other than 3 is drawn red and 3 is drawn black. For example, status 2
			// gives red "待确认", while status 3 gives black text of the confirm time followed by the
			// confirmed label.
			tv_item2.setTextColor(Color.parseColor(item.getConfirmStatus()!=3?"#ff0000":"#000000"));
			// A status outside 1 to 3 matches no case, so tv_item2 keeps the layout's own text but
			// is still red.
			switch (item.getConfirmStatus()){
				case 1:
					tv_item2.setText("待检查");
					break;
				case 2:
					tv_item2.setText("待确认");
					break;
				case 3:
					tv_item2.setText(item.getConfirmTime()+"已确认");
					break;
			}


			return convertView;
		}
	}
}
