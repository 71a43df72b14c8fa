/*
 * Starts ComplainingDetailRequest for the complaint id from the intent and keeps the request in a
 * field. The success callback reads the comments from that request object, not from its argument.
 * On success, the complaint text is shown and the comment rows are rebuilt. Each author is looked
 * up by userId in the local UserDao.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Complaining;
import com.ralvevan.android.hzb.entity.ComplainingComment;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.ComplainingDetailRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;

/**
 * A complaint (x.complaining-id) and its comments, oldest first, each as "name: text".
 */
public class ComplainingCommentActivity extends BaseActivity {

    /**
     * Holds -1 when the extra is absent; the request is still sent with it.
     */
    private long complainingId;
    /**
     * Assigned before execute, because the callback reads getComments through this field.
     */
    private ComplainingDetailRequest request;
    private TextView complainingView;
    private ArrayAdapter<String> commentAdapter;

    private SimpleCallback<Complaining> loadCallback = new SimpleCallback<Complaining>() {
        @Override
        public void onSuccess(Complaining complaining) {
            // A null result leaves the text and rows from any earlier load unchanged.
            if (complaining != null) {
                complainingView.setText(complaining.text);
                // Cleared first so that a repeated success replaces the rows instead of adding to
                // them.
                commentAdapter.clear();
                for (ComplainingComment comment : request.getComments()) {
                    // An author not found in the local store gives an empty name, so that row
                    // reads ": text".
                    User user = UserDao.getUserById(comment.userId);
                    commentAdapter.add((user != null ? user.getDisplayName() : "") + ": " + comment.text);
                }
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_complaining_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        complainingId = getIntent().getLongExtra("hzb.activity.extra.complaining-id", -1);
        setTitleText("评论");

        complainingView = (TextView) findViewById(R.id.complaining_text);
        commentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.complaining_comment_list)).setAdapter(commentAdapter);

        request = new ComplainingDetailRequest(complainingId, loadCallback);
        request.execute();
    }
}
