/*
 * A full-screen menu panel that animates open over its parent and shows a two-column grid of
 * composer actions. init() must run once before open() or close(), because it inflates the layout,
 * builds the grid adapter and loads the animations. open() and close() only start an animation and
 * set animating. The opened and animating flags are changed only by the animation listeners when
 * the animation ends. The outside view, empty grid space and each item click all route to close().
 * The flags make repeated or overlapping requests do nothing until the current animation finishes.
 */
package com.ralvevan.android.hzb.ui.widget.composer;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.ui.widget.ClickableGridView;
import com.ralvevan.android.hzb.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 写消息的气泡Panel
 * 该view初始必须visibility为gone
 */
public class ComposerPanelView extends LinearLayout {
    /**
     * 显示menu的列数
     */
    private static final int COLUMN_COUNT = 2;

    /**
     * menu的高度与屏幕的高度比率
     */
    private static final float MENU_HEIGHT_RATIO = 0.5468962f;

    /** 打开newMsgPanel的动画 */
    private Animation bgInAnimation;
    /** 关闭newMsgPanel的动画 */
    private Animation bgOutAnimation;
    /** 使newMsgPanel内的条目消失的动画 */
    static Animation itemsOutAnimation;

    /** 该panel对应的view */
    private View panelView;
    /** 消息菜单Grid */
    ClickableGridView menuGrid;

    /** 菜单内容 */
    private List<MenuItem> menuItems;

    /** 已经打开 */
    boolean opened = false;
    /** 动画执行中 */
    boolean animating = false;

    /** 布局加载器 */
    private LayoutInflater inflater;

    /** 状态变化监听器 */
    OnStatusChangeListener statusChangeListener;

    /** 菜单点击监听器 */
    private OnMenuItemClickListener menuItemClickListener;

    /** 必须执行了init方法之后模块才能使用 */
    private boolean initialized = false;

    public ComposerPanelView(Context context) {
        this(context, null);
    }

    /**
     * The panel starts hidden because open() only proceeds while opened is false. A visible panel
     * would otherwise be shown without ever being marked open.
     */
    public ComposerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * 初始化模块
     */
    public void init() {
        // The initialized guard makes repeated calls harmless, so the layout is inflated only once
        // into this view.
        if (!initialized) {
            initialized = true;
            this.inflater = LayoutInflater.from(getContext());
            this.panelView = inflater.inflate(R.layout.view_composer_panel, this);

            // 获取菜单数位于底部的起始高度
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The menu container's top edge is placed at a fixed fraction of the screen height,
            // minus the action bar height. For example, with a 1920 px screen and a 168 px action
            // bar, this gives (int)(1920 × 0.5468962) − 168 = 1050 − 168 = 882 px.
            int topMargin = (int) (displayMetrics.heightPixels * MENU_HEIGHT_RATIO) -
                    getResources().getDimensionPixelSize(ThemeUtils.resolveAttribute(R.attr.actionBarSize));

            TextView tvOutside = (TextView) panelView.findViewById(R.id.tv_outside);

            // Touches on the area outside the menu close the panel.
            tvOutside.setOnTouchListener(new OutsideTouchListener(this));

            // 主菜单容器
            FrameLayout menuContainer = (FrameLayout) panelView.findViewById(R.id.composer_menu_container);
            MarginLayoutParams params = (MarginLayoutParams) menuContainer.getLayoutParams();
            params.topMargin = topMargin;
            menuContainer.setLayoutParams(params);

            menuGrid = (ClickableGridView) panelView.findViewById(R.id.composer_menu);
            menuGrid.setNumColumns(COLUMN_COUNT);
            menuGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The layout animation loaded here is started by OpenAnimationListener each time the
            // panel opens.
            menuGrid.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.composer_grid_layout));
            initMenuItems();
            MenuAdapter adapter = new MenuAdapter();
            menuGrid.setAdapter(adapter);
            // Taps on grid space that holds no item also close the panel.
            menuGrid.setOnNoItemClickListener(new NoItemClickHandler(this));

