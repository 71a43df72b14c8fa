/*
 * Lists the user's classes in a swipe list under a header that has an add-class button. A
 * KlassListTask loads them, and its callback refills the shared klasses list that the adapter
 * shows. Tapping a row opens the member screen for that class. A swipe dismiss removes the class
 * from the cache, deletes its events and messages, and switches away from it if it was the current
 * class. A successful class creation reloads the list, and loadKlasses starts no new task while
 * one is held and not cancelled.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.EventDao;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.database.MessageDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.error.ErrorCodes;
import com.ralvevan.android.hzb.task.KlassListTask;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.KlassManagerAdapter;
import com.ralvevan.android.hzb.util.KlassHelper;

import java.util.ArrayList;
import java.util.List;

public class ManageKlassActivity extends BaseActivity {
    /**
     * Extra key telling ManagerStudents it was opened from this screen; ManagerStudents reads the
     * same string.
     */
    static String IS_FROM_MANAGE_KLASS = "isFromManageKlass";
    //班级列表controler
    SwipeListView klassListView;
    //班级列表数据
    List<Klass> klasses = new ArrayList<Klass>();
    KlassManagerAdapter klassAdapter;
    //获取班级列表数据的异步任务
    KlassListTask klassListTask;
    //班级列表加载回调
    private SimpleCallback<List<Klass>> loadCallback = new SimpleCallback<List<Klass>>() {
        public void onFailure(int code, ApiException exception, String msg) {
            // A missing object closes the screen. Other errors close the progress dialog and show
            // a network failure toast.
            if (code == ErrorCodes.OBJECT_NOT_FOUND) {
                finishThisPage();
            } else {
                closeProgress();
                showToast(R.string.common_network_failed_message, Toast.LENGTH_LONG);
            }

        }

        public void onSuccess(List<Klass> result) {
            // The adapter shows klasses, so the result replaces its content, even when null or
            // empty. Only a non-empty result closes open rows; a null one shows a failure toast.
            klasses.clear();
            if (result != null) {
                klasses.addAll(result);
            }
            klassAdapter.notifyDataSetChanged();
            if (result != null && !result.isEmpty()) {
                klassListView.closeOpenedItems();
            } else if (result == null) {
                showToast(R.string.common_network_failed_message, Toast.LENGTH_LONG);
            }
        }

        public void onCancelled() {
            super.onCancelled();
        }

        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        public void onStart() {
            super.onStart();
        }

        public void onTaskFinished(List<Klass> result, ApiException exception) {
            // Clearing the field lets the next loadKlasses start a new task.
            klassListTask = null;
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_manage_classes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        klassListView = (SwipeListView) findViewById(R.id.slv_manage_classes);
        View header = View.inflate(this, R.layout.manage_klass_header, null);
        Button addKlassBt = (Button) header.findViewById(R.id.bt_add_klass);
        addKlassBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageKlassActivity.this, CreateKlassActivity.class);
                // The outcome comes back in onActivityResult under this request code.
                startActivityForResult(intent, KlassListActivity.EVENT_CLASS_EDIT_FROM_SETTING_REQUEST_CODE);
            }
        });
        klassListView.addHeaderView(header);
        klassAdapter = new KlassManagerAdapter(this, klasses);
        klassListView.setAdapter(klassAdapter);
        klassListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
                super.onChoiceChanged(position, selected);
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
            }

            @Override
            public void onStartClose(int position, boolean right) {
                super.onStartClose(position, right);
            }

            @Override
            public void onClickFrontView(int position) {
                // Rows are offset by one because the header view takes position 0, so row 1 is
                // klasses[0].
                Klass klass = klasses.get(position - 1);
                Intent intent = new Intent(ManageKlassActivity.this, ManagerStudents.class);
                intent.putExtra("classId", klass._id);
                intent.putExtra("class", klass);
                intent.putExtra(IS_FROM_MANAGE_KLASS, true);
                startActivity(intent);
            }

            @Override
            public void onClickBackView(int position) {
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                Toast.makeText(ManageKlassActivity.this, " 删除成功", Toast.LENGTH_SHORT).show();
                // Positions arrive highest first, so removing one class does not shift the indices
                // still to be handled; the header offset is taken off as in onClickFrontView.
                for (int position : reverseSortedPositions) {
                    Klass klass = klasses.get(position - 1);
                    KlassDao.removeCache(klass);
                    EventDao.removeEventByClass(klass._id);
                    MessageDao.removeMessageByClass(klass._id);
                    klasses.remove(klass);
                    // If the deleted class was the current one, KlassHelper picks another from the
                    // classes still in the list.
                    if (klass.isCurrentClass()) {
                        KlassHelper.swicthKlass(ManageKlassActivity.this.klasses);
                    }
                }
                klassAdapter.notifyDataSetChanged();
            }
        });

        loadKlasses();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A class made in CreateKlassActivity shows after a reload.
        if (requestCode == KlassListActivity.EVENT_CLASS_EDIT_FROM_SETTING_REQUEST_CODE && resultCode == RESULT_OK) {
            loadKlasses();
        }
    }

    /**
     * 查看klass任务是否已启动
     */
    private boolean isLoadingKlasses() {
        // While a task runs and has not been cancelled, loadKlasses will not start another.
        return klassListTask != null && !klassListTask.isCancelled();
    }

    /**
     * 加载班级列表
     */
    private void loadKlasses() {
        if (!isLoadingKlasses()) {
            klassListTask = new KlassListTask(loadCallback);
            klassListTask.execute();
        }
    }

}
