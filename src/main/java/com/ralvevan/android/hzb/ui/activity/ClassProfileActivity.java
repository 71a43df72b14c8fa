/*
 * Reads the two serializable extras, then fills the title, avatar, name and class views from them.
 * When the person has an avatar URL, it is loaded through ImageLoader with the default avatar as
 * placeholder. Otherwise the default image is set directly.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.PeopleInClass;
import com.ralvevan.android.hzb.image.ImageLoader;

/**
 * One person of a class: the "People" and "Klass" that PeopleInKlassActivity puts.
 */
public class ClassProfileActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_class_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required. A missing bundle or key ends in a NullPointerException here or
        // on the lines below, and a value of another type fails the cast.
        PeopleInClass people = (PeopleInClass) getIntent().getExtras().getSerializable("People");
        Klass klass = (Klass) getIntent().getExtras().getSerializable("Klass");
        setTitleText(people.getName());

        ImageView avatarView = (ImageView) findViewById(R.id.iv_profile_avatar);
        if (!TextUtils.isEmpty(people.getAvatar())) {
            new ImageLoader(R.drawable.ic_default_avatar).display(avatarView, people.getAvatar(), null);
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        ((TextView) findViewById(R.id.tv_profile_name)).setText(people.getName());
        ((TextView) findViewById(R.id.tv_profile_klass)).setText(klass.name);
    }
}
