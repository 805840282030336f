/*
 * Checked exception for domain failures, with or without a message.
 */
package kaos.domain.management;

public class DomainFailure extends Exception {

    public DomainFailure() {
        super();
    }

    public DomainFailure(String message) {
        super(message);
    }
}
