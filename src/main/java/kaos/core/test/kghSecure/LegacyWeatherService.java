/*
 * Builds canned forecast text in a parenthesized keyword form, echoing the given location and the
 * current time but always reporting the same conditions, temperature, humidity and winds.
 */
package kaos.core.test.kghSecure;

import java.util.Date;

public class LegacyWeatherService {
	public String getForecast(String city, String state, String country) {
		// Arguments are appended as given, so a null becomes "null"; the result closes both the
		// inner (weather form and the outer (forecast form.
		return new StringBuffer()
			.append("(forecast\n")	
			.append("   :city (").append(city).append(")\n")
			.append("   :state (").append(state).append(")\n")
			.append("   :country (").append(country).append(")\n")
			.append("   :time (").append(new Date()).append(")\n")
			.append("   :weather (weather :conditions (showers likely)\n")
			.append("                     :temperature (75 F, 23 C)\n")
			.append("                     :humidity (51%)\n")
			.append("                     :winds (NW 5 mph)))")
			.toString();		
	}
	/**
	 * Same fixed weather block as the city form, but the location is given as latitude and
	 * longitude strings appended as given, so a null appears as the text null.
	 */
	public String getForecast(String latitude, String longitude) {
		// A new StringBuffer is made on every call, so concurrent calls share no state.
		return new StringBuffer()
			.append("(forecast\n")	
			.append("   :latitude (").append(latitude).append(")\n")
			.append("   :longitude (").append(longitude).append(")\n")
			.append("   :time (").append(new Date()).append(")\n")
			.append("   :weather (weather :conditions (showers likely)\n")
			.append("                     :temperature (75 F, 23 C)\n")
			.append("                     :humidity (51%)\n")
			.append("                     :winds (NW 5 mph)))")
			.toString();		
	}
}
