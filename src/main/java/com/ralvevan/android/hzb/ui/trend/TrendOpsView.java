/*
 * Binds the four action entries (love, favorite, comment, share) of a trend item's action strip,
 * found by the given strip id inside a parent view. Each TrendOpItem keeps its container, icon and
 * label views, with the label text and icon set once at construction. Icons come from theme
 * attributes through ThemeUtils, so they follow the active theme. Callers reach the public fields
 * directly to attach listeners or change state.
 */
package com.ralvevan.android.hzb.ui.trend;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.util.ThemeUtils;

public class TrendOpsView {
    public static class TrendOpItem {
        public ViewGroup container;
        public ImageView iconView;
        public TextView labelView;

        /**
         * The icon and label are looked up inside the container, not the whole strip, because
         * every entry reuses the same op_icon and op_label ids.
         */
        private TrendOpItem(View stripView, @IdRes int parentId, @StringRes int labelId, @DrawableRes int iconId) {
            this.container = (ViewGroup) stripView.findViewById(parentId);
            this.iconView = (ImageView) this.container.findViewById(R.id.op_icon);
            this.labelView = (TextView) this.container.findViewById(R.id.op_label);

            iconView.setImageResource(iconId);
            labelView.setText(labelId);
        }
    }

    public View stripView;
    public TrendOpItem
        loveOption,
        commentOption,
        favoriteOption,
        shareOption;

    public TrendOpsView(View view, @IdRes int stripId) {
        this.stripView = view.findViewById(stripId);

        // Fails at construction when stripId isn't found, instead of failing later on a null
        // strip.
        if (stripView == null) {
            throw new RuntimeException("stripId not found");
        }

        this.loveOption = new TrendOpItem(stripView, R.id.op_love, R.string.message_view_love, ThemeUtils.resolveAttribute(R.attr.hzbTrendLoveIcon));
        this.favoriteOption = new TrendOpItem(stripView, R.id.op_favorite, R.string.message_view_fav, ThemeUtils.resolveAttribute(R.attr.hzbTrendFavIcon));
        this.commentOption = new TrendOpItem(stripView, R.id.op_comment, R.string.message_view_comment, ThemeUtils.resolveAttribute(R.attr.hzbTrendCommentIcon));
        this.shareOption = new TrendOpItem(stripView, R.id.op_share, R.string.message_view_share, ThemeUtils.resolveAttribute(R.attr.hzbTrendShareIcon));
    }
}
