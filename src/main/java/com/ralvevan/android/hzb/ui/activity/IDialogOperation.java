/*
 * Implementers get one call for each button press, positive or negative.
 */
package com.ralvevan.android.hzb.ui.activity;

/**
 * Button actions of BaseActivity.showInfoDialog with a cancel button.
 */
public interface IDialogOperation {

    void onPositiveClick();

    void onNegativeClick();
}
