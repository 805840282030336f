/*
 * Reuses the inherited email client unchanged except for logging, which writes tab-indented,
 * pager-tagged lines to standard output.
 */
package kaos.notification.pager;

import kaos.notification.email.EmailClient;

public class PagerClient extends EmailClient {

    /**
     * Constructor for PagerClient.
     *
     */
    public PagerClient() {
        super();
    }

    @Override
    public synchronized void logMessage(String message, int indent) {
        for (int intI = 0; intI < indent; intI++) {
            System.out.print("\t");
        }
        System.out.println("[Pager] " + message);
    }
}
