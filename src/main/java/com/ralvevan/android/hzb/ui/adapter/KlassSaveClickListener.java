/*
 * Handles the Save button of the rename dialog: sends the klass id and the typed text to the
 * adapter, then closes the dialog.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class KlassSaveClickListener implements View.OnClickListener {
	final KlassEditClickListener editListener;
	final EditText nameInput;
	final Dialog dialog;
	
	   KlassSaveClickListener(KlassEditClickListener editListener, EditText nameInput, Dialog dialog){
	    	this.editListener = editListener;
	    	this.nameInput = nameInput;
			this.dialog = dialog;
	    	
	    }

		@Override
		public void onClick(View v) {
			// The text is read before dismissing and passed exactly as typed, without trimming.
			editListener.adapter.modifyKlassName(editListener.klass._id, nameInput.getText().toString());
			dialog.dismiss();
		}
}
