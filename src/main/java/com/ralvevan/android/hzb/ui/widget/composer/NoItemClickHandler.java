/*
 * Lets a tap on the grid outside any item close the composer panel. Closing is ignored if the
 * panel is not open or is mid-animation.
 */
package com.ralvevan.android.hzb.ui.widget.composer;

import android.widget.GridView;

import com.ralvevan.android.hzb.ui.widget.ClickableGridView;

class NoItemClickHandler implements ClickableGridView.OnNoItemClickListener{
	
	final ComposerPanelView panel;
	
	NoItemClickHandler(ComposerPanelView panel){
		this.panel = panel;
	}

	@Override
	public void onNoItemClick(GridView gridView) {
		panel.close();
	}

}
