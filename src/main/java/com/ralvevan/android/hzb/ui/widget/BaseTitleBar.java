/*
 * A RelativeLayout base that stores one TitleBarOnClickListener for subclasses to call on left or
 * right button clicks; this class itself does not call it.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of TitleBar: holds the listener told of clicks on the left and right buttons.
 */
public class BaseTitleBar extends RelativeLayout {

    public interface TitleBarOnClickListener {

        void onLeftButtonClick(View v);

        void onRightButtonClick(View v);
    }

    /**
     * Null until setTitleBarOnClickListener is called, and a later call replaces it.
     */
    protected TitleBarOnClickListener titleBarOnClickListener;

    /**
     * The three constructors pass straight to RelativeLayout, so the view can be built in code or
     * from XML, with or without a default style.
     */
    public BaseTitleBar(Context context) {
        super(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleBarOnClickListener(TitleBarOnClickListener listener) {
        titleBarOnClickListener = listener;
    }
}
