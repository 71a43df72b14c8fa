/*
 * Shows a user's profile in two passes. The copy stored in UserDao is bound at once, then
 * UserInfoRequest fetches the user and binds it again through the same bindUser. The klasses list
 * is owned here and handed to the adapter, which reads it in place. The request is kept in a field
 * so onDestroy can cancel it.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.request.UserInfoRequest;
import com.ralvevan.android.hzb.ui.adapter.KlassListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's profile (x.user-id): name, icon and classes. The stored user shows first, then the
 * one the server returns.
 */
public class ProfileActivity extends BaseActivity {

    private ImageView iconView;
    private TextView nameView;

    /**
     * The adapter holds this very list, so bindUser must refill it rather than assign a new one.
     */
    private List<Klass> klasses = new ArrayList<Klass>();
    private KlassListAdapter klassAdapter;
    private ImageLoader iconLoader;

    private UserInfoRequest userRequest;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("个人资料");

        iconView = (ImageView) findViewById(R.id.profile_icon);
        nameView = (TextView) findViewById(R.id.profile_name);
        klassAdapter = new KlassListAdapter(this, klasses);
        ((ListView) findViewById(R.id.profile_classes)).setAdapter(klassAdapter);
        iconLoader = new ImageLoader(R.drawable.ic_default_user_icon);

        long userId = getIntent().getLongExtra("hzb.activity.extra.user-id", -1);
        // A missing extra gives -1. When no user is stored, the screen stays empty until the
        // server replies.
        User user = UserDao.getUserById(userId);
        if (user != null) {
            bindUser(user);
        }

        userRequest = new UserInfoRequest(userId, new SimpleCallback<User>() {
            @Override
            public void onSuccess(User result) {
                bindUser(result);
            }

            @Override
            public void onFailure(int code, ApiException e, String message) {
                handleException(code, e);
            }
        });
        userRequest.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userRequest.cancel();
    }

    private void bindUser(User user) {
        nameView.setText(user.getDisplayName());
        // With no icon, iconView keeps whatever it showed before, including an icon from the
        // stored copy.
        if (user.icon != null) {
            user.icon.displayThumbnail(iconLoader, iconView);
        }
        // Clearing first makes each bind replace the rows. For example, 2 stored classes followed
        // by 3 from the server show 3 rows, not 5.
        klasses.clear();
        klasses.addAll(user.classes);
        klassAdapter.notifyDataSetChanged();
    }
}
