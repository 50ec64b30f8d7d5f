/*
 * Static helper that passes a delegate to a BGARefreshLayout through its setDelegate method.
 */
package com.gallarix.hxkh.View.refreshlayout.adapters;

import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;

public class BGARefreshLayoutAdapter {
    public static void setDelegate(BGARefreshLayout refreshLayout,BGARefreshLayout.BGARefreshLayoutDelegate delegate){
        refreshLayout.setDelegate(delegate);
    }
}
