package kaos.metrics;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The Metrics class supports a variety of counter types.
 * <br>
 * <p>
 * Applications instantiate their collection of
 * Metrics using one of the Metric constructors.
 * Each metric is given a unique string identifier.
 * Each metric has an associated type.
 * </p>
 */
public class Metric
{
	/**
	 * The metric features a time stamp.
	 */
	public static final int TIME_STAMP_METRIC = 1;

	/**
	 * The metric is intended to be set at the 
	 * start of a timed event. It returns the number
	 * of milliseconds from the time it was started using
	 * getValue().
	 */
	public static final int ELAPSED_TIME_METRIC = 2;

	/**
	 * The indicator value is used as a counter.
	 */
	public static final int INDICATOR_METRIC = 3;

	/**
	 * The static value is set to a STATIC value.
	 */
	public static final int STATIC_METRIC = 4;

	/**
	 * The average metric returns a count and the
	 * average value.
	 *
	 */
	public static final int AVERAGE_METRIC = 5;

	/**
	 * Defaults to INDICATOR so that the no-argument constructor and out-of-range types both yield
	 * a plain counter.
	 */
	private int mMetricType = INDICATOR_METRIC;
	private String mMetricId;
	private String mMetricName;
	private boolean mCanReset = false;
	private String mMetricDescription;
	/**
	 * Running sum for INDICATOR and AVERAGE, last value for STATIC. A long add can overflow it
	 * silently.
	 */
	private long mMetricValue = 0;
	private long mMetricDataPoints = 0;
	private GregorianCalendar mMetricDate;
	/**
	 * Sentinels: until a long value is added, high stays Long.MIN_VALUE and low Long.MAX_VALUE,
	 * and callers see those values.
	 */
	private long historicHigh = Long.MIN_VALUE;
	private long historicLow = Long.MAX_VALUE;

	/**
	 * Creates an indicator metric with no id, name or description.
	 */
	public Metric()
	{
	}

	/**
	 * Creates a new metric. Clients must provide the type,
	 * the id and whether or not this metric can be reset
	 * after being reported.
	 * 
	 * @param pMetricType metric type
	 * @param pMetricId metric unique id
	 * @param pMetricName metric name
	 * @param pCanReset true or false
	 * @param pMetricDescription metric description
	 */
	public Metric(int pMetricType, String pMetricId, String pMetricName, boolean pCanReset, String pMetricDescription)
	{
		mMetricId = pMetricId;
		mMetricName = pMetricName;
		mCanReset = pCanReset;
		mMetricDescription = pMetricDescription;
		// Only types 1 through 5 are accepted; any other value keeps INDICATOR rather than
		// failing.
		if (pMetricType > 0 && pMetricType < 6) mMetricType = pMetricType;
	}
	
	/**
	 * Get the metric Id.
	 */
	public String getId()
	{
		return mMetricId;
	}
	
	/**
	 * Get the metric name.
	 * 
	 * @return metric name
	 */
	public String getName()
	{
		return mMetricName;
	}


	/**
	 * Get the metric description.
	 */
	public String getDescription()
	{
		return mMetricDescription;
	}

	/**
	 * Get the metric type as assigned in the Metric constructor.
	 * 
	 * @return metric type
	 */
	public int getType()
	{
		return mMetricType;
	}

	/**
	 * Returns true if the value of this metric can be reset
	 * (otherwise, returns false).
	 * 
	 * @return true or false
	 */
	public boolean getCanReset()
	{
		return mCanReset;
	}

	/** 
	 * Add increments the value of the metric:
	 * <br />
	 * - if this metric is an INDICATOR type, then mMetricValue = mMetricValue + pMetricValue
	 * <br />
	 * - if this metric is a TIME_STAMP type, the added value is not reported
	 * <br />
	 * - if this metric is a STATIC type, then mMetricValue = pMetricValue
	 * <br />
	 * 
	 * @param pMetricValue metric value
	 */
	public void add(int pMetricValue)
	{
		// The int overload never touches historicLow or historicHigh, so AVERAGE high/low reflect
		// long adds only.
		if (mMetricType == STATIC_METRIC)
		{
			mMetricValue = pMetricValue; 
		}
		else
		{
			mMetricValue += pMetricValue;
		}
		// Every add counts as a data point, including STATIC, where the count is all that survives
		// of earlier values.
		mMetricDataPoints++;
	}

	/**
	 * Add increments the value of the metric and tracks its historic low and high:
	 * <br />
	 * - if this metric is an INDICATOR type, then mMetricValue = mMetricValue + pMetricValue
	 * <br />
	 * - if this metric is a TIME_STAMP type, the added value is not reported
	 * <br />
	 * - if this metric is a STATIC type, then mMetricValue = pMetricValue
	 * <br />
	 * 
	 * @param pMetricValue metric value
	 */
	public void add(long pMetricValue)
	{
		// Both checks run independently, so the first value sets both low and high.
		if (pMetricValue < historicLow)
		{
			historicLow = pMetricValue;
		}
		if (pMetricValue > historicHigh)
		{
			historicHigh = pMetricValue;
		}
		if (mMetricType == STATIC_METRIC)
		{
			mMetricValue = pMetricValue; 
		}
		else
		{
			mMetricValue += pMetricValue;
		}
		mMetricDataPoints++;
	}

