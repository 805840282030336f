package kaos.kpat.tunnel;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import kaos.core.util.Logger;

/**
 * Serves the LocalServlet (the tunnel of the policy administration tool) from the directory
 * service's JVM, on loopback, with an embedded Jetty. Started by the directory service when the
 * system property kaos.kpat.servletPort is set (0 takes a free port); the servlet's URL is then
 * http://127.0.0.1:PORT/kpat .
 */
public class LocalServletHost {

    public static final String SERVLET_PORT = "kaos.kpat.servletPort";

    public static final String SERVLET_PATH = "/kpat";

    private static Logger _logger = Logger.getLogger(LocalServletHost.class.getName());

    /**
     * Starts the servlet if kaos.kpat.servletPort is set; returns the server (null if not started).
     */
    public static Server startIfConfigured() throws Exception {
        String port = System.getProperty(SERVLET_PORT);
        if (port == null) {
            return null;
        }
        return start(Integer.parseInt(port));
    }

    public static Server start(int port) throws Exception {
        // Jetty's own logger: the slf4j on the classpath is older than Jetty's binding needs
        if (System.getProperty("org.eclipse.jetty.util.log.class") == null) {
            System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
        }
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(LocalServlet.class, SERVLET_PATH);
        server.setHandler(context);
        server.start();
        _logger.logMessage("KPAT tunnel servlet at " + getURL(server), 1);
        return server;
    }

    public static String getURL(Server server) {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + SERVLET_PATH;
    }
}
