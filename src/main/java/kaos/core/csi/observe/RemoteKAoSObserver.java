package kaos.core.csi.observe;

import java.io.Serializable;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.util.CallbackTransportInfo;

/**
 * A KAoSObserver living in another entity: it travels to the observable, which gives it the
 * transport it uses to send the updates back.
 */
public interface RemoteKAoSObserver extends KAoSObserver, Serializable {

    /** Sets the transport of the observable that the updates are sent with. */
    public void setTransportInfo(MessageTransportService service, Locator myLocator, String myName);

    /** Returns the callback transport information for the remote entity. */
    public CallbackTransportInfo getTransportCallback();
}
