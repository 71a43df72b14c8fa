package com.fortysevendeg.swipelistview;

/**
 * Stand-in for BaseSwipeListViewListener of the 47deg SwipeListView library
 * (com.fortysevendeg.swipelistview): the events of a SwipeListView, all no-ops.
 */
public class BaseSwipeListViewListener {

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onStartClose(int position, boolean right) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }

    public void onChoiceChanged(int position, boolean selected) {
    }
}
