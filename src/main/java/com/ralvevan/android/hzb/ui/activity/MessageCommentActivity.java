/*
 * Shows one message with its images and comments. onCreate reads the message id, binds the views
 * and attaches an empty comment adapter. Only then does it start MessageDetailRequest, because
 * loadCallback writes into those views and that adapter when the answer arrives. The attendant
 * line reuses the same id to open MessageAttendantsActivity, so both screens work on the same
 * message.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.request.MessageDetailRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.MessageCommentAdapter;
import com.ralvevan.android.hzb.ui.widget.MessageItemView;

/**
 * One message, its images and its comments, loaded from the server (and stored) by the id in
 * x.message-id. An activity message also gets a line to the people who join it.
 */
public class MessageCommentActivity extends BaseActivity {

    private long messageId;
    private TextView messageView;
    private LinearLayout imagesView;
    private TextView attendantsView;
    private ListView commentList;
    private MessageCommentAdapter commentAdapter;

    /**
     * This callback serves the one detail request. A null message leaves the screen as it was, and
     * a failure goes to handleException with no retry.
     */
    private SimpleCallback<Message> loadCallback = new SimpleCallback<Message>() {
        @Override
        public void onSuccess(Message message) {
            if (message != null) {
                messageView.setText(message.text);
                // A new loader with the image placeholder is made on each successful load and
                // handed to showImages.
                MessageItemView.showImages(imagesView, message, new ImageLoader(R.drawable.image_view_place_holder));
                if (message.type == Message.TYPE_ACTIVITY) {
                    // The participant count is formatted into the line; for example, 5
                    // participants put 5 where %d stands. Only activity messages set this text and
                    // make the line visible.
                    attendantsView.setText(String.format("%d人决定参加 >", message.participants.size()));
                    attendantsView.setVisibility(View.VISIBLE);
                }
                // The adapter's items are replaced, then the notify call makes the list redraw
                // them.
                commentAdapter.setItems(message.comments);
                commentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String msg) {
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is passed on unchanged to the request and to the
        // attendant screen.
        messageId = getIntent().getLongExtra("hzb.activity.extra.message-id", -1);
        setTitleText("评论");

        messageView = (TextView) findViewById(R.id.message_comment_text);
        imagesView = (LinearLayout) findViewById(R.id.message_comment_images);
        attendantsView = (TextView) findViewById(R.id.message_comment_attendants);
        attendantsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MessageCommentActivity.this, MessageAttendantsActivity.class)
                        .putExtra("hzb.activity.extra.message-id", messageId));
            }
        });
        commentList = (ListView) findViewById(R.id.message_comment_list);
        commentAdapter = new MessageCommentAdapter(this);
        commentList.setAdapter(commentAdapter);

        new MessageDetailRequest(messageId, loadCallback).execute();
    }
}
