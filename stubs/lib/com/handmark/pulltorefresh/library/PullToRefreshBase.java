/*
 * Only the refreshable view is added here, so no header or footer shows the pull or the refreshing
 * state, and nothing moves with the finger. The library adds loading layouts at both ends and
 * scrolls them into view while pulling and refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for PullToRefreshBase of the Android-PullToRefresh library
 * (com.handmark.pulltorefresh): a LinearLayout holding the refreshable view. Dragging the view
 * further than 64dp past its start (down) or its end (up), as the mode allows, starts a refresh:
 * the listener's onPullDownToRefresh or onPullUpToRefresh is called, and no other refresh starts
 * until onRefreshComplete(). setRefreshing() starts one from code.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final float threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean tracking;
    private float startY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 64 * context.getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * The refreshable view shows its start, so a further drag down is a pull.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * The refreshable view shows its end, so a further drag up is a pull.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh as a pull would: from the end in PULL_FROM_END, else from the start.
     * Nothing happens when disabled or already refreshing.
     */
    public final void setRefreshing() {
        if (mode != Mode.DISABLED) {
            startRefresh(mode != Mode.PULL_FROM_END);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    private void startRefresh(boolean fromStart) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            if (fromStart) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = !refreshing && mode != Mode.DISABLED;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dy = ev.getY() - startY;
                    boolean fromStart = mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
                    boolean fromEnd = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
                    if (dy > 0 && !(fromStart && isReadyForPullStart())
                            || dy < 0 && !(fromEnd && isReadyForPullEnd())) {
                        // the pull is measured from where the view reached its edge
                        startY = ev.getY();
                    } else if (Math.abs(dy) > threshold) {
                        tracking = false;
                        startRefresh(dy > 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
