/*
 * Base row widget for the settings screens. It inflates a label icon, label text, a value
 * container and an arrow, then asks the subclass for a value view and right-aligns it inside the
 * container. Subclasses supply createValueView, readValue and writeValue, and setValue and
 * getValue route through them so that callers work with the typed value T rather than with the
 * view. Label text, icon and arrow visibility come from styled attributes or setters. An optional
 * ValueObserver hears each setValue call.
 */
package com.ralvevan.android.hzb.ui.widget.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

public abstract class SettingItem<T, ValueView extends View> extends LinearLayout {

    /**
     * Set before createValueView runs in the constructor, so subclasses can use it to inflate
     * their value view.
     */
    protected LayoutInflater inflater;
    protected Resources resources;

    private TextView labelView;
    private CharSequence labelText;
    private Drawable iconDrawable;
    private ImageView labelIcon;
    protected RelativeLayout valueContainer;
    private ImageView arrow;
    private boolean arrowHidden;
    private ValueView valueView;
    private ValueObserver valueObserver;

    /**
     * Runs the full attribute-based construction first, then applies the label and value. The
     * observer is still null at this point, so this first setValue notifies no one.
     */
    SettingItem(Context context, CharSequence title, T value) {
        this(context);
        setLabelText(title);
        setValue(value);
    }

    SettingItem(Context context) {
        this(context, null);
    }

    SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        resources = context.getResources();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView,
            R.attr.widgetSettingItemStyle, R.style.DefaultTheme);
        // A missing settingItemWithoutArrow attribute yields true, so the arrow stays hidden
        // unless a layout or style sets it to false.
        arrowHidden = ta.getBoolean(R.styleable.SettingItemView_settingItemWithoutArrow, true);
        iconDrawable = ta.getDrawable(R.styleable.SettingItemView_settingItemLabelIcon);
        labelText = ta.getText(R.styleable.SettingItemView_settingItemLabel);
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.setting_item_view, this, true);
        labelIcon = (ImageView) view.findViewById(R.id.setting_label_icon);
        labelView = (TextView) view.findViewById(R.id.setting_label_text);
        valueContainer = (RelativeLayout) view.findViewById(R.id.setting_value_container);
        arrow = (ImageView) view.findViewById(R.id.setting_arrow);

        if (arrowHidden) {
            arrow.setVisibility(View.GONE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }

        // Applies the same visibility rules as the public setters, so a label or icon missing from
        // the attributes is hidden.
        setLabel(labelText, iconDrawable);

        // Called from inside the superclass constructor, before subclass field initializers have
        // run. A null result leaves the container empty.
        valueView = createValueView();
        if (valueView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These params replace whatever the subclass inflated with, pinning the value view to
            // the right edge and centring it vertically.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            valueContainer.addView(valueView, params);
        }
    }

    private void setLabel(CharSequence text, Drawable iconDrawable) {
        setLabelText(text);
        setLabelIconDrawable(iconDrawable);
    }

    public void setLabelText(CharSequence text) {
        labelText = text;

        // TextUtils.isEmpty treats null and an empty string alike, so both collapse the label with
        // GONE instead of leaving blank space.
        if (!TextUtils.isEmpty(labelText)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(labelText);
        } else {
            labelView.setVisibility(GONE);
        }
    }

    public void setLabelText(@StringRes int resId) {
        setLabelText(resources.getString(resId));
    }

    public void setLabelIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;

        if (this.iconDrawable != null) {
            labelIcon.setVisibility(VISIBLE);
            labelIcon.setImageDrawable(this.iconDrawable);
        } else {
            labelIcon.setVisibility(GONE);
        }
    }

    public void setLabelIconResource(@DrawableRes int resId) {
        setLabelIconDrawable(resources.getDrawable(resId));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When a value view exists, only that view is enabled or disabled and the row keeps its
        // own state. Without a value view, the row itself is toggled.
        if (valueView != null) {
            valueView.setEnabled(enabled);
        } else {
            super.setEnabled(enabled);
        }
    }

    public void setValueObserver(ValueObserver observer) {
        this.valueObserver = observer;
    }

    public void setValue(T value) {
        // The subclass writes first, so an observer that calls getValue sees the new value. No
        // comparison is made, so the observer fires even when the value is unchanged.
        writeValue(valueView, value);

        if (valueObserver != null) {
            valueObserver.onValueChanged(this, value);
        }
    }

    public T getValue() {
        // Reads straight from the view, so edits the user made in the value view are returned even
        // though no observer was told about them.
        return readValue(valueView);
    }

    protected abstract T readValue(ValueView valueView);

    protected abstract void writeValue(ValueView valueView, T value);

    protected abstract ValueView createValueView();

}
