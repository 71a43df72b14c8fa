package kankan.wheel.widget;

/**
 * Stand-in for OnWheelChangedListener of the android-wheel library (kankan.wheel): told when the
 * current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
