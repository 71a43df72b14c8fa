/*
 * Second step of creating a public chat. It takes the name and an optional icon JSON from the
 * intent, lets the user pick one image, uploads it with ImageUploadTask and keeps the returned
 * RemoteImage as the icon. onReady then sends the name and icon through CreateChatTask, and a
 * created chat opens step 3 with its id. Each task is kept in a field, so a second tap cannot
 * start another while one is running.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.request.CreateChatTask;
import com.ralvevan.android.hzb.task.ImageTasks;
import com.ralvevan.android.hzb.request.SimpleCallback;

import java.util.List;

/**
 * Second step. The user picks and uploads an icon, then the chat is created. Back and forward both
 * replace this screen instead of stacking on it, and hand step 3's result on.
 */
public class NewPublicChatStep2Activity extends BaseActivity {

    private String chatName;
    ImageView iconView;
    RemoteImage selectedIcon = null;
    ImageLoader thumbnailLoader;
    CreateChatTask createChatTask;
    ImageTasks.ImageUploadTask iconUploadTask;

    /**
     * Carries the name back to step 1, along with the icon as JSON if one was uploaded, so that
     * step can refill itself and pass them forward again.
     */
    @Override
    protected void goBack() {
        Intent intent = new Intent(this, NewPublicChatStep1Activity.class);
        intent.putExtra("hzb.activity.extra.chat-name", chatName);
        if (selectedIcon != null) {
            intent.putExtra("hzb.activity.extra.chat-icon", selectedIcon.toJSONString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        startActivity(intent);
        finish();

    }

    @Override
    protected void onReady() {
        // The name is null only when the intent lacked it, and then ready does nothing. Without an
        // icon, a toast asks for one.
        if (chatName != null) {
            if (selectedIcon == null) {
                Toast.makeText(this, getString(R.string.public_chat_no_icon), Toast.LENGTH_SHORT).show();
            } else {
                createChat();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_public_chat_step2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String name = getIntent().getStringExtra("hzb.activity.extra.chat-name");
        if (name != null) {
            chatName = name;
        }

        String icon = getIntent().getStringExtra("hzb.activity.extra.chat-icon");
        if (icon != null) {
            // The icon from step 1 is rebuilt from JSON and shown at once, so going back and
            // forward keeps the uploaded icon without uploading it again.
            selectedIcon = RemoteImage.fromJSONString(icon);
        }


        thumbnailLoader = new ImageLoader();
        iconView = (ImageView) findViewById(R.id.chat_icon);
        if (selectedIcon != null) {
            selectedIcon.displayThumbnail(thumbnailLoader, iconView);
        }
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPublicChatStep2Activity.this.showImagePickerDialog(1);
            }
        });

        TextView textView = (TextView) findViewById(R.id.set_icon_help);
        SpannableString spannableString = new SpannableString(textView.getText());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.appPrimary));
        // Colors the characters at indexes 8 and 9 of the help text. A text shorter than 10
        // characters makes setSpan throw.
        spannableString.setSpan(colorSpan, 8, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void onImageChosen(@android.support.annotation.Nullable final List<LocalImage> selectedImages) {
        // Only the first chosen image is used. Its upload is posted to the main handler with a 100
        // ms delay instead of starting at once.
        if (selectedImages != null && selectedImages.size() > 0) {
            Hzb.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadIcon(selectedImages.get(0).path);
                }
            }, 100L);
        }
    }

    /**
     * A cancelled task counts as finished, so a new upload can start after cancelling. The
     * callback also clears the field, which ends the guard.
     */
    private boolean isUploadingIcon() {
        return !(iconUploadTask == null || iconUploadTask.isCancelled());
    }

    final void uploadIcon(String path) {
        if (isUploadingIcon()) {
            return;
        }

        iconUploadTask = new ImageTasks.ImageUploadTask(path, iconUploadCallback);
        iconUploadTask.execute();
        showLoadingDialog(R.string.common_process_hint, iconUploadTask, false);
    }

    private SimpleCallback<RemoteImage> iconUploadCallback = new SimpleCallback<RemoteImage>() {
        @Override
        public void onTaskFinished(RemoteImage result, ApiException exception) {
            // On failure, the earlier icon, if there is one, stays selected and shown.
            iconUploadTask = null;
            closeProgress();

            if (exception == null) {
                selectedIcon = result;
                selectedIcon.displayThumbnail(thumbnailLoader, iconView);

            } else {
                handleException(exception.getCode(), exception);
            }
        }
    };

    private boolean isCreatingChat() {
        return !(createChatTask == null || createChatTask.isCancelled());
    }

    private void createChat() {
        if (isCreatingChat()) {
            return;
        }

        // The icon here is never null, because onReady calls createChat only after checking
        // selectedIcon.
        createChatTask = new CreateChatTask(chatName, selectedIcon, createChatCallback);
        createChatTask.execute();
        showLoadingDialog(R.string.common_process_hint, createChatTask, false);
    }

    private SimpleCallback<Chat> createChatCallback = new SimpleCallback<Chat>() {
        @Override
        public void onTaskFinished(Chat chat, ApiException exception) {
            // Cleared first, so ready may try again after a failure.
            createChatTask = null;
            closeProgress();
            if (exception == null) {
                // Step 3 receives only the chat id, and this step finishes. Forwarding the result
                // lets step 3's answer reach whoever started step 1.
                Intent intent = new Intent(NewPublicChatStep2Activity.this, NewPublicChatStep3Activity.class);
                intent.putExtra("hzb.activity.extra.chat-id", chat._id);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            } else {
                handleException(exception.getCode(), exception);
            }
        }
    };

}
