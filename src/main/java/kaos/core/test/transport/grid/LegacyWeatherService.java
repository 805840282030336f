package kaos.core.test.transport.grid;

import java.util.Date;

/** 
 * This class test case represents a legacy service that
 * is both not a web service and cannot be modified to run in the GRID
 * environment.
 */
public class LegacyWeatherService {
    /** 
 	 * Returns hard-coded weather information for a named city.
 	 *
 	 * @param  city the city name
 	 * @param  state the state name
 	 * @param  country the country name
 	 * @return weather a KQML reply containing the weather information
 	 */
   public String getForecast(String city, String state, String country) { 
        // Every value except the city, state, country and the current time is fixed, so the reply
        // is the same weather for any place asked.
        StringBuffer weather = new StringBuffer();
        weather.append("(forecast\n");
        weather.append("   :city (").append(city).append(")\n");
        weather.append("   :state (").append(state).append(")\n");
        weather.append("   :country (").append(country).append(")\n");         
        // The time is the local Date's default toString form, taken when the reply is built rather
        // than when the query was sent.
        weather.append("   :time (").append(new Date()).append(")\n");
        weather.append("   :weather (weather :conditions (showers likely)\n");
        weather.append("                     :temperature (75 F, 23 C)\n");
        weather.append("                     :humidity (51%)\n");
        weather.append("                     :winds (NW 5 mph)))").toString();
        return weather.toString();
    }
    
    /** 
 	 * Returns hard-coded weather information for a latitude and longitude.
 	 *
 	 * @param  latitude the latitude of the location
 	 * @param  longitude the longitude of the location
 	 * @return weather a KQML reply containing the weather information
 	 */
     public String getForecast(String latitude, String longitude) { 
        // Same fixed forecast as the city form; only the coordinates and the current time vary
        // between calls.
        StringBuffer weather = new StringBuffer();
        weather.append("(forecast\n");
        weather.append("   :latitude (").append(latitude).append(")\n");
        weather.append("   :longitude (").append(longitude).append(")\n");
        weather.append("   :time (").append(new Date()).append(")\n");
        weather.append("   :weather (weather :conditions (showers likely)\n");
        weather.append("                     :temperature (75 F, 23 C)\n");
        weather.append("                     :humidity (51%)\n");
        weather.append("                     :winds (NW 5 mph)))").toString();
        return weather.toString();
    }
}
