/*
 * Handles JPush broadcasts. Registration and custom messages are only logged, and arriving
 * notifications have their title, alert and extras logged. An opened notification starts
 * MainActivity, then uses the type field of the notification's JSON extras to pick a detail
 * screen. Some types open directly with the given id; others first query a server list endpoint
 * and open the detail screen for the first record returned. The host read in openNotification is
 * stored in mHost and used by the three fetch helpers to build their URLs.
 */
package com.gallarix.hxkh;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.Activity.JHDetailsActivity;
import com.gallarix.hxkh.Activity.MCheckDetailsActivity;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.MhdDetailsActivity;
import com.gallarix.hxkh.Activity.MsbDetailsActivity;
import com.gallarix.hxkh.Activity.MzgDetailsActivity;
import com.gallarix.hxkh.Bean.checkUserItem;
import com.gallarix.hxkh.Bean.jhitemBean;
import com.gallarix.hxkh.Bean.mhditemBean;
import com.gallarix.hxkh.Bean.planitemBean;
import com.gallarix.hxkh.Utils.SPUtils;

import java.util.List;

public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	/**
	 * Looked up on the first broadcast and reused on later ones by the same receiver instance.
	 */
	private NotificationManager nm;
	private String mHost;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Bundle bundle = intent.getExtras();
		// Dispatch is by action string, and any other action is only logged.
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			Log.d(TAG, "JPush用户注册成功");

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "接受到推送下来的自定义消息");

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "接受到推送下来的通知");
			receivingNotification(context,bundle);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			openNotification(context,bundle);

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	/*接收到消息*/
	private void receivingNotification(Context context, Bundle bundle){
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Log.d(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Log.d(TAG, "extras : " + extras);
	}

	/*点击打开了*/
	private void openNotification(final Context context, Bundle bundle){
		// mHost is refreshed on each open and read later by GetMqrList, GetJHList and GetMplanList
		// when they build URLs.
		mHost = SPUtils.getString(context, "mHost","http://203.0.113.10:8098");

		String extras = bundle.getString("cn.jpush.android.EXTRA");
		Intent mIntent = new Intent(context, MainActivity.class);
		mIntent.putExtra("cn.jpush.android.EXTRA", extras);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// MainActivity is started before the detail screen so the detail opens on top of it. Both
		// intents carry FLAG_ACTIVITY_NEW_TASK because they are started from a receiver's context
		// rather than an activity.
		context.startActivity(mIntent);

		//跳转到详情界面
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		JSONObject json = JSONObject.parseObject(extras);
		// When the extras hold no JSON object with at least one key, only MainActivity is opened.
		if (json != null && json.size()>0){
			String type = json.getString("type");

			// A missing type is mapped to the empty string, which reaches the default branch,
			// because switching on a null String would throw.
			switch (type == null ? "" : type){
				case "wdsb" :
					intent.putExtra("id",json.getString("id"));
					intent.setClass(context, MsbDetailsActivity.class);
					context.startActivity(intent);
					break;
				case "wdzg" :
					intent.putExtra("id",json.getString("id"));
					intent.setClass(context, MzgDetailsActivity.class);
					context.startActivity(intent);
					break;
				case "wdyh" :
					intent.putExtra("id",json.getString("id"));
					intent.putExtra("route","我的隐患");
					intent.setClass(context, MhdDetailsActivity.class);
					context.startActivity(intent);
					break;
				case "wdqr" :
					GetMqrList(context, intent, json.getString("id"));
					break;
				case "khqr" :
					GetJHList(context, intent, json.getString("id"),"2","4");
					break;
				case "jlqr" :
					GetJHList(context, intent, json.getString("id"),"1","3");
					break;
				case "jcjh" :
					// jcjh passes an empty Mqr, which GetMplanList puts on the intent unchanged.
					GetMplanList(context, intent, json.getString("id"),"");
					break;
				default:break;
			}



		}


	}


	/*个人确认列表*/
	private void GetMqrList(Context context, Intent intent, String troubleId){
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost +"/hidden-perils/my-affirm-page";
		params.addHeader("Blade-Auth", SPUtils.getString(context,"Blade-Auth",""));
		params.addFormDataPart("troubleId", troubleId);
		Log.e("GetMqrList",url);

		HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				Log.e("GetMqrList",s);
				JSONObject json = JSONObject.parseObject(s);
				if (json.getBoolean("success")){
					// The data field is itself an object whose records field holds the array, so
					// the body is parsed in two steps.
					JSONObject jData = JSONObject.parseObject(json.getString("data"));
					List<mhditemBean> items = JSONObject.parseArray(jData.getString("records"), mhditemBean.class);
					// An item already handled comes back with no records, and nothing more opens.
					if (items.isEmpty()) return;
					mhditemBean bean = items.get(0);
					intent.putExtra("id",bean.getId());
					intent.putExtra("todoId",bean.getTodoId());
					intent.putExtra("todoObj",bean.getTodoObj());
					intent.putExtra("todoStatus",bean.getTodoStatus());
					intent.putExtra("Mqr","Mqr");
					intent.putExtra("route","我的确认");
					intent.setClass(context, MhdDetailsActivity.class);
					context.startActivity(intent);
				}else {
					Toast.makeText(context,json.getInteger("code")+"",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/*确认列表，打开第一条的详情*/
	private void GetJHList(Context context,Intent intent,String jhApplyId,String jhType,String todoObj){
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost +"/hidden-perils/hidden-jh/hidden-jh-affirm-page";
		params.addHeader("Blade-Auth", SPUtils.getString(context,"Blade-Auth",""));
		params.addFormDataPart("jhApplyId", jhApplyId);
		params.addFormDataPart("jhType", jhType);
		params.addFormDataPart("todoObj", todoObj);
		Log.e("GetJHList",params.toString());

		HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				Log.e("GetJHList",s);
				JSONObject json = JSONObject.parseObject(s);
				if (json.getBoolean("success")){
					JSONObject jData = JSONObject.parseObject(json.getString("data"));
					List<jhitemBean> items = JSONObject.parseArray(jData.getString("records"), jhitemBean.class);
					if (items.isEmpty()) return;
					jhitemBean item = items.get(0);

					intent.putExtra("id", item.getId());
					// The record's jhStatus is sent under the key jhType, not the jhType argument
					// of this method.
					intent.putExtra("jhType", item.getJhStatus());
					intent.putExtra("todoStatus", item.getTodoStatus());
					intent.putExtra("todoId", item.getTodoId());
					intent.setClass(context, JHDetailsActivity.class);
					context.startActivity(intent);
				}else {
					Toast.makeText(context,json.getInteger("code")+"",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/*我的计划，打开检查详情*/
	private void GetMplanList(Context context,Intent intent,String id,String Mqr){
		// Looks up the plan by id and opens MCheckDetailsActivity for the first plan, passing its
		// check, plan and confirm ids, status, checker, date and confirmer names.
		RequestParams params = new RequestParams(new MyHttpCycleContext());
		String url = mHost +"/hidden-perils/plan-table/my-plan";
		params.addHeader("Blade-Auth", SPUtils.getString(context,"Blade-Auth",""));
		params.addFormDataPart("id", id);

		Log.e("GetMplanList",url);
		HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(String s) {
				super.onSuccess(s);
				Log.e("GetMplanList",s);
				JSONObject json = JSONObject.parseObject(s);
				if (json.getBoolean("success")){
					JSONObject jData = JSONObject.parseObject(json.getString("data"));
					List<planitemBean> items = JSONObject.parseArray(jData.getString("records"), planitemBean.class);
					if (items.isEmpty()) return;
					// The list is the leader name followed by each check user's name, each with a
					// trailing comma. For example, leader A with users B and C gives "A,B,C,".
					String confirmUserList = items.get(0).getLeaderName()+",";
					for (checkUserItem u : items.get(0).getCheckUserList()){
						confirmUserList +=u.getName()+",";
					}

					String checkId = items.get(0).getCheckId();
					String planId = items.get(0).getId();
					intent.putExtra("checkId", checkId);
					intent.putExtra("planId", planId);
					intent.putExtra("id", items.get(0).getConfirmId());
					intent.putExtra("confirmStatus", items.get(0).getNowUserConfirmStatus());
					intent.putExtra("checkUserName", items.get(0).getCheckUserName());
					intent.putExtra("checkDate", items.get(0).getCheckDate());
					intent.putExtra("confirmUser", confirmUserList);

					intent.putExtra("Mqr", Mqr);
					intent.setClass(context, MCheckDetailsActivity.class);
					context.startActivity(intent);
				}else {
					Toast.makeText(context,json.getInteger("code")+"",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

}
