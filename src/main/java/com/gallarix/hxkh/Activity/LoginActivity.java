/*
 * Logs the user in by chaining requests, each started only from the previous one's callback. The
 * button saves the typed host. If there is no network, it opens the main screen at once in offline
 * mode. Otherwise Getexclusive fetches a tenant id, and Posttoken posts the credentials with it
 * and stores the returned session fields in settings. GetdictList then fetches each dictionary
 * code one after another and opens the main screen when the last one is done. A failed or
 * unsuccessful tenant or token step shows a toast and stops the chain, leaving the user on this
 * screen.
 */
package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.MD5Utils;
import com.gallarix.hxkh.Utils.NetWorkUtils;
import com.gallarix.hxkh.Utils.PortUtils;
import com.gallarix.hxkh.Utils.SPUtils;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private LoginActivity mContext;
	private EditText et_host;
	private EditText et_username;
	private EditText et_password;
	private Button bt_login;
	private String mHost;
	//登录后缓存的隐患字典，离线上报时使用
	private String[] dictcodes = {"hazard_level", "hazard_type", "hazard_title"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		intiView();
		intData();
	}

	private void intData() {
		// An empty default leaves the host field blank on first run; after that it shows the last
		// host typed.
		mHost = SPUtils.getString(mContext, "mHost", "");
		et_host.setText(mHost);
	}

	private void intiView() {
		et_host = findViewById(R.id.et_host);
		et_username = findViewById(R.id.et_username);
		et_password = findViewById(R.id.et_password);
		bt_login = findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_login:
				// The host is read and saved before the network check, so offline entry and every
				// later screen use the host just typed.
				mHost = et_host.getText().toString();
				SPUtils.setString(mContext, "mHost", mHost);
				// Offline login skips all requests and relies on whatever session and dictionaries
				// earlier logins left in settings.
				if (NetWorkUtils.isNetworkConnected(mContext)) {
					Getexclusive();
				} else {
					//无网络，离线进入
					toMain(false);
				}
				break;
		}
	}

	//获取系统码
	private void Getexclusive() {
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost + PortUtils.Getexclusive;

		Log.e("Getexclusive", url);
		HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				Log.e("Getexclusive", s);
				JSONObject json = JSONObject.parseObject(s);
				// Only a successful reply passes its data on as the tenant id. Otherwise the code
				// is shown and no login request is made.
				if (json.getBoolean("success")) {
					Posttoken(json.getString("data"));
				} else {
					Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				Log.e("Getexclusive", "errorCode:" + msg);
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	//登录
	private void Posttoken(String tenantId) {
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost + PortUtils.Posttoken;
		// The tenant id from Getexclusive is sent along with the credentials, so this request only
		// runs after that one succeeds.
		params.addFormDataPart("tenantId", tenantId);
		params.addFormDataPart("username", et_username.getText().toString());
		// The password goes out as its 32-digit lower-case MD5 hex, not as typed.
		params.addFormDataPart("password", MD5Utils.parseStrToMd5L32(et_password.getText().toString()));
		params.addFormDataPart("grant_type", "password");

		Log.e("Posttoken", url);
		HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				Log.e("Posttoken", s);
				JSONObject json = JSONObject.parseObject(s);
				// The token is stored with the "bearer " prefix, so later requests can send the
				// saved value as their Blade-Auth header unchanged.
				SPUtils.setString(mContext, "Blade-Auth", "bearer " + json.getString("access_token"));
				SPUtils.setString(mContext, "username", json.getString("user_name"));
				SPUtils.setString(mContext, "nickname", json.getString("nick_name"));
				SPUtils.setString(mContext, "user_id", json.getString("user_id"));
				SPUtils.setString(mContext, "dept_id", json.getString("dept_id"));
				SPUtils.setString(mContext, "role_name", json.getString("role_name"));
				SPUtils.setString(mContext, "avatar", json.getString("avatar"));
				// The dictionary chain starts here, after the token is saved, because each
				// dictionary request sends that token.
				GetdictList(0);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				Log.e("Posttoken", "errorCode:" + msg);
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	//依次缓存隐患字典，全部完成后进入首页
	private void GetdictList(final int index) {
		// This ends the chain: with three codes, indices 0, 1 and 2 make requests and index 3
		// opens the main screen in online mode.
		if (index >= dictcodes.length) {
			toMain(true);
			return;
		}
		// code and index are final so the anonymous callback can use them after this method
		// returns.
		final String code = dictcodes[index];
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost + "/blade-system/dict-biz/dictionary";
		// This reads the token Posttoken stored just before the chain started.
		params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
		params.addFormDataPart("code", code);

		HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				Log.e("GetdictList", s);
				JSONObject json = JSONObject.parseObject(s);
				if (json.getBoolean("success")) {
					// The data is saved under the code itself as key, e.g. the "hazard_type" entry
					// holds that dictionary's JSON text. An unsuccessful reply leaves the earlier
					// saved value in place.
					SPUtils.setString(mContext, code, json.getString("data"));
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// A failure is only logged; the chain still moves on from onFinish.
				Log.e("GetdictList", "errorCode:" + msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Advancing here, rather than in onSuccess, requests each code in turn whether or
				// not the previous one succeeded, so one bad dictionary does not block login.
				GetdictList(index + 1);
			}
		});
	}

	private void toMain(boolean isNet) {
		// The saved flag tells later screens whether this session was entered online or offline.
		SPUtils.setBoolean(mContext, "isNet", isNet);
		startActivity(new Intent(mContext, MainActivity.class));
		// Finishing removes the login screen, so pressing back from the main screen does not
		// return to it.
		finish();
	}
}
