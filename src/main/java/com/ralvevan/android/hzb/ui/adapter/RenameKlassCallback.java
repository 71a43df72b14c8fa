/*
 * Finishes a class rename for KlassManagerAdapter. On success it copies the returned name onto
 * every list entry equal to the returned Klass, refreshes the list and shows a short toast. On
 * failure it shows an error toast. Success, failure and cancel all clear adapter.modifyTask.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.widget.Toast;

import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.SimpleCallback;

class RenameKlassCallback extends SimpleCallback<Klass> {
    final KlassManagerAdapter adapter;

    RenameKlassCallback(KlassManagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(Klass klass) {
        for (Klass item : adapter.klasses) {
            // Entries are matched through Klass.equals and updated in place, not replaced.
            if (item.equals(klass)) {
                item.name = klass.name;
            }
        }

        adapter.notifyDataSetChanged();
        Toast.makeText(adapter.context, "修改成功", Toast.LENGTH_SHORT).show();
        adapter.modifyTask = null;
    }

    @Override
    public void onFailure(int status, ApiException err, String message) {
        Toast.makeText(adapter.context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
        adapter.modifyTask = null;
    }

    @Override
    public void onCancelled() {
        adapter.modifyTask = null;
    }
}
