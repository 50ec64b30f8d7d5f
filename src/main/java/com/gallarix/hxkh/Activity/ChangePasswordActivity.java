/*
 * Lets a signed-in user change their password. The form requires the old and new fields and checks
 * that both new entries match, then posts MD5 hashes of all three values with the stored auth
 * token. The base URL is read from shared preferences in onCreate, so it is set before any submit.
 * On a success flag the screen shows a toast and closes; otherwise it shows the returned code or
 * failure message.
 */
package com.gallarix.hxkh.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.MD5Utils;
import com.gallarix.hxkh.Utils.SPUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	private ChangePasswordActivity mContext;
	private ImageView iv_back;
	private Button bt_ok;
	private EditText et_oldPassword;
	private EditText et_newPassword;
	private EditText et_newPassword1;
	private String mHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		mContext = this;
		// intiView wires the click handlers, and intData fills mHost, which ChangePassword
		// concatenates into its URL.
		intiView();
		intData();
	}

	private void intData() {
		mHost = SPUtils.getString(mContext, "mHost","http://203.0.113.10:8098");
	}

	private void intiView() {
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		bt_ok = findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		et_oldPassword = findViewById(R.id.et_oldPassword);
		et_newPassword = findViewById(R.id.et_newPassword);
		et_newPassword1 = findViewById(R.id.et_newPassword1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_ok:
				// Only the old and the first new password are checked for emptiness. An empty
				// confirm field falls through to the equality test below, which fails against a
				// filled new password and shows the mismatch toast.
				if (TextUtils.isEmpty(et_oldPassword.getText().toString())){
					Toast.makeText(mContext,"您还没填写旧密码",Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(et_newPassword.getText().toString())){
					Toast.makeText(mContext,"您还没填写新密码",Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_newPassword.getText().toString().equals(et_newPassword1.getText().toString())){
					// The confirm value is passed along even though it equals the new one, so both
					// form fields are sent.
					ChangePassword(et_oldPassword.getText().toString(),et_newPassword.getText().toString(),et_newPassword1.getText().toString());
				}else {
					Toast.makeText(mContext,"新密码不一致",Toast.LENGTH_SHORT).show();
				}

		}
	}

	private void ChangePassword(String oldPassword, String newPassword, String newPassword1){
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost +"/blade-user/update-password";
		// The stored token goes in the Blade-Auth header, and an empty string is sent when none is
		// stored.
		params.addHeader("Blade-Auth", SPUtils.getString(mContext,"Blade-Auth",""));
		// Each value is hashed with MD5Utils.parseStrToMd5L32 before sending, so the request
		// carries hashes rather than the typed text.
		params.addFormDataPart("oldPassword", MD5Utils.parseStrToMd5L32(oldPassword));
		params.addFormDataPart("newPassword", MD5Utils.parseStrToMd5L32(newPassword));
		params.addFormDataPart("newPassword1", MD5Utils.parseStrToMd5L32(newPassword1));

		HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				JSONObject json = JSONObject.parseObject(s);
				// The outcome depends on the body's success field. On false, the numeric code is
				// shown as the toast text and the screen stays open for another attempt.
				if (json.getBoolean("success")){
					Toast.makeText(mContext,"修改密码成功",Toast.LENGTH_SHORT).show();
					ChangePasswordActivity.this.finish();
				}else {
					Toast.makeText(mContext,json.getInteger("code")+"",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				Log.e("ChangePassword","errorCode:"+msg);
				Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
