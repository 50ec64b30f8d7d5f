/*
 * Receives JPush wake results and only logs the wake type after the base class has handled it.
 */
package com.gallarix.hxkh;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.service.WakedResultReceiver;

public class MyWakedResultReceiver extends WakedResultReceiver {
	@Override
	public void onWake(Context context, int wakeType) {
		super.onWake(context, wakeType);
		Log.e("MyWakedResultReceiver:", "wakeType="+wakeType);
	}
}
