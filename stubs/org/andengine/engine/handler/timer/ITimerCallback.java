// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
