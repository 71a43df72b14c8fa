/*
 * Rows never move here. A swipe is judged only from where the finger went down and where it
 * lifted, and the listener hears the open or the dismiss at once on release. The library instead
 * slides the row's front view with the finger and animates it open, shut or away.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SwipeListView of the 47deg SwipeListView library (com.fortysevendeg.swipelistview):
 * a ListView whose rows can be swiped sideways, as the swipe mode allows: a swipe over a quarter of
 * the width does the swipe action of its side (swipeActionLeft/Right, reveal by default): reveal
 * opens the row (onStartOpen, onOpened) until closeOpenedItems(); dismiss removes it as
 * dismiss(position) does, through onDismiss. A click on a row is onClickFrontView(position).
 * Positions count the header views. Its attributes are merged into the app's resources.
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    private static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_DISMISS = 1;

    private int swipeMode = SWIPE_MODE_BOTH;
    private final int swipeActionLeft;
    private final int swipeActionRight;
    private BaseSwipeListViewListener swipeListViewListener;
    private final List<int[]> openedItems = new ArrayList<int[]>();

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeActionLeft = swipeAction(context, attrs, "swipeActionLeft");
        swipeActionRight = swipeAction(context, attrs, "swipeActionRight");
    }

    private static int swipeAction(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int action = a.getInt(0, SWIPE_ACTION_REVEAL);
        a.recycle();
        return action;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    /**
     * Closes every open row (onStartClose, then onClosed).
     */
    public void closeOpenedItems() {
        List<int[]> opened = new ArrayList<int[]>(openedItems);
        openedItems.clear();
        for (int[] item : opened) {
            boolean right = item[1] != 0;
            if (swipeListViewListener != null) {
                swipeListViewListener.onStartClose(item[0], right);
                swipeListViewListener.onClosed(item[0], right);
            }
        }
    }

    /**
     * Dismisses the row at position: onDismiss(new int[]{position}).
     */
    public void dismiss(int position) {
        for (int k = openedItems.size() - 1; k >= 0; k--) {
            if (openedItems.get(k)[0] == position) {
                openedItems.remove(k);
            }
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onDismiss(new int[]{position});
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (swipeListViewListener != null) {
            swipeListViewListener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeMode != SWIPE_MODE_NONE) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    downPosition = pointToPosition((int) downX, (int) downY);
                    swiping = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > 2 * Math.abs(dy) && allows(dx > 0)) {
                        swiping = true;
                        // the row, not the list, takes the gesture from here
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (swiping) {
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (swiping) {
                        swiping = false;
                        float dx = ev.getX() - downX;
                        if (Math.abs(dx) > getWidth() / 4f) {
                            swiped(downPosition, dx > 0);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swiping = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean allows(boolean toRight) {
        return swipeMode == SWIPE_MODE_BOTH
                || (toRight ? swipeMode == SWIPE_MODE_RIGHT : swipeMode == SWIPE_MODE_LEFT);
    }

    private void swiped(int position, boolean toRight) {
        int action = toRight ? swipeActionRight : swipeActionLeft;
        // Any action value other than dismiss is handled as reveal here, including the library's
        // choice and none actions.
        if (action == SWIPE_ACTION_DISMISS) {
            if (swipeListViewListener != null) {
                swipeListViewListener.onStartOpen(position, action, toRight);
            }
            dismiss(position);
            return;
        }
        for (int[] item : openedItems) {
            if (item[0] == position) {
                return;
            }
        }
        openedItems.add(new int[]{position, toRight ? 1 : 0});
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartOpen(position, SWIPE_ACTION_REVEAL, toRight);
            swipeListViewListener.onOpened(position, toRight);
        }
    }
}
