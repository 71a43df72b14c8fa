/*
 * Last step of creating a public chat. It shows the new chat's icon, name and number from stored
 * session data, and on Done it returns the chat id with RESULT_OK. Because steps 1 and 2 forward
 * results, that result reaches the activity that started step 1.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.image.ImageLoader;

public class NewPublicChatStep3Activity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_public_chat_step3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is -1 when the intent carries no id, and the Done button still returns
        // whatever value was read.
        final long chatId = getIntent().getLongExtra("hzb.activity.extra.chat-id", -1L);
        View btnView = findViewById(R.id.new_chat_done);
        btnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("hzb.activity.extra.chat-id", chatId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // If no stored chat has this id, the icon, name and number views keep their layout
        // content.
        Chat chat = SessionDao.getEntityById(Chat.class, chatId);
        if (chat != null) {
            ImageView iconView = (ImageView) findViewById(R.id.chat_icon);
            ImageLoader thumbnailLoader = new ImageLoader();
            chat.getChatIcon().displayThumbnail(thumbnailLoader, iconView);

            TextView nameView = (TextView) findViewById(R.id.chat_name);
            nameView.setText(chat.getName());

            TextView chatNoView = (TextView) findViewById(R.id.chat_no);
            chatNoView.setText(String.valueOf(chat._id));
        }
    }
}
