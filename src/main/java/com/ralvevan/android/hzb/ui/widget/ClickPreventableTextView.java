/*
 * A TextView that forwards touches to its movement method itself and lets callers cancel the next
 * click. onTouchEvent marks the span of the superclass call with a flag that ignoreSpannableClick
 * reports. setOnClickListener stores the caller's listener and registers the view itself, so every
 * click passes through onClick. There a pending preventNextClick swallows exactly one click.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickPreventableTextView extends TextView implements View.OnClickListener {
    private boolean preventNextFlag;

    private boolean inSpannableTouch;

    public ClickPreventableTextView(Context context) {
        super(context);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The movement method sees the event first; this cast requires the text to be a Spannable
        // whenever a movement method is set.
        if (getMovementMethod() != null) {
            getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
        }
        // The flag is true only while the superclass handles the event, and false the rest of the
        // time.
        inSpannableTouch = true;

        boolean result = super.onTouchEvent(event);

        inSpannableTouch = false;
        return result;
    }

    public boolean ignoreSpannableClick() {
        return inSpannableTouch;
    }

    public void preventNextClick() {
        preventNextFlag = true;
    }

    /**
     * The caller's listener; the view registers itself with the superclass, so clicks reach this
     * listener only through onClick.
     */
    private OnClickListener clickListener;

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One-shot: the pending click is swallowed and the flag cleared, so the following click
        // goes through again.
        if (preventNextFlag) {
            preventNextFlag = false;
        } else {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }
}
