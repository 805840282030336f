/*
 * Declares a byte-array message callback and a lookup of a service property by transport domain.
 */
package kaos.core.service.transport;

public interface MessageAccept {
    public void acceptMessage(byte[] message);
    public String getServiceProperty(String transportDomain);
}
