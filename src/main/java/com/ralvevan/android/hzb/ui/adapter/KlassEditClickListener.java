/*
 * Opens a rename dialog for one Klass row of KlassManagerAdapter. The text field starts with the
 * current name. Save passes the typed name through KlassSaveClickListener to the adapter's
 * modifyKlassName, and Cancel is handed to DismissDialogListener with the same dialog.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Klass;

class KlassEditClickListener implements View.OnClickListener {
	final KlassManagerAdapter adapter;
	final Klass klass;

	KlassEditClickListener(KlassManagerAdapter adapter, Klass klass) {
		this.adapter = adapter;
		this.klass = klass;
	}

	@Override
	public void onClick(View v) {

		int padding = 40;
		Dialog dialog = new Dialog(this.adapter.context,R.style.ModifyProDialog);

		Window window = dialog.getWindow();
		// Half of padding goes on each side, so the full-width dialog keeps a 20 px margin left
		// and right.
		window.getDecorView().setPadding(padding/2, 0, padding/2, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Full width and content height are set on the window before the content view is attached.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		LinearLayout layout = (LinearLayout) View.inflate(this.adapter.context, R.layout.modify_klass_name, null);
		EditText etKlassName = (EditText) layout.findViewById(R.id.et_klass_name);
		etKlassName.setText(this.klass.name);
		Button saveButton =  (Button) layout.findViewById(R.id.bt_save_modify);
		Button cancelButton  = (Button) layout.findViewById(R.id.bt_cancel_modify);
		
		saveButton.setOnClickListener(new KlassSaveClickListener(this, etKlassName, dialog));
		cancelButton.setOnClickListener(new DismissDialogListener(this, dialog));
		
		dialog.setContentView(layout);
		dialog.show();
	}
}
