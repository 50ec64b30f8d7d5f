/*
 * Wraps a click handler so that only clicks spaced further apart than an interval reach
 * onSingleClick, and shows a centred "please don't click repeatedly" toast for the rest.
 */
package com.gallarix.hxkh.View;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.R;

/**
 * 防连续点击事件处理
 */


public abstract class OnFastClickListener implements View.OnClickListener {

    /**
     * Default of 5000 ms applies when the BaseActivity constructor is used.
     */
    private long timeInterval = 5000;
    /**
     * Starts at 0, so the first click always passes because the current time is far beyond any
     * interval.
     */
    private long mLastClickTime;
    private BaseActivity mContext;

    /**
     * @param interval 自定义屏蔽连续点击时间
     */
    public OnFastClickListener(long interval) {
        this.timeInterval = interval;
    }

    public OnFastClickListener(BaseActivity mContext) {
        this.mContext = mContext;

    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // With the 5000 ms default, clicks at t and t+3000 give a toast on the second click; since
        // the time is updated only on accepted clicks, the window counts from the last accepted
        // click, not the last tap.
        if (nowTime - mLastClickTime > timeInterval) {
            onSingleClick();
            mLastClickTime = nowTime;
        } else {
            // 未传入 Activity 时使用被点击视图的 Context
            Context context = mContext != null ? mContext : v.getContext();
            View layview=LayoutInflater.from(context).inflate(R.layout.lay_toast_hiti,null);
            TextView tv_error=layview.findViewById(R.id.tv_error);
            tv_error.setText("请勿重复点击");
            Toast toast=new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layview);
            toast.show();
        }
    }

    protected abstract void onSingleClick();

}
