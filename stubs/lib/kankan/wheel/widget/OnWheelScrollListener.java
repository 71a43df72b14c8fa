package kankan.wheel.widget;

/**
 * Stand-in for OnWheelScrollListener of the android-wheel library (kankan.wheel): told when a drag
 * of a WheelView starts and ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
