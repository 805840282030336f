package kaos.core.util;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Utility for accessing classpath resources.
 */
public class ResourceLoader {
	/**
	 * Static methods only; no instances.
	 */
	private ResourceLoader() {
	}

	/**
	 * Never returns null. If the resource is missing or unreadable, the result is an empty
	 * Properties.
	 */
	public static Properties getAsProperties(String relativeFilename) {
		Properties props = new Properties();
		URL url = getAsUrl(relativeFilename);
		if (url != null) {
			try {
				props.load(url.openStream());
			} catch (IOException e) {
				// do nothing
			}
		}
		return props;
	}

	/**
	 * Attempts to load file as a system resource by using the
	 * thread's classloader.  The lookup of the resource is done in the same way as the
	 * ClassLoader.getResource() method.
	 * 
	 * @param filename The filename to use as a resource
	 * @return The URL to the file's resource if possible, null otherwise
	 */
	public static URL getAsUrl(String filename) {		
		// Uses the calling thread's context class loader, so resources visible to that loader are
		// found.
		return Thread.currentThread().getContextClassLoader().getResource(filename);
	}
}
