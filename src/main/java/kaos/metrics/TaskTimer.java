package kaos.metrics;

import java.util.ListIterator;
import java.util.Vector;

/**
 * Issues a notification when a timed interval has expired.<br/>
 * Clients of a TaskTimer must  implement the 
 * timerExpired() method of the TimerCallBack interface in 
 * order to receive a notification when then interval has expired.<br/>
 */
public class TaskTimer extends Thread
{
	private Vector mTimerCallBackList = new Vector();
	private long mTimerInterval = 60000;
	private boolean mKeepRunning = true;
	private String mThreadName;
	/**
	 * Lower bound in milliseconds for every interval set via setTimerInterval.
	 */
	public static final long MINIMUM_TIMER_INTERVAL = 5000;

	/**
	 * Create a default TaskTimer. 
	 * Clients will use setTimerInterval() and addTimeCallBack().
	 */
	public TaskTimer()
	{
	}

	/**
	 * Crea new TaskTimer with the given interval
	 * Clients will use an addTimerCallBack() method.
	 * 
	 * @param pTimerInterval timer interval
	 */
	public TaskTimer(long pTimerInterval)
	{
		this.setTimerInterval(pTimerInterval);
	}

	/**
	 * Create a new TaskTimer with the given interval and thread name
	 * Clients will use an addTimerCallBack() method later.
	 * 
	 * @param pThreadName
	 * @param pTimerInterval
	 */
	public TaskTimer(String pThreadName, long pTimerInterval) {
		this.setTimerInterval(pTimerInterval);
		mThreadName = pThreadName;
	}

	/**
	 * Create a new TaskTimer with a callback, interval, and thread name.
	 * 
	 * @param pCallBack callback class
	 * @param pThreadName
	 * @param pTimerInterval
	 */
	public TaskTimer(TimerCallBack pCallBack, String pThreadName, long pTimerInterval)
	{
		this.setTimerInterval(pTimerInterval);
		mThreadName = pThreadName;
		this.addTimerCallBack(pCallBack);
	}

	/**
	 * Create a new TaskTimer with a callback.
	 * 
	 * @param pCallBack callback class
	 */
	public TaskTimer(TimerCallBack pCallBack)
	{
		this.addTimerCallBack(pCallBack);
	}

	/**
	 * Returns the timer interval
	 */
	public long getTimerInterval()
	{
		return mTimerInterval;
	}

	/**
	 * Set the timers firing interval, never below MINIMUM_TIMER_INTERVAL
	 */
	public void setTimerInterval(long pTimerInterval)
	{
		// Example: 1000 becomes 5000; negative values are raised too.
		if (pTimerInterval < MINIMUM_TIMER_INTERVAL) mTimerInterval = MINIMUM_TIMER_INTERVAL;
		else mTimerInterval = pTimerInterval;
	}

	/**
	 * Add a TimerCallBack-derived object to be notified when the timer expires.
	 */
	public synchronized void addTimerCallBack(TimerCallBack pCallBack)
	{
		mTimerCallBackList.add(pCallBack);
	}

	/**
	 * Remove a TimerCallBack-derived object so that it is no longer notified 
	 * when the timer expires.
	 */
	public synchronized void removeTimerCallBack(TimerCallBack pCallBack)
	{
		mTimerCallBackList.remove(pCallBack);
	}

	/**
	 * Loops through these actions while the timer is running:
	 * -- sleeps for the amount of time provided in the timer interval property
	 * -- calls timerExpired() on all callback objects
	 * 
	 * Clients may call <code>stopTimer()</code> or <code>killTimer()</code>
	 * to tell this thread never to run again.
	 */
	public void run()
	{
		if (mThreadName != null)
		{
			Thread.currentThread().setName(mThreadName);
		}
		while (mKeepRunning)
		{
			try
			{
				Thread.currentThread();
				// Sleeps first, so the first callback comes one full interval after start.
				Thread.sleep(mTimerInterval);
				// Rechecked after waking so a stop during sleep suppresses the pending callbacks.
				if (mKeepRunning)
				{
					TimerCallBack callBackObject;
					// A copy of the list is iterated; callbacks added or removed from another
					// thread during a run take effect on the next interval.
					ListIterator callBackList = new Vector(mTimerCallBackList).listIterator();
					while (callBackList.hasNext())
					{
						callBackObject = (TimerCallBack)callBackList.next();
						// A RuntimeException from a callback ends the thread.
						callBackObject.timerExpired();
					}
				}
			}
			catch (InterruptedException IE)
			{
				// interrupted; the loop re-checks whether to keep running
			}
		}
	}

	/**
	 * Stop the timer's next execution phase.
	 */
	public void stopTimer()
	{
		// Takes effect only after the current sleep ends unless the thread is also interrupted.
		mKeepRunning = false;
	}

	/**
	 * Stop the timer's next execution phase and remove all callbacks.
	 */
	public synchronized void killTimer()
	{
		mKeepRunning = false;
		mTimerCallBackList.clear();
		// Nothing here waits on this monitor; interrupt() is what wakes a sleeping run.
		notifyAll();
	}
}
