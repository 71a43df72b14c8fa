/*
 * Shows who has joined a message's activity: a list of attendants and a summary line with the
 * count highlighted. The message is first read from DraftDao by the id in the launch extras and
 * shown. AttendantsTask then fetches it again, and its callback redraws the same views.
 * showAttendants reads the message field, so that field must hold a message before the first call.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.DraftDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.task.ListenerHolder;
import com.ralvevan.android.hzb.task.AttendantsTask;
import com.ralvevan.android.hzb.ui.adapter.AttendantListAdapter;

import java.util.List;

public class MessageAttendantsActivity extends BaseActivity {

    private TextView summaryView;

    private ListView attendsList;
    private AttendantListAdapter attendantsAdapter;

    private long messageId;
    Message message;
    AttendantsTask attendantsTask;

    private ListenerHolder.Callback<Message> loadCallback = new ListenerHolder.Callback<Message>() {
        public void onSuccess(Message result) {
            //刷新UI
            message = result == null ? message : result;
            showAttendants();
        }
    };


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_activity_attendants;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取从消息映射过来的ID
        messageId = getIntent().getLongExtra("hzb.activity.extra.message-id", -1);
        //读取消息对象
        message = DraftDao.getEntityById(Message.class, messageId);
        attendsList = (ListView) findViewById(R.id.attends_list);
        //参与人列表adapter
        attendantsAdapter = new AttendantListAdapter(this);
        attendsList.setAdapter(attendantsAdapter);
        summaryView = (TextView) findViewById(R.id.attends_summary);
        //刷新参与人信息
        showAttendants();
        //从服务器重新加载
        reloadMessage();
    }

    /**
     * 刷新参与人列表和人数统计
     */
    final void showAttendants() {
        //参与人列表
        List<User> attendants = message.getAttendants();
        attendantsAdapter.setItems(attendants);

        //参与人数统计，人数高亮显示
        String sCount = String.valueOf(attendants.size());
        String summary = String.format("共%s人决定参加本活动~", sCount);
        SpannableString spannable = new SpannableString(summary);
        ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.appPrimary));
        // The span starts after the leading 共 and covers the digits: 12 attendants give "共12人…"
        // with characters 1 and 2 coloured.
        spannable.setSpan(fontColorSpan, 1, 1 + sCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        summaryView.setText(spannable);
    }


    /**
     * 重新加载Message对象
     */
    private void reloadMessage() {
        // Uses the id of the loaded message rather than messageId.
        attendantsTask = new AttendantsTask(message._id, loadCallback);
        attendantsTask.execute();
    }
}
