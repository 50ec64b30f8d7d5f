/*
 * Gives every request created with it an empty HTTP task key.
 */
package com.gallarix.hxkh;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public class MyHttpCycleContext implements HttpCycleContext {

    @Override
    public String getHttpTaskKey() {

        return "";

    }

}
