/*
 * Runs the KAoS grid weather agent and asks it for forecasts through the helpers of the grid
 * WeatherAgentTest, one agent name per test so that registrations do not collide.
 */
package kaos.core.test.kgh;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The KAoS grid weather demo: the agent registered through the KAoS grid
 * helper answers a latitude/longitude query sent to it by name.
 */
public class WeatherAgentTest {

    @Test
    public void clientGetsTheForecastForItsPosition() throws Exception {
        // Sets the lookup port only if none is set yet, so every grid test in the JVM shares one
        // port.
        kaos.core.test.transport.grid.WeatherAgentTest.useFreeLookupPort();
        new WeatherAgent("KghWeather");
        String forecast = kaos.core.test.transport.grid.WeatherAgentTest.ask("KghWeather",
            "(ask-one :sender t :receiver KghWeather :content (query :latitude 38 :longitude 77 ))");
        // The forecast text must echo the queried latitude and longitude, each in parentheses.
        assertTrue(forecast, forecast.startsWith("(forecast") && forecast.contains(":latitude (38)")
            && forecast.contains(":longitude (77)"));
    }

    @Test
    public void cityQueryEndingInParensGetsTheForecast() throws Exception {
        kaos.core.test.transport.grid.WeatherAgentTest.useFreeLookupPort();
        new WeatherAgent("KghCityWeather");
        String forecast = kaos.core.test.transport.grid.WeatherAgentTest.ask("KghCityWeather",
            "(ask-one :sender t :receiver KghCityWeather :content (query :city Vienna :state VA :country USA))");
        // The query has no space before its closing parentheses; the newline after "(VA)" and
        // "(USA)" checks that no stray parentheses from the query end up in the values.
        assertTrue(forecast, forecast.contains(":state (VA)\n") && forecast.contains(":country (USA)\n"));
    }
}
