/*
 * Builds a message from text, picked images, an optional date, and class and type options, then
 * stores it as a draft off the main thread. onCreate reads the starting type and class from the
 * intent and shapes the form around them. The class spinner, type spinner, date picker and image
 * picker then write the shared fields klassId, messageType and scheduledTime and fill the image
 * adapter. submit checks those fields through validate before SaveDraftTask reads them, stores the
 * draft and its id record, broadcasts the change and, when a class is set, starts PublishService.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.DraftDao;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.database.MessageIdDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdHome;
import com.ralvevan.android.hzb.entity.MessageType;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.services.PublishService;
import com.ralvevan.android.hzb.ui.adapter.KlassSpinnerAdapter;
import com.ralvevan.android.hzb.ui.adapter.MessageTypeSpinnerAdapter;
import com.ralvevan.android.hzb.ui.adapter.NewMessageImageAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Composes a class message, or a record for type 4. Submitting saves a draft and starts the publish
 * service in the background.
 */
public class NewMessageActivity extends BaseActivity {

    /**
     * Both constants are read from resources when the class loads. timeFormat is fixed to
     * Locale.US, so the date text does not follow the device locale.
     */
    static final int maxTextLength = Hzb.getContext().getResources().getInteger(R.integer.msg_text_max_length);

    static final SimpleDateFormat timeFormat = new SimpleDateFormat(Hzb.getContext().getString(R.string.new_msg_time_format), Locale.US);

    /**
     * onActivityResult matches this code to treat a result as the image picker's list.
     */
    public static final int REQUEST_CODE_PICK_IMAGES = 1001;

