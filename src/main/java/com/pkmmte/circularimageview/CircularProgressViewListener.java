/*
 * Callbacks a circular progress view fires on progress, update end, reset and mode change.
 */
package com.pkmmte.circularimageview;

public interface CircularProgressViewListener {
	void onProgressUpdate(float currentProgress);
	void onProgressUpdateEnd(float currentProgress);
	void onAnimationReset();
	void onModeChanged(boolean indeterminate);
}
