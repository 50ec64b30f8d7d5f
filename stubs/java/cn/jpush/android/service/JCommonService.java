// Stand-in for the JPush SDK (cn.jpush.android.service), written for this project; the push
// server is not rebuilt, so this service does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
