package kaos.metrics;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import kaos.core.util.Logger;

/**
 * This class manages metrics for a single process (e.g., a single JVM).
 * Agents retrieve a single instance of this class.
 * This class loads a list of metric ids from the metric property file
 * referenced by default on the path ${kaos.metrics.config}.
 */
public class MetricManager implements TimerCallBack
{
	/**
	 * Lazily created singleton; shutdown() clears it so the next getInstance() builds a fresh
	 * manager.
	 */
	private static MetricManager mInstance;
	private Hashtable mMetrics = new Hashtable();
	/**
	 * This table is never filled here, so resetLocalMetrics walks an empty table.
	 */
	private Hashtable localMetrics = new Hashtable();
	/**
	 * Milliseconds; TaskTimer raises anything under 5000 to 5000.
	 */
	private long mTimerInterval = 60000;
	private String mHost;
	private TaskTimer mTimer;
	private static final Logger _logger = Logger.getLogger(MetricManager.class.getName());
	private boolean _resetAfterLog;

	/**
	 * Synchronized to prevent instantiation by multiple threads
	 * Clients call this method for a shared MetricsManager
	 */
	public synchronized static MetricManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new MetricManager();
		}
		return mInstance;
	}
	
	/**
	 * Reads the metric configuration and starts the logging timer
	 * if metrics are enabled.
	 */
	private MetricManager()
	{
	    // Determine what metrics we'll support by reading the metric properties file
		String filename = System.getProperty("kaos.metrics.config");

		// Each early return leaves mMetrics empty and mTimer null, so all adds are ignored and
		// shutdown only logs.
		if (filename == null) {
		    _logger.logMessage("kaos.metrics.config not set, no metrics will be logged", 5);
		    return;
		}

		boolean enabled;
	    Properties pProps = new Properties();

		// if the properties weren't found, then use some default values
	    try {
			FileInputStream is = new FileInputStream(filename);
			pProps.load(is);
			is.close();
		} catch (Exception e) {
			_logger.logMessage("Unable to read " + filename + ".properties, using defaults.", 2);
			return;
		}

		// Should metrics be enabled?
		enabled = Boolean.parseBoolean(pProps.getProperty("enabled"));
		if (!enabled) {
			_logger.logMessage("metrics disabled, no metrics will be logged", 4);
			return;
		}
	
	    try {
	    	// The "host" property wins; the local lookup is still evaluated first as the default.
	    	// If it throws, mHost stays null and log lines start with "null".
	    	mHost = pProps.getProperty("host", InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException ue) {
			_logger.logMessage("Unable to retrieve host name of local machine, using 'unknown'",ue,2);
		}
	    
	    try {
			// A malformed value keeps the 60000 default.
			mTimerInterval = Long.parseLong(pProps.getProperty("logInterval","60000"));
		} catch (Exception e) {
			_logger.logMessage("Unable to retrieve logInterval property, using default.", 2);
		}
		
		_resetAfterLog = Boolean.parseBoolean(pProps.getProperty("resetAfterLog"));
		
		loadMetrics(pProps);

		mTimer = new TaskTimer(this, "Metric Timer", mTimerInterval);
		mTimer.start();

		_logger.logMessage("MetricManager started: Log Interval is " + (mTimerInterval/1000) + ".", 5);
	}

	/**
	 * Load specfic metric properties from the properties file
	 * 
	 * @param pProps properties
	 */
	private void loadMetrics(Properties pProps) {
		int metricType = 0;
		boolean metricReset = true;
		// loop through the users defined metrics, and build a new metric object for
		// each one
		String metricsProperty = pProps.getProperty("metrics", "");
		// A missing "metrics" key registers no metrics.
		StringTokenizer metricIds = new StringTokenizer(metricsProperty,",");
		while (metricIds.hasMoreElements()) {
			String metricId = metricIds.nextToken().trim();
			try {
				// Missing or non-numeric types fall back to INDICATOR; out-of-range numbers are
				// also mapped by the Metric constructor.
				metricType = Integer.parseInt(pProps.getProperty(metricId + ".type",String.valueOf(Metric.INDICATOR_METRIC)));		
			}
			catch (NumberFormatException ne) {
				metricType = Metric.INDICATOR_METRIC;
			}
			String metricName = pProps.getProperty(metricId + ".name","");
			// Metrics are resettable unless ".reset" is set to a value other than "true".
			metricReset = (Boolean.valueOf(pProps.getProperty(metricId + ".reset","true"))).booleanValue();
			String metricDescription = pProps.getProperty(metricId + ".desc", "");
			try
			{
				// A repeated id replaces the earlier metric of that id.
				mMetrics.put(metricId, new Metric(metricType, metricId, metricName, metricReset, metricDescription));
				_logger.logMessage("Registered Metric " + metricId + ".", 5);
			}
			catch (Exception propsError)
			{
				_logger.logMessage("Can't register Metric: " + metricId, propsError, 2);
			}
		}
	}
	
	/**
	 * Call this method when the application is completely finished.
	 */
	public void shutdown()
	{
		// the timer only exists when metrics were enabled
		if (mTimer != null)
		{
			mTimer.killTimer();
			mTimer.interrupt();
		}
		mTimer = null;
		// Logs once more after the timer stops so the last interval is not lost; if resetAfterLog
		// is set, this also resets.
		this.logMetrics();
		mMetrics.clear();
		mInstance = null;
	}

	/* (non-Javadoc)
	 * @see kaos.metrics.TimerCallBack#timerExpired()
	 */
	public void timerExpired()
	{
		this.logMetrics();
	}

	/**
	 * Add the given metric value to the specified metric.
	 * 
	 * @param pMetricId
	 * @param pMetricValue
	 */
	public void add(String pMetricId, int pMetricValue)
	{
		Metric toAdd = (Metric)mMetrics.get(pMetricId);
		// Unknown ids are ignored silently.
		if (toAdd != null) toAdd.add(pMetricValue);
		
		synchronized (_localMetrics)
		{
			// Every active local set receives the value too, so one add feeds both the global
			// metric and each matching local copy.
			for (TaggedMetrics metrics : _localMetrics.values())
			{
				toAdd = (Metric)metrics._metrics.get(pMetricId);
				if (toAdd != null) toAdd.add(pMetricValue);
			}
		}
	}
	
	/**
	 * Add the given metric value to specified metric.
	 * 
	 * @param pMetricId
	 * @param pMetricValue
	 */
	public void add(String pMetricId, long pMetricValue)
	{
		Metric toAdd = (Metric)mMetrics.get(pMetricId);
		if (toAdd != null) toAdd.add(pMetricValue);
		
		synchronized (_localMetrics)
		{
			for (TaggedMetrics metrics : _localMetrics.values())
			{
				toAdd = (Metric)metrics._metrics.get(pMetricId);
				if (toAdd != null) toAdd.add(pMetricValue);
			}
		}
	}

	/**
	 * @param pMetricId
	 * @param pMetricValue
	 */
	public void add(String pMetricId, Date pMetricValue)
	{
		Metric toAdd = (Metric)mMetrics.get(pMetricId);
		if (toAdd != null) toAdd.add(pMetricValue);
		synchronized (_localMetrics)
		{
			for (TaggedMetrics metrics : _localMetrics.values())
			{
				toAdd = (Metric)metrics._metrics.get(pMetricId);
				if (toAdd != null) toAdd.add(pMetricValue);
			}
		}
	}

	/**
	 * @param pMetricId
	 * @param pMetricValue
	 */
	public void add(String pMetricId, GregorianCalendar pMetricValue)
	{
		Metric toAdd = (Metric)mMetrics.get(pMetricId);
		if (toAdd != null) toAdd.add(pMetricValue);
		synchronized (_localMetrics)
		{
			for (TaggedMetrics metrics : _localMetrics.values())
			{
				toAdd = (Metric)metrics._metrics.get(pMetricId);
				if (toAdd != null) toAdd.add(pMetricValue);
			}
		}
	}

	/**
	 * @param pMetricId
	 * @return metric value
	 */
	public long getValue(String pMetricId)
	{
		Metric toRetrieve = (Metric)mMetrics.get(pMetricId);
		if (toRetrieve == null) return 0;
        
		else return toRetrieve.getValue();
	}

	/**
	 *
	 * @param pMetricId
	 * @return average metric value
	 */
	public float getAverage(String pMetricId)
	{
		Metric toRetrieve = (Metric)mMetrics.get(pMetricId);
		if (toRetrieve == null) return 0;
		else return toRetrieve.getAverage();
	}

	/**
	 * @param pMetricId
	 * @return metric timestamp
	 */
	public GregorianCalendar getTimeStamp(String pMetricId)
	{
		Metric toRetrieve = (Metric)mMetrics.get(pMetricId);
		if (toRetrieve == null) return null;
		else return toRetrieve.getTimeStamp();
	}

	/**
	 * @param pMetricId
	 * @return number of data points for this metric
	 */
	public long getDataPointCount(String pMetricId)
	{
		Metric toRetrieve = (Metric)mMetrics.get(pMetricId);
		if (toRetrieve == null) return 0;
		else return toRetrieve.getDataPointCount();
	}

	/**
	 * Logs the values of metrics
	 */
	public void logMetrics()
	{
		_logger.logMessage("*** Logging Metrics ***", 4);
		_logger.logMessage(mHost + " -> Total Memory : " + Runtime.getRuntime().totalMemory()+" bytes.", 4);
		_logger.logMessage(mHost + " -> Free Memory : " + Runtime.getRuntime().freeMemory()+" bytes.", 4);
		Enumeration allMetrics = mMetrics.elements();
		while (allMetrics.hasMoreElements())
		{
			Metric toLog = (Metric)allMetrics.nextElement();
			_logger.logMessage(mHost + " -> " + toLog.getName() + " : " + toLog.toString(), 4);
		}

		// grab the tagged metrics
		ArrayList<TaggedMetrics> taggedMetricsCopy;
		// Queued local sets are taken and cleared under the lock, so each stopped set is logged
		// exactly once.
		synchronized (_taggedMetrics)
		{
			taggedMetricsCopy = new ArrayList<TaggedMetrics>(_taggedMetrics);
			_taggedMetrics.clear();
		}

		for (TaggedMetrics taggedMetrics : taggedMetricsCopy)
		{
			_logger.logMessage("LOCAL METRICS: " + taggedMetrics._tag, 4);
			Enumeration taggedEnum = taggedMetrics._metrics.elements();
			while (taggedEnum.hasMoreElements())
			{
				Metric toLog = (Metric)taggedEnum.nextElement();
				_logger.logMessage(mHost + " -> " + toLog.getName() + " : " + toLog.toString(), 4);
			}
			_logger.logMessage("LOCAL METRICS END: " + taggedMetrics._tag, 4);
		}
	
		_logger.logMessage(mHost + " all metrics logged.", 5);

		// Go and do the reset now
		if (_resetAfterLog)
		{
			// Resets global metrics after they are logged, so each log line covers one interval
			// for resettable metrics.
			this.reset();
		}
	}

	/**
	 * Log a unique string
	 * @param text
	 */
	public void logString(String text)
	{
		_logger.logMessage(text, 4);
	}
	
	/**
	 * Log a given metric.
	 * 
	 * @param metricName
	 */
	public void logMetric(String metricName)
	{
		Enumeration allMetrics = mMetrics.elements();
		while (allMetrics.hasMoreElements())
		{
			Metric metric = (Metric) allMetrics.nextElement();
			// Matches on the name, not the id; throws if a metric has a null name. Only the first
			// match is logged.
			if (metric.getName().equals(metricName))
			{
				_logger.logMessage(metricName + " = " + metric.toString(), 4);
				// Metric returns high/low only for AVERAGE; with one point high and low are equal,
				// so they are skipped.
				if (metric.getType() == Metric.AVERAGE_METRIC && metric.getDataPointCount() > 1)
				{
					_logger.logMessage(metricName + "high = " + metric.getHistoricHigh(), 4);
					_logger.logMessage(metricName + "low = "  + metric.getHistoricLow(), 4);
				}
				break;
			}
		}
	}
	
	/**
	 * Begin logging local metrics.
	 * ID is unique to tell metric manager which local-metric we want to stop
	 * later.
	 * 
	 * @param localMetricId
	 * @param note
	 * @param metricsToLog
	 */
	public void startLocalMetrics(String localMetricId, String note, String[] metricsToLog)
	{
		Hashtable metricsTable = new Hashtable();
		for (int i = 0; i < metricsToLog.length; i++)
		{
			Metric m = (Metric)this.mMetrics.get(metricsToLog[i]);
			if (m != null)
			{
				// Fresh copies start empty, so local sets count only values added after this call.
				// Unknown ids are skipped.
				metricsTable.put(metricsToLog[i], new Metric(m.getType(), m.getId(), m.getName(), m.getCanReset(), m.getDescription()));
			}
		}
		
		synchronized (_localMetrics)
		{
			// Reusing an id replaces the running set, which is then never logged.
			_localMetrics.put(localMetricId, new TaggedMetrics(note, metricsTable));
		}
	}

	/**
	 * Stop logging local metrics and queue them for the next metrics log.
	 * @param localMetricId
	 */
	public void stopLocalMetrics(String localMetricId)
	{
		TaggedMetrics tm;
		synchronized (_localMetrics)
		{
			// The set goes to the queue logged by the next logMetrics; an unknown id does nothing.
			tm = _localMetrics.remove(localMetricId);
		}
		if (tm != null)
		{
			synchronized (_taggedMetrics)
			{
				_taggedMetrics.add(tm);
			}
		}
	}
	
	/**
	 * Used to collect metrics local to certain tasks
	 * (e.g. synchronize, multicast, etc.)
	 * Attaches string description to collection of metrics
	 */
	public static class TaggedMetrics
	{
		public String _tag;
		public Hashtable _metrics;

		public TaggedMetrics(String tag, Hashtable metrics)
		{
			_tag = tag;
			_metrics = metrics;
		}
	}
	
	private Hashtable<String,TaggedMetrics> _localMetrics = new Hashtable<String,TaggedMetrics>();
	private ArrayList<TaggedMetrics> _taggedMetrics = new ArrayList<TaggedMetrics>();
	
	/**
	 * Resets all metrics.
	 */
	public void reset()
	{
		Enumeration allMetrics = mMetrics.elements();
		while (allMetrics.hasMoreElements())
		{
			Metric toReset = (Metric)allMetrics.nextElement();
			toReset.reset();
		}
		
		resetLocalMetrics();
		
		_logger.logMessage(mHost + " reset all metrics.", 5);
	}
	
	/**
	 * Reset all local metrics
	 */
	public void resetLocalMetrics()
	{
		Enumeration allMetrics = localMetrics.elements();
		while (allMetrics.hasMoreElements())
		{
			Metric toReset = (Metric)allMetrics.nextElement();
			toReset.reset();
		}

		_logger.logMessage(mHost + " reset local metrics.", 5);
	}
	
	/**
	 * Resets the specific metric.
	 * 
	 * @param pMetricId
	 */
	public void reset(String pMetricId)
	{
		Metric toReset = (Metric)mMetrics.get(pMetricId);
		if (toReset != null) toReset.reset();
		_logger.logMessage(mHost + " reset Metric: " + pMetricId + ".", 5);
	}
}
