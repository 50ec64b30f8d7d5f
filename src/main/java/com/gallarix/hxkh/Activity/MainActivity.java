/*
 * Home screen holding seven entries, each of which opens its own screen, with MineFragment placed
 * in the fl_mine container. Every click builds a fresh Intent so no extras carry over between
 * entries.
 */
package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.MineFragment;
import com.gallarix.hxkh.R;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private MainActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		intiView();
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_mine, new MineFragment()).commit();
		}
	}

	private void intiView() {
		findViewById(R.id.tv_inspection).setOnClickListener(this);
		findViewById(R.id.tv_msb).setOnClickListener(this);
		findViewById(R.id.tv_mhd).setOnClickListener(this);
		findViewById(R.id.tv_mzg).setOnClickListener(this);
		findViewById(R.id.tv_mqr).setOnClickListener(this);
		findViewById(R.id.tv_hysta).setOnClickListener(this);
		findViewById(R.id.tv_jhmana).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//每次新建Intent，列表页会把启动它的Intent带到详情页
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.tv_inspection://隐患排查
				intent.setClass(mContext, InspectionActivity.class);
				break;
			case R.id.tv_msb://我的上报
				intent.setClass(mContext, MsbActivity.class);
				break;
			case R.id.tv_mhd://我的隐患
				intent.setClass(mContext, MhdActivity.class);
				break;
			case R.id.tv_mzg://我的整改
				intent.setClass(mContext, MzgActivity.class);
				break;
			case R.id.tv_mqr://我的确认
				// Only the confirmation entry carries the "Mqr" extra.
				intent.putExtra("Mqr", "Mqr");
				intent.setClass(mContext, MqrActivity.class);
				break;
			case R.id.tv_hysta://隐患统计
				intent.setClass(mContext, HyStaActivity.class);
				break;
			case R.id.tv_jhmana://奖惩管理
				intent.setClass(mContext, JHmanaActivity.class);
				break;
			default:
				// Unknown ids return early, so startActivity is never called with an Intent that
				// has no target class.
				return;
		}
		startActivity(intent);
	}
}