	/**
	 * Add sets the date of the metric, used by
	 * TIME_STAMP and ELAPSED_TIME metrics.
	 * 
	 * @param pMetricValue metric value
	 */
	public void add(Date pMetricValue)
	{
		// Copies the date into a fresh calendar, so later changes to the caller's Date do not
		// affect this metric.
		mMetricDate = new GregorianCalendar();
		mMetricDate.setTime(pMetricValue);
	}

	/**
	 * Add sets the date of the metric, used by
	 * TIME_STAMP and ELAPSED_TIME metrics.
	 * 
	 * @param pMetricValue metric value
	 */
	public void add(GregorianCalendar pMetricValue)
	{
		// Keeps the caller's calendar itself; mutating it afterwards changes this metric's
		// timestamp.
		mMetricDate = pMetricValue;
	}
        
	/**
	 * Get
	 * 
	 * returns 0 if 
	 * <br />
	 * - the metric is a TIME_STAMP metric, but the date
	 * has not been set
	 * <br />
	 * - the metric is an ELAPSED_TIME metric, but the date
	 * has not been set
	 * <br />
	 * - the metric is an AVERAGE metric without data points
	 * <br />
	 * 
	 * @return metric value
	 */
	public long getValue()
	{
		switch (mMetricType)
		{
		case TIME_STAMP_METRIC :
			if (mMetricDate == null) return 0;
			else return mMetricDate.getTime().getTime();
		case ELAPSED_TIME_METRIC :
			// Computed on every call against the current clock, so repeated reads grow. Example:
			// started at 1000 ms, read at 1250 ms, returns 250.
			if (mMetricDate == null) return 0;
			else return (new GregorianCalendar()).getTime().getTime() - mMetricDate.getTime().getTime();
		case INDICATOR_METRIC :
		case STATIC_METRIC :
			return mMetricValue;
		case AVERAGE_METRIC:
			// Integer division truncates: sum 10 over 4 points returns 2, while getAverage returns
			// 2.5.
			return (mMetricDataPoints > 0) ? (mMetricValue / mMetricDataPoints) : 0;
		default:
			return 0;
		}
	}
	
	/**
	 * Returns the average metric value.
	 * Returns 0 if the metric has no data points.
	 * 
	 * @return metric's average value
	 */
	public float getAverage()
	{
		switch (mMetricType)
		{
		case INDICATOR_METRIC:
		case STATIC_METRIC:
		case AVERAGE_METRIC:
			 // Float division. TIME_STAMP and ELAPSED_TIME fall to default and return 0.
			 return (mMetricDataPoints > 0) ? ((float)mMetricValue / mMetricDataPoints) : 0;
		default:
			return 0;
		}
	}
	
	public long getHistoricLow()
	{
		switch (mMetricType)
		{
		case AVERAGE_METRIC:
			// Still a sentinel if no long value was added since creation or reset.
			return historicLow;
		default:
			return 0;
		}
	}

	public long getHistoricHigh()
	{
		switch (mMetricType)
		{
		case AVERAGE_METRIC:
			return historicHigh;
		default:
			return 0;
		}
	}

	/**
	 * Used for time stamp metrics.
	 * @return returns the timestamp
	 */
	public GregorianCalendar getTimeStamp()
	{
		switch (mMetricType)
		{
		case TIME_STAMP_METRIC:
			return mMetricDate;
		default:
			return null;
		}
	}

	/**
	 * @return the number of data points for this metric
	 */
	public long getDataPointCount()
	{
		return mMetricDataPoints;
	}
	
	/**
	 * Returns a string representing this metric's value.
	 */
	public String toString()
	{
		StringBuffer stringValue = new StringBuffer();
		switch (mMetricType)
		{
		case TIME_STAMP_METRIC :
			if (mMetricDate == null) 
			{
				stringValue.append("null");
			}
			else 
			{
				DateFormat sd = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
				sd.setCalendar(mMetricDate);
				stringValue.append(sd.format(mMetricDate.getTime()));
			}
			break;
		case ELAPSED_TIME_METRIC :
			if (mMetricDate == null)
			{
				stringValue.append("null");
			}
			else
			{
				stringValue.append((new GregorianCalendar()).getTime().getTime() - mMetricDate.getTime().getTime());
			}
			break;
		case INDICATOR_METRIC :
		case STATIC_METRIC :
			stringValue.append(mMetricValue);
			break;
		case AVERAGE_METRIC:
			stringValue.append("avg ");
			// With no data points prints "avg 0" without the total count.
			if (mMetricDataPoints == 0)
			{
				stringValue.append("0");
			}
			else
			{
				stringValue.append(((float)mMetricValue / mMetricDataPoints));
				stringValue.append(" (" + mMetricDataPoints + " total)"); 
			}
			break;
		default:
			stringValue.append("n/a");
		}
		return stringValue.toString();
	}

	/**
	 * Resets this metric's value to 0, unless the metric class prevents this
	 */
	public void reset()
	{
		// A non-resettable metric keeps all state, including its date and high/low.
		if (mCanReset)
		{
			mMetricValue = 0;
			mMetricDataPoints = 0;
			historicHigh = Long.MIN_VALUE;
			historicLow = Long.MAX_VALUE;
			mMetricDate = null;
		}
	}
}
