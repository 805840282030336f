/*
 * Writes a properties file that only sets enabled=true and points kaos.metrics.config at it. It
 * then checks that MetricManager.getInstance still returns a manager, which is shut down
 * afterwards.
 */
package kaos.metrics;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class MetricManagerTest {

    /** Metrics enabled in a config file that lists none still give a manager. */
    @Test
    public void enabledConfigWithoutMetricsGivesAManager() throws Exception {
        File config = File.createTempFile("metrics", ".properties");
        config.deleteOnExit();
        FileWriter w = new FileWriter(config);
        w.write("enabled=true\n");
        w.close();
        System.setProperty("kaos.metrics.config", config.getPath());
        MetricManager manager = MetricManager.getInstance();
        assertNotNull(manager);
        manager.shutdown();
    }
}