            initAnimations();
        }
    }

    /** 初始化菜单Item */
    private void initMenuItems() {
        // Item order here is the grid order. With two columns, the two entries fill one row.
        menuItems = new ArrayList<MenuItem>();
        menuItems.add(
                new MenuItem(R.id.composer_menu_post, R.drawable.composer_ic_post, R.string.new_msg_title_post));
        menuItems.add(
                new MenuItem(R.id.composer_menu_record, R.drawable.composer_ic_record, R.string.new_msg_title_record));
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        // Each panel has its own open and close animations, so their callbacks reach this panel.
        bgInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.composer_bg_in);
        bgOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.composer_bg_out);
        // This field is static, so it is shared by every panel. Each init() replaces it, and
        // CloseAnimationListener uses whichever instance was loaded last.
        itemsOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.composer_items_out);

        // The listeners hold this panel and update its opened and animating fields when the
        // animations start and end.
        bgInAnimation.setAnimationListener(new OpenAnimationListener(this));
        bgOutAnimation.setAnimationListener(new CloseAnimationListener(this));
    }

    /**
     * 设置状态变化监听器
     */
    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /**
     * 设置菜单点击监听器
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /**
     * 动画是否执行中
     *
     * @return 动画是否执行中
     */
    public boolean isAnimating() {
        return animating;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * 打开菜单
     */
    public void open() {
        // Visibility is set before the animation starts so that the animation is drawn. A call
        // made while opened or while an animation runs is ignored.
        if (!opened && !animating) {
            animating = true;
            setVisibility(VISIBLE);
            panelView.startAnimation(bgInAnimation);
        }
    }

    /**
     * 关闭菜单
     */
    public void close() {
        // A call made while already closed or mid-animation is ignored. This is why repeated
        // outside touches trigger only one close.
        if (opened && !animating) {
            animating = true;
            panelView.startAnimation(bgOutAnimation);
        }
    }

    /** 状态变化侦听器 */
    public interface OnStatusChangeListener {
        /**
         * 打开Panel
         */
        public void onOpen();

        /**
         * 关闭Panel
         */
        public void onClose();
    }

    /**
     * 菜单点击监听器
     */
    public interface OnMenuItemClickListener {
        /**
         * Item被点击
         *
         * @param itemId Item的Id
         */
        public void onItemClick(@IdRes int itemId);
    }

    /** 菜单内容Item信息 */
    public static class MenuItem {
        private int menuId;
        /** 图标类 */
        private final int iconResId;
        /** 标签 */
        private final int labelResId;

        public MenuItem(@IdRes int menuId, @DrawableRes int iconResId, @StringRes int labelResId) {
            this.menuId = menuId;
            this.iconResId = iconResId;
            this.labelResId = labelResId;
        }
    }

    /**
     * Bound to one menu id per grid cell. It reports the click first and then closes the panel.
     */
    private class ItemClickListener implements OnClickListener {

        /** 被点击Item的Id */
        private int menuId;

        public ItemClickListener(int menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onClick(View view) {
            if (menuItemClickListener != null) {
                menuItemClickListener.onItemClick(menuId);
            }
            // close() runs even when no menu listener is set, so any item tap dismisses the panel.
            close();
        }
    }

    /**
     * 消息菜单的Adapter
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled cells are rebound with the icon, the label and a new click listener. This
            // matters because a reused view may have belonged to a different position.
            if (view == null) {
                view = inflater.inflate(R.layout.composer_menu_item, parent, false);
            }

            MenuItem item = getItem(position);

            ImageView iconView = (ImageView) view.findViewById(R.id.menu_item_icon);
            TextView labelView = (TextView) view.findViewById(R.id.menu_item_label);
            iconView.setImageResource(item.iconResId);
            labelView.setText(item.labelResId);

            view.setOnClickListener(new ItemClickListener(item.menuId));

            return view;
        }
    }

}
