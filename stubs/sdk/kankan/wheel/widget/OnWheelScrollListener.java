/*
 * Stand-in for the android-wheel library (kankan.wheel.widget), which is not served:
 * a small working replacement with only the members the app calls.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts and stops scrolling a wheel.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
