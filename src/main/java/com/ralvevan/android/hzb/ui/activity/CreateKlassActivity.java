/*
 * onReady checks the trimmed name, then sends CreateKlassRequest and shows a saving dialog. The
 * callback closes that dialog on either outcome. Success finishes with RESULT_OK, and failures go
 * to the inherited exception handler.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.CreateKlassRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;

/**
 * Name and school of a new class. The title's right button creates it on the server and returns
 * RESULT_OK.
 */
public class CreateKlassActivity extends BaseActivity {

    private EditText nameEditor;
    private EditText schoolEditor;

    /**
     * The created Klass is not passed back; the caller gets RESULT_OK with no data.
     */
    private SimpleCallback<Klass> createCallback = new SimpleCallback<Klass>() {
        @Override
        public void onSuccess(Klass klass) {
            closeProgress();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int code, ApiException exception, String msg) {
            closeProgress();
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_create_klass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("创建班级");
        titleBar.setRightText("完成");

        nameEditor = (EditText) findViewById(R.id.et_create_klass_name);
        schoolEditor = (EditText) findViewById(R.id.et_create_klass_school);
    }

    @Override
    protected void onReady() {
        String name = nameEditor.getText().toString().trim();
        // A name of only spaces trims to empty and is rejected here. The school is not checked and
        // may be sent as an empty string.
        if (name.length() == 0) {
            showToast("请输入班级名称", Toast.LENGTH_SHORT);
            return;
        }
        new CreateKlassRequest(name, schoolEditor.getText().toString().trim(), createCallback).execute();
        // The dialog opens after execute; both callback paths call closeProgress before doing
        // anything else.
        showLoadingDialog(R.string.common_process_saving, null, false);
    }
}
