package com.c.a.a;

import android.widget.AbsListView;

import com.c.a.a_2;

/**
 * Stand-in for the pause-on-scroll listener (PauseOnScrollListener) of the obfuscated utility
 * library spelled com.c.a: holds back the loader's pending loads while the list scrolls (as
 * chosen) and lets them go when it stops; forwards every event to the given listener.
 */
public class f implements AbsListView.OnScrollListener {

    private final a_2 bitmapUtils;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener externalListener;

    public f(a_2 bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling,
             AbsListView.OnScrollListener customListener) {
        this.bitmapUtils = bitmapUtils;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                bitmapUtils.resumeTasks();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    bitmapUtils.pauseTasks();
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    bitmapUtils.pauseTasks();
                }
                break;
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
