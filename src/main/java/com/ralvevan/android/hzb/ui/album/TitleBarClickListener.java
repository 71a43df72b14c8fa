/*
 * Handles title bar clicks on the main tab: only the right side acts, starting a new class message
 * flow chosen by how many classes are stored locally.
 */
package com.ralvevan.android.hzb.ui.album;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.c.a.c.c.f;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.ui.activity.NewMessageActivity;
import com.ralvevan.android.hzb.ui.widget.TitleBar;

import java.util.List;

class TitleBarClickListener implements TitleBar.OnTitleBarClickListener {

  final MainTabFragment fragment;

  TitleBarClickListener(MainTabFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onClick(TitleBar.TitleBarSide side) {
    switch (side) {
      case RIGHT:
        List<Klass> klasses = KlassDao.getAll(f.from(Klass.class));
        if (klasses.size() > 0) {
          // Exactly one class skips the picker and opens NewMessageActivity with the same extras
          // ClassItemClickListener sends, the row id narrowed to int.
          if (klasses.size() == 1) {
            Intent intent = new Intent(fragment.getActivity(), NewMessageActivity.class);
            intent.putExtra("hzb.activity.extra.type", 4);
            intent.putExtra("hzb.activity.extra.title", klasses.get(0).name);
            intent.putExtra("classId", (int) klasses.get(0)._id);
            fragment.startActivity(intent);
          } else {
            // Two or more classes are handed to the fragment's class list dialog.
            fragment.showKlassListDialog(klasses);
          }
        } else {
          // No classes shows a guide dialog whose OK button only dismisses it.
          final Dialog dialog = new Dialog(fragment.getActivity(), R.style.ModifyProDialog);
          LinearLayout layout = (LinearLayout) View.inflate(fragment.getActivity(),
                  R.layout.guide_for_no_class, null);
          Button button = (Button) layout.findViewById(R.id.bt_ok);
          button.setOnClickListener(new DismissClickListener(this, dialog));
          dialog.setContentView(layout);
          dialog.show();
        }
        break;
      default:
        break;
    }
    // False is returned for every side, including after handling the right side.
    return false;
  }

}
