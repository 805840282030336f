/*
 * Builds a WeatherMonitor for one station, PNS, and clicks its Update Weather button. It then
 * reads the state wx@PNS back from the StateManagerImpl singleton, expecting the type Weather and
 * exactly one Precipitation value.
 */
package kaos.core.csi.extension.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Needs a display (e.g. xvfb-run): "Update Weather" registers the station's weather as a
 * state in the process's state manager, where it can be read back.
 */
public class WeatherMonitorTest {

	/**
	 * Searches the component tree depth first for the first button whose text equals the given
	 * text; returns null if none matches.
	 */
	private static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton b = button(child, text);
				if (b != null)
					return b;
			}
		return null;
	}

	@Test(timeout = 20000)
	public void updateWeatherRegistersTheStationState() throws Exception {
		// Skips the test, rather than failing it, when no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless());
		final WeatherMonitor wx = new WeatherMonitor();
		final ArrayList<String> stations = new ArrayList<String>();
		stations.add("PNS");
		// Building the GUI and the click run on the event thread. invokeAndWait blocks until they
		// have finished, so the assertions see the state the click registered.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				wx.initialize(stations);
				button(wx.getGui(), "Update Weather").doClick();
			}
		});
		assertEquals("[Weather]", StateManagerImpl.getInstance().getStateInstance("wx@PNS").getTypes().toString());
		assertEquals(1, StateManagerImpl.getInstance().getPropertyValueForState("wx@PNS", "Precipitation").size());
	}
}
