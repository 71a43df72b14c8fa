/*
 * Closes the composer panel on every touch outside the menu and returns true, so each touch event
 * is consumed.
 */
package com.ralvevan.android.hzb.ui.widget.composer;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener{
	
	final ComposerPanelView panel;
	
	OutsideTouchListener (ComposerPanelView panel){
		this.panel = panel;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		panel.close();
		Log.i("close", "close");
		return true;
	}

}
