/*
 * Handles the closing animation of a ComposerPanelView. When the background close animation
 * starts, it animates the menu grid out and notifies the status listener, and when it ends it
 * hides the panel and clears its flags.
 */
package com.ralvevan.android.hzb.ui.widget.composer;

import android.view.View;
import android.view.animation.Animation;

class CloseAnimationListener implements Animation.AnimationListener{
	
	final ComposerPanelView panel;
	
	CloseAnimationListener(ComposerPanelView panel){
		this.panel = panel;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		panel.menuGrid.startAnimation(ComposerPanelView.itemsOutAnimation);
        // 关闭监听
        if (panel.statusChangeListener != null) {
        	panel.statusChangeListener.onClose();
        }
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing animating here, after hiding, is what allows open() to run again.
		panel.setVisibility(View.GONE);
        panel.opened = false;
        panel.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
