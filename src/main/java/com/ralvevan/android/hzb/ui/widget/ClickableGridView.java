/*
 * A GridView that tells a listener when a press lands on empty space, that is, outside any item.
 * The check happens in dispatchTouchEvent before normal handling, which still runs for every
 * event.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ClickableGridView extends GridView {
    public interface OnNoItemClickListener {
        public void onNoItemClick(GridView view);
    }

    private OnNoItemClickListener noItemListener;

    public ClickableGridView(Context context) {
        super(context);
    }

    public ClickableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener listener) {
        this.noItemListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
        // Only ACTION_DOWN counts, so one gesture fires at most once; INVALID_POSITION from
        // pointToPosition means no item lies under the touch point.
        if (pos == GridView.INVALID_POSITION && ev.getAction() == MotionEvent.ACTION_DOWN && noItemListener != null) {

            noItemListener.onNoItemClick(this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