    EditText editor;
    TextView textCounter;
    /**
     * Null until a date is picked, and validate treats null as no date. A klassId of 0 means no
     * class is chosen, which later keeps the publish service from being started.
     */
    Calendar scheduledTime;
    int klassId;
    /**
     * onCreate replaces this with the intent's type, which defaults to TYPE_ACTIVITY, so the
     * screen never starts with this initial value.
     */
    int messageType = Message.TYPE_POST;
    TextView timeValueView;
    private CheckBox topCheckBox;
    private CheckBox smsCheckBox;
    private EditText titleEditor;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_message;
    }

    @Override
    protected void onReady() {
        submit();
    }

    /**
     * Returns whether the current fields can be saved and toasts one reason, but only when
     * showError is true. Activity, homework and post all need text or at least one image, plus a
     * date. Any other type, such as a record, needs only text or images. A missing body is
     * reported before a missing date. Example: a post with text but no date gives ready false and
     * the post-specific date message.
     */
    private boolean validate(boolean showError) {
        boolean ready;
        String textOrImageErrorMessage = null;
        String dateErrorMessage = null;

        boolean hasText = editor.getText().length() > 0;
        boolean hasImages = imageAdapter.getImageCount() > 0;
        boolean hasScheduledTime = scheduledTime != null;

        switch (messageType) {
            case Message.TYPE_ACTIVITY:
            case Message.TYPE_HOMEWORK: {
                ready = (hasText || hasImages) && hasScheduledTime;
                if (showError && !ready) {
                    if (!hasText && !hasImages) {
                        textOrImageErrorMessage = getString(R.string.new_msg_not_ready_text_or_image_required);
                    } else {
                        dateErrorMessage = getString(R.string.new_msg_not_ready_date_required);
                    }
                }
                break;
            }

            case Message.TYPE_POST: {
                ready = (hasText || hasImages) && hasScheduledTime;
                if (showError && !ready) {
                    if (!hasText && !hasImages) {
                        textOrImageErrorMessage = getString(R.string.new_msg_not_ready_text_or_image_required);
                    } else {
                        dateErrorMessage = getString(R.string.new_msg_invalid_date_required);
                    }
                }
                break;
            }

            default:
                ready = hasText || hasImages;
                if (showError && !ready) {
                    textOrImageErrorMessage = getString(R.string.new_msg_not_ready_text_or_image_required);
                }
        }

        // At most one toast appears, because each branch above sets only one of the two messages.
        if (textOrImageErrorMessage != null) {
            showToast(textOrImageErrorMessage, Toast.LENGTH_LONG);

        } else if (dateErrorMessage != null) {
            showToast(dateErrorMessage, Toast.LENGTH_LONG);
        }

        return ready;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type chooses the title text, the hint, which options are visible and how validate
        // judges the form.
        messageType = getIntent().getIntExtra("hzb.activity.extra.type", Message.TYPE_ACTIVITY);
        String navText = messageType == Message.TYPE_RECORD ? "发表动态" : "发布通知";
        // A starter that picked the class puts its id as an int "classId" and its name as x.title.
        int startKlassId = getIntent().getIntExtra("classId", 0);
        String klassName = getIntent().getStringExtra("hzb.activity.extra.title");

        smsCheckBox = (CheckBox) findViewById(R.id.send_sms_checkbox);
        // For records the keyboard starts hidden. Clearing focus is posted to the main handler so
        // that it runs after the current creation work, not inside it.
        if (messageType == Message.TYPE_RECORD) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            Hzb.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editor.clearFocus();
                }
            });
        }
        // A class name from the starter takes the place of the generic title.
        setTitleText(klassName != null ? klassName : navText);

        final LinearLayout klassLayout = (LinearLayout) findViewById(R.id.ll_klasses);
        final LinearLayout messageTypeLayout = (LinearLayout) findViewById(R.id.ll_message_type);
        final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.ll_title);

        final Spinner klassSpinner = (Spinner) findViewById(R.id.sp_klasses);
        final Spinner messageTypeSpinner = (Spinner) findViewById(R.id.sp_message_type);

        titleEditor = (EditText) findViewById(R.id.et_message_title);

        editor = (EditText) findViewById(R.id.msg_editor);
        // updateHint runs only here, so the hint follows the starting type. Choosing another type
        // in the spinner changes messageType but leaves the hint as it was.
        updateHint();
        // The watcher uses textCounter, which is found later in onCreate, and it runs only on
        // edits made after onCreate returns.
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
                textCounter.setText(textLength + "/" + maxTextLength);
            }
        });

        topCheckBox = (CheckBox) findViewById(R.id.msg_checkbox_top);
        User user = AccountManager.getCurrentAccountUser();
        // The SMS box label is built from the current user's remaining smsTimes count.
        smsCheckBox.setText("短信剩余" + user.smsTimes + "条");

        ViewGroup timeContainer = (ViewGroup) findViewById(R.id.msg_activity_time_picker_container);
        // Each tap opens a date picker set to today, using a fresh Calendar. Calendar.set(year,
        // month, day) changes only the date fields, so the stored value keeps the hour and minute
        // of the moment of the tap. DatePicker months are zero-based, as Calendar's are, so they
        // pass through unchanged.
        timeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(NewMessageActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        // This Calendar object itself becomes scheduledTime. A later pick builds a
                        // new Calendar instead of editing this one.
                        scheduledTime = calendar;
                        timeValueView.setText(timeFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeValueView = (TextView) findViewById(R.id.msg_activity_time_value);
        TextView timeLabel = (TextView) findViewById(R.id.msg_activity_time_label);
        // Posts get their own label for the date row, which matches validate's post-specific date
        // message.
        if (messageType == Message.TYPE_POST) {
            timeLabel.setText(getString(R.string.new_msg_invalid_time_label));
        }

        // Both boxes start checked, except for type 4, which hides them: records are neither topped
        // nor sent by SMS.
        topCheckBox.setChecked(messageType != Message.TYPE_RECORD);
        smsCheckBox.setChecked(messageType != Message.TYPE_RECORD);

        // 动态类消息不需要“时间”、“短信”、"置顶"等选项，直接跳过
        if (messageType == Message.TYPE_RECORD) {
            smsCheckBox.setVisibility(View.GONE);
            topCheckBox.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);
            messageTypeLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            smsCheckBox.setVisibility(View.VISIBLE);
            topCheckBox.setVisibility(View.VISIBLE);
            timeContainer.setVisibility(View.VISIBLE);
            messageTypeLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }

        // The list is loaded before the choice below, because its size decides whether a class
        // spinner is shown.
        final List<Klass> klasses = KlassDao.getAll(com.c.a.c.c.f.from(Klass.class));
        // A class given by the starter is used directly. Otherwise, with two or more classes,
        // klassId stays 0 until the spinner reports a pick. With one class its id is used directly.
        // An empty list makes get(0) throw.
        if (startKlassId > 0) {
            klassLayout.setVisibility(View.GONE);
            klassId = startKlassId;
        } else if (klasses.size() > 1) {
            KlassSpinnerAdapter adapter = new KlassSpinnerAdapter(klasses, NewMessageActivity.this);
            klassSpinner.setAdapter(adapter);
            // Positions index straight into klasses because the adapter is built from the same
            // list.
            klassSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Klass k = klasses.get(position);
                    if (k != null) {
                        klassId = (int) k._id;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            klassLayout.setVisibility(View.GONE);
            klassId = (int) klasses.get(0)._id;
        }

        // The list order is 1, 3, 2, so the spinner position is not the type code. A selection
        // writes the code from the entry; the spinner starts at the intent's type.
        final List<MessageType> messageTypes = new ArrayList<>();
        messageTypes.add(new MessageType(Message.TYPE_POST, "通知家长"));
        messageTypes.add(new MessageType(Message.TYPE_HOMEWORK, "亲子任务"));
        messageTypes.add(new MessageType(Message.TYPE_ACTIVITY, "组织活动"));

        MessageTypeSpinnerAdapter messageTypeAdapter = new MessageTypeSpinnerAdapter(messageTypes, NewMessageActivity.this);
        messageTypeSpinner.setAdapter(messageTypeAdapter);
        // This loop runs before the listener is attached, so setSelection writes nothing to
        // messageType. Example: intent type 3 (homework) selects position 1. A record type matches
        // no entry and leaves position 0, but the whole row is hidden for records.
        for (int i = 0; i < messageTypes.size(); i++) {
            if (messageTypes.get(i).getType() == messageType) {
                messageTypeSpinner.setSelection(i);
            }
        }
        messageTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MessageType t = messageTypes.get(position);
                if (t != null) {
                    messageType = t.getType();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        textCounter = (TextView) findViewById(R.id.msg_text_counter);
        // Starts the counter at zero, since the watcher only updates it on edits.
        textCounter.setText("0/" + maxTextLength);


        imagesRecycler = (RecyclerView) findViewById(R.id.msg_images);
        imageAdapter = new NewMessageImageAdapter(NewMessageActivity.this);
        // Four images per row. The grid's height is set by hand in updateImageGridHeight rather
        // than wrapping its content.
        GridLayoutManager layoutManager = new GridLayoutManager(NewMessageActivity.this, 4, GridLayoutManager.VERTICAL, false);
        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imageAdapter);

        updateImageGridHeight();
    }


    private RecyclerView imagesRecycler;
    private NewMessageImageAdapter imageAdapter;

    /**
     * Sizes the grid to hold every row at once, as height = rows × (imageSize + spacing). Example:
     * 2 rows with imageSize 150 and spacing 10 give 320. If getRowCount returns 0, the height is
     * 0.
     */
    private void updateImageGridHeight() {
        int rowCount = imageAdapter.getRowCount();
        int height = rowCount * (imageAdapter.imageSize + imageAdapter.spacing);

        ViewGroup.LayoutParams params = imagesRecycler.getLayoutParams();
        params.height = height;
        imagesRecycler.setLayoutParams(params);
    }

    private void updateHint() {
        switch (messageType) {
            case Message.TYPE_HOMEWORK:
                editor.setHint(getString(R.string.message_new_homework_hint));
                break;

            case Message.TYPE_ACTIVITY:
                editor.setHint(getString(R.string.message_new_activity_hint));
                break;
            case Message.TYPE_RECORD:
                editor.setHint(getString(R.string.message_new_record_hint));
                break;

            default:
                editor.setHint(getString(R.string.message_new_post_hint));
        }
    }

    /**
     * The draft is saved only after validate passes, and validate shows its own toast when it
     * fails.
     */
    private void submit() {
        boolean isReady = validate(true);
        if (!isReady) {
            return;
        }

        new SaveDraftTask().execute();
        showLoadingDialog(R.string.common_process_saving, null, false);
    }


    // Save draft

    private class SaveDraftTask extends AsyncTask<Void, Void, ApiException> {

        @Override
        protected ApiException doInBackground(Void... params) {
            return saveDraft(params);
        }

        @Override
        protected void onPostExecute(ApiException exception) {
            onSaveResult(exception);
        }

        /**
         * Runs on the background thread. Images without a path are skipped, so pathList can be
         * shorter than the grid. Any Throwable, including a failed database write, is caught and
         * wrapped in an ApiException for onSaveResult, so no failure escapes the task.
         */
        protected ApiException saveDraft(Void... params) {
            try {
                String editorText = editor.getText().toString();
                boolean top = topCheckBox.isChecked();
                boolean sms = smsCheckBox.isChecked();

                String title = titleEditor.getText().toString().trim();

                List<String> pathList = new ArrayList<String>();
                Iterator<LocalImage> iterator = imageAdapter.getItemIterator();
                while (iterator.hasNext()) {
                    LocalImage image = iterator.next();
                    if (image.path != null) {
                        pathList.add(image.path);
                    }
                }

                Message message = Message.createDraft(
                        messageType, top, editorText, pathList, scheduledTime, sms, klassId, title);

                // The draft is stored first. The id record below copies message._id and createAt
                // from the message after this call.
                DraftDao.insertOrUpdate(message);

                MessageIdHome messageIdHome = new MessageIdHome();
                messageIdHome._id = message._id;
                messageIdHome.createAt = message.createAt;
                MessageIdDao.insertOrUpdate(messageIdHome);

                broadcastMessageChanged(message);

                // Without a class (klassId 0), the draft is still stored and announced, but the
                // publish service is not started from here.
                if (klassId > 0) {
                    PublishService.start(NewMessageActivity.this);
                }

                return null;

            } catch (Throwable e) {
                e.printStackTrace();
                return new ApiException(e);
            }
        }

        /**
         * Runs on the main thread. The dialog closes in both branches, but only success finishes
         * the screen, so after a failure the form stays filled for another try.
         */
        protected void onSaveResult(ApiException exception) {
            if (exception == null) {
                closeProgress();
                finish();

            } else {
                closeProgress();
                handleException(exception.getCode(), exception);
            }
        }
    }

    /**
     * Both branches hand the list to the adapter, null included. After the adapter is notified,
     * the grid is resized because its height is set by hand.
     */
    @Override
    public void onImageChosen(List<LocalImage> images) {
        if (images == null) {
            imageAdapter.setItems(null);
        } else {
            imageAdapter.setItems(images);
        }

        imageAdapter.notifyDataSetChanged();

        updateImageGridHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current images unchanged. Any other request code goes to the
        // base class.
        if (requestCode == REQUEST_CODE_PICK_IMAGES) {
            if (resultCode == RESULT_OK) {
                List<LocalImage> images = LocalImage.parseImageStrings(
                        data.getStringArrayListExtra("hzb.activity.extra.image-list"));

                onImageChosen(images);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sent after both database writes, so a receiver that looks up the id finds the stored draft.
     */
    private void broadcastMessageChanged(Message message) {
        Intent intent = new Intent();
        intent.setAction("hzb.message.action.changed");
        intent.putExtra("hzb.activity.extra.message-id", message._id);
        intent.putExtra("hzb.activity.extra.flag", 1);
        sendBroadcast(intent);
    }
}
