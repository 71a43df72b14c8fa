/*
 * Handles the background open animation of ComposerPanelView. At its start it plays the grid's
 * layout animation and reports onOpen. At its end it marks the panel open.
 */
package com.ralvevan.android.hzb.ui.widget.composer;

import android.view.animation.Animation;

class OpenAnimationListener implements Animation.AnimationListener{
	
	final ComposerPanelView panel;
	
	OpenAnimationListener(ComposerPanelView panel){
		this.panel = panel;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		// 动画效果
		panel.menuGrid.startLayoutAnimation();
		// 打开监听
        if (panel.statusChangeListener != null) {
        	panel.statusChangeListener.onOpen();
        }
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only after this point will close() accept a request.
		panel.opened = true;
        panel.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
