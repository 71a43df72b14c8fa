/*
 * Collects a free-text complaint, shows a live length counter and sends the text with ComplainTask
 * when the base activity calls onReady. submit refuses empty text with a toast. Otherwise it
 * starts the task and a saving dialog, and the callback closes that dialog and then either
 * finishes the screen or passes the error code to handleException.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.ComplainTask;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.widget.TitleBar;

public class NewComplainActivity extends BaseActivity {

    /**
     * Read from resources once, when the class is first loaded. It only feeds the counter text,
     * and nothing in this class cuts input at this length.
     */
    static final int complainTextMaxLength = Hzb.getContext().getResources().getInteger(R.integer.complain_text_max_length);

    private TitleBar complainTitleBar;

    EditText editor;

    TextView textCounter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_complain;
    }

    @Override
    protected void onReady() {
        submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        editor = (EditText) findViewById(R.id.complain_editor);
        // The watcher reads textCounter, which is assigned a few lines below. This works because
        // afterTextChanged only runs on edits made after onCreate has finished. Typing 12
        // characters shows "12/" followed by the limit.
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength = s.length();
                textCounter.setText(textLength + "/" + complainTextMaxLength);
            }
        });

        textCounter = (TextView) findViewById(R.id.complain_text_counter);
    }

    private void submit() {
        String content = editor.getText().toString();

        if (TextUtils.isEmpty(content)) {
            showToast("Message and images should not be empty both", Toast.LENGTH_LONG);

        } else {
            // The task starts before the dialog is shown, and the callback closes the dialog
            // whether the send worked or failed.
            new ComplainTask(content, submitCallback).execute();
            showLoadingDialog(R.string.common_process_saving, null, false);
        }
    }

    private SimpleCallback<Void> submitCallback = new SimpleCallback<Void>() {

        @Override
        public void onTaskFinished(Void result, ApiException exception) {
            closeProgress();

            if (exception == null) {
                finish();

            } else {
                handleException(exception.getCode(), exception);
            }
        }
    };

}
