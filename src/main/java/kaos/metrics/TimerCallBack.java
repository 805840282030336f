/*
 * Lets TaskTimer notify listeners, like MetricManager, after each interval.
 */
package kaos.metrics;

public interface TimerCallBack
{
	/**
	 * Runs on the timer thread; slow work delays later callbacks.
	 */
	public abstract void timerExpired();
}
