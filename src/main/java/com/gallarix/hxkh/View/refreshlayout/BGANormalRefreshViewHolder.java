package com.gallarix.hxkh.View.refreshlayout;

import android.content.Context;

/**
 * Settings of a BGARefreshLayout: whether it loads more at the list's end, how far a pull must go
 * (a share of the layout's height) and the text shown while more is loading.
 */
public class BGANormalRefreshViewHolder {
    private final boolean mIsLoadingMoreEnabled;
    private float mSpringDistanceScale = 0.2f;
    private String mLoadingMoreText = "加载中...";

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public void setSpringDistanceScale(float springDistanceScale) {
        mSpringDistanceScale = springDistanceScale;
    }

    public void setLoadingMoreText(String loadingMoreText) {
        mLoadingMoreText = loadingMoreText;
    }

    boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    float getSpringDistanceScale() {
        return mSpringDistanceScale;
    }

    String getLoadingMoreText() {
        return mLoadingMoreText;
    }
}
