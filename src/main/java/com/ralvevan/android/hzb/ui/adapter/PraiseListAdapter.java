/*
 * Shows a list of PraiseInfo entries; each row holds the sender's avatar and name, the creation
 * time, a text and an animated image. getView reuses rows through a PraiseViewHolder stored in the
 * row tag and looks up the sender in UserDao. It loads the avatar with Glide and the animation
 * with Fresco, using the stored URL's prefix to choose between a web address and a raw resource.
 * The list passed to the constructor is read on every getCount, getItem and getView call.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.PraiseInfo;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.widget.CircularImageView;
import com.ralvevan.android.hzb.util.ResourceUtils;
import com.ralvevan.android.hzb.util.TimeFormatter;

import java.util.List;

public class PraiseListAdapter extends BaseAdapter {

    private List<PraiseInfo> praises;
    private Context context;
    private LayoutInflater inflater;

    public PraiseListAdapter(List<PraiseInfo> praises, Context context) {
        this.praises = praises;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return praises.size();
    }

    @Override
    public Object getItem(int position) {
        return praises.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PraiseViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_praise_teacher,
                    parent, false);
            // The holder finds all child views once; the cast requires the row layout's root to be
            // a LinearLayout.
            viewHolder = PraiseViewHolder.createHolder((LinearLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PraiseViewHolder) convertView.getTag();
        }

        PraiseInfo info = praises.get(position);
        // The sending user must be in UserDao; the result is used without a null check.
        User user = UserDao.getUserById(info.getSendUser());
        // Loads from the web only when the icon exists and its first URL is non-empty; otherwise
        // the default avatar is used.
        if (user.icon != null && !TextUtils.isEmpty(user.icon.getUrl(0))) {
            com.bumptech.glide.Glide.with(context).load(user.icon.getUrl(0)).into(viewHolder.fromAvatar);
        } else {
            // Cancels a recycled row's load and clears the previous sender's avatar.
            com.bumptech.glide.Glide.clear(viewHolder.fromAvatar);
            viewHolder.fromAvatar.setBackgroundResource(R.drawable.ic_default_avatar);
        }
        Uri uri;
        if (info.getUrl().startsWith("http://") || info.getUrl().startsWith("https://")) {
            uri = Uri.parse(info.getUrl());
        } else {
            int gifRes = ResourceUtils
                    .getResourceId(context, info.getUrl(), "raw");
            uri = Uri.parse("res://com.ralvevan.android.hzb/" + gifRes);
        }
        // Width over height sets the drawee's aspect ratio, so the view's height follows from its
        // width; 300 by 150 gives 2.0.
        float aspectRatio = (float) info.getWidth() / info.getHeight();
        // A new hierarchy and controller are built on every bind and replace those of a recycled
        // row; auto-play starts animated images once they load.
        GenericDraweeHierarchy 	draweeHierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        viewHolder.gifView.setAspectRatio(aspectRatio);
        viewHolder.gifView.setHierarchy(draweeHierarchy);
        viewHolder.gifView.setController(controller);
        viewHolder.fromName.setText(user.getName());
        viewHolder.createAt.setText(TimeFormatter.timeForTrend(info.getCreateAt()));
        viewHolder.gifDescription.setText(info.getText());
        // The holder's root is the same view as convertView.
        return viewHolder.layout;
    }

    /**
     * Holds one row's child views in final fields; it is created only through createHolder.
     */
    public static final class PraiseViewHolder {
        private final LinearLayout layout;
        private final CircularImageView fromAvatar;
        private final TextView fromName;
        private final TextView createAt;
        private final SimpleDraweeView gifView;
        private final TextView gifDescription;

        private PraiseViewHolder(LinearLayout layout, CircularImageView fromAvatar, TextView fromName,
                                TextView createAt, SimpleDraweeView gifView, TextView gifDescription) {
            this.layout = layout;
            this.fromAvatar = fromAvatar;
            this.fromName = fromName;
            this.createAt = createAt;
            this.gifView = gifView;
            this.gifDescription = gifDescription;
        }

        /**
         * Looks up each child by id within the given row once, so later binds skip findViewById.
         */
        public static PraiseViewHolder createHolder(LinearLayout layout) {
            CircularImageView fromAvatar = (CircularImageView) layout.findViewById(R.id.iv_praise_from);
            TextView fromName = (TextView) layout.findViewById(R.id.tv_praise_from);
            TextView createAt = (TextView) layout.findViewById(R.id.tv_praise_create_at);
            SimpleDraweeView gifView = (SimpleDraweeView) layout.findViewById(R.id.gifview);
            TextView gifDescription = (TextView) layout.findViewById(R.id.tv_gif_des);
            return new PraiseViewHolder(layout, fromAvatar, fromName, createAt, gifView, gifDescription);
        }
    }
}
