package kaos.core.service.transport.flexfeed;

import kaos.core.service.transport.MessageAccept;
import kaos.core.service.transport.tcp.CommClient;
import kaos.core.service.transport.tcp.CommHelper;
import kaos.core.service.transport.tcp.CommServer;

/**
 *  These are all the provider specific parts for a TCP transport system.
 */
public class FlexfeedCommHelper implements CommHelper
{
  public FlexfeedCommHelper() { }

  /**
   * Each call returns a new, unconnected client; the caller must run init(host, port) before
   * sending.
   */
  public CommClient newCommClient()
  {
    return new FlexfeedCommClient();
  }


  /**
   * The server gets the receiver that will be handed every message read from its clients.
   */
  public CommServer newCommServer(MessageAccept l_ma)
  {
    return new FlexfeedCommServer(l_ma);
  }

}
