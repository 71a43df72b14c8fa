package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.MessageDetailRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.MessageCommentAdapter;

/**
 * One message and its comments, loaded from the server by the id in x.message-id.
 */
public class MessageCommentActivity extends BaseActivity {

    private long messageId;
    private TextView messageView;
    private ListView commentList;
    private MessageCommentAdapter commentAdapter;

    private SimpleCallback<Message> loadCallback = new SimpleCallback<Message>() {
        @Override
        public void onSuccess(Message message) {
            if (message != null) {
                messageView.setText(message.text);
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
        messageId = getIntent().getLongExtra("hzb.activity.extra.message-id", -1);
        setTitleText("评论");

        messageView = (TextView) findViewById(R.id.message_comment_text);
        commentList = (ListView) findViewById(R.id.message_comment_list);
        commentAdapter = new MessageCommentAdapter(this);
        commentList.setAdapter(commentAdapter);

        new MessageDetailRequest(messageId, loadCallback).execute();
    }
}
