/*
 * First step of creating a public chat. It takes the chat name and passes it, together with any
 * icon carried back from step 2, to NewPublicChatStep2Activity, then closes itself so that only
 * one step is on the stack at a time.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

public class NewPublicChatStep1Activity extends BaseActivity {

    private String chatName;
    private String chatIcon = null;
    private EditText nameEditor;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_public_chat_step1;
    }

    @Override
    protected void onReady() {
        // Both checks show the same error. The first catches an empty field, and the second
        // catches a name of only spaces, which trimming turns into an empty string.
        if (TextUtils.isEmpty(nameEditor.getText())) {
            nameEditor.setError(getString(R.string.public_chat_name_hint));
        } else {
            String name = nameEditor.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameEditor.setError(getString(R.string.public_chat_name_hint));
            } else {
                chatName = name;
                Intent intent = new Intent(NewPublicChatStep1Activity.this, NewPublicChatStep2Activity.class);
                intent.putExtra("hzb.activity.extra.chat-name", chatName);
                intent.putExtra("hzb.activity.extra.chat-icon", chatIcon);
                // Step 3's result goes on to whoever started this step.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Name and icon come back from step 2's goBack, so the field is refilled. The icon string
        // is passed on unchanged.
        String name = getIntent().getStringExtra("hzb.activity.extra.chat-name");
        if (name != null) {
            chatName = name;
        }

        chatIcon = getIntent().getStringExtra("hzb.activity.extra.chat-icon");

        nameEditor = (EditText) findViewById(R.id.chat_name);
        nameEditor.setText(chatName);

        TextView textView = (TextView) findViewById(R.id.set_name_help);
        SpannableString spannableString = new SpannableString(textView.getText());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.appPrimary));
        // Colors the characters at indexes 7 and 8 of the help text. setSpan throws if that text
        // is shorter than 9 characters.
        spannableString.setSpan(colorSpan, 7, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
