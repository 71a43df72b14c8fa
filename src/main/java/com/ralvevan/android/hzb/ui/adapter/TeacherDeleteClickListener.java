/*
 * Opens a confirmation dialog for deleting one teacher when that row's delete button is tapped. It
 * reuses the class-rename layout, sets its title and hides the name row. The save button is wired
 * to TeacherDeleteConfirmListener and the cancel button to TeacherDeleteCancelListener. Both
 * buttons get this listener and the same dialog, so the confirm step can read the adapter and the
 * teacher from it.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Teacher;

class TeacherDeleteClickListener implements View.OnClickListener {
    final MemberListAdapter adapter;
    final Teacher teacher;

    TeacherDeleteClickListener(MemberListAdapter adapter, Teacher teacher) {
        this.adapter = adapter;
        this.teacher = teacher;
    }

    @Override
    public void onClick(View v) {
        final Dialog deleteDialog = new Dialog(adapter.context, R.style.ModifyProDialog);
        Window dialogWindow = deleteDialog.getWindow();
        // The window spans the full width with a 20 px padding on each side. Its height wraps the
        // content, and setAttributes applies the size before show.
        dialogWindow.getDecorView().setPadding(20, 0, 20, 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);

        LinearLayout layout = (LinearLayout) View.inflate(adapter.context, R.layout.modify_klass_name, null);
        TextView textTitle = (TextView) layout.findViewById(R.id.tv_title);
        textTitle.setText("删除该老师");
        // The name input row is hidden because deleting needs no text.
        TableRow nameRow = (TableRow) layout.findViewById(R.id.tl_name);
        nameRow.setVisibility(View.GONE);

        // The layout's save and cancel buttons act as confirm and cancel here.
        Button confirmBt = (Button) layout.findViewById(R.id.bt_save_modify);
        Button cancelBt = (Button) layout.findViewById(R.id.bt_cancel_modify);
        confirmBt.setOnClickListener(new TeacherDeleteConfirmListener(this, deleteDialog));
        cancelBt.setOnClickListener(new TeacherDeleteCancelListener(this, deleteDialog));

        deleteDialog.setContentView(layout);
        deleteDialog.show();
    }
}
