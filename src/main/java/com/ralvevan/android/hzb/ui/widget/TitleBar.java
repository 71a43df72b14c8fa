/*
 * Builds its three children in code: a back button, a right button and a centre title, laid out in
 * the RelativeLayout-style rules of BaseTitleBar. It reads styled attributes to preset the title,
 * the right text and the back button's visibility. The right button's visibility follows its
 * content through updateRightButton, called by every setter that changes that content. A click is
 * mapped to a side and sent first to OnTitleBarClickListener, then to the inherited
 * titleBarOnClickListener for left and right only.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

/**
 * Title bar with a back button on the left, a title (or a custom view) in the centre and an
 * optional button on the right; it builds these children itself. A layout may set the title
 * (titleBarCenterText), the right button's text (titleBarRightText; without text or image the
 * right button is hidden) and hide the back button (titleBarLeftHidden). Clicks go to the
 * registered OnTitleBarClickListener (by side) and BaseTitleBar.TitleBarOnClickListener (left and
 * right).
 */
public class TitleBar extends BaseTitleBar implements View.OnClickListener {

    public enum TitleBarSide {
        LEFT, CENTER, RIGHT
    }

    public interface OnTitleBarClickListener {
        /**
         * @return whether the click was handled
         */
        boolean onClick(TitleBarSide side);
    }

    private TextView leftButton;
    private TextView centerText;
    private View centerView;
    private TextView rightButton;

    private OnTitleBarClickListener onTitleBarClickListener;

    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Padding and minimum height are converted from dp, e.g. 12 dp gives 36 px at density 3.0.
        int padding = dp(12);
        setMinimumHeight(dp(48));

        leftButton = new TextView(context);
        leftButton.setText("返回");
        leftButton.setGravity(Gravity.CENTER_VERTICAL);
        leftButton.setPadding(padding, 0, padding, 0);
        leftButton.setOnClickListener(this);
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftButton, leftParams);

        rightButton = new TextView(context);
        rightButton.setGravity(Gravity.CENTER_VERTICAL);
        rightButton.setPadding(padding, 0, padding, 0);
        rightButton.setOnClickListener(this);
        // The right button starts hidden and appears only once text or an image is set.
        rightButton.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightButton, rightParams);

        centerText = new TextView(context);
        centerText.setSingleLine(true);
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerText.setGravity(Gravity.CENTER);
        centerText.setOnClickListener(this);
        // The centre title is added last, through the same path a later custom view uses, so
        // centerView always points at the current centre child.
        setCenterView(centerText);

        // With null attrs, as from the one-argument constructor, every attribute takes its
        // default: no title, no right text, back button shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        setCenterText(a.getString(R.styleable.TitleBar_titleBarCenterText));
        // A missing attribute passes null, which leaves the right button hidden.
        setRightText(a.getString(R.styleable.TitleBar_titleBarRightText));
        if (a.getBoolean(R.styleable.TitleBar_titleBarLeftHidden, false)) {
            leftButton.setVisibility(GONE);
        }
        // The TypedArray must be recycled after use; any attribute read must come before this
        // line.
        a.recycle();
    }

    private int dp(int value) {
        // Result is truncated toward zero, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTitleBarOnClickListener(OnTitleBarClickListener listener) {
        onTitleBarClickListener = listener;
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    /**
     * Puts the view in the centre in place of the title text.
     */
    public void setCenterView(View view) {
        if (centerView != null) {
            // The previous centre child is removed first, so there is only ever one centre view.
            removeView(centerView);
        }
        centerView = view;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Centred on the whole bar rather than between the side buttons, so a long view can sit
        // under them.
        params.addRule(CENTER_IN_PARENT);
        addView(centerView, params);
    }

    public void setRightText(@StringRes int resId) {
        setRightText(getContext().getString(resId));
    }

    public void setRightText(String text) {
        rightButton.setText(text);
        updateRightButton();
    }

    public void setRightImageResource(@DrawableRes int resId) {
        setRightImageDrawable(getResources().getDrawable(resId));
    }

    public void setRightImageDrawable(Drawable drawable) {
        // The image goes in the left compound slot of the right button, which is the slot
        // updateRightButton checks.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        updateRightButton();
    }

    /**
     * A null drawable hides the left button; otherwise the drawable replaces the back text.
     */
    public void setLeftImageDrawable(Drawable drawable) {
        if (drawable == null) {
            leftButton.setVisibility(GONE);
        } else {
            // The text is cleared so the drawable stands alone rather than beside the back label.
            leftButton.setText(null);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            leftButton.setVisibility(VISIBLE);
        }
    }

    private void updateRightButton() {
        // Hidden only when there is neither text nor a left-slot drawable; either one alone keeps
        // the button visible.
        boolean empty = TextUtils.isEmpty(rightButton.getText())
                && rightButton.getCompoundDrawables()[0] == null;
        rightButton.setVisibility(empty ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        TitleBarSide side;
        if (v == leftButton) {
            side = TitleBarSide.LEFT;
        } else if (v == rightButton) {
            side = TitleBarSide.RIGHT;
        } else {
            side = TitleBarSide.CENTER;
        }

        // The return value is not read, so titleBarOnClickListener below runs whether or not this
        // listener handled the click.
        if (onTitleBarClickListener != null) {
            onTitleBarClickListener.onClick(side);
        }
        if (titleBarOnClickListener != null) {
            // Centre clicks never reach this listener; it has callbacks only for the two buttons.
            if (side == TitleBarSide.LEFT) {
                titleBarOnClickListener.onLeftButtonClick(v);
            } else if (side == TitleBarSide.RIGHT) {
                titleBarOnClickListener.onRightButtonClick(v);
            }
        }
    }
}
