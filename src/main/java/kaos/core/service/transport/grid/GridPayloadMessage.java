package kaos.core.service.transport.grid;

import javax.agent.Payload;

import com.globalinfotek.coabsgrid.BasicMessage;

/**
 * A grid message that carries the payload of a KAoS transport message (an AcrPayload holding
 * the AclMessage that the CSI transport support sends), so that such messages go over the grid.
 * Its text is the payload's printed form.
 */
public class GridPayloadMessage extends BasicMessage {

  private static final long serialVersionUID = 1L;

  private final Payload _payload;

  public GridPayloadMessage(Payload payload) {
    // The text is payload.toString() taken once here, so later changes to the payload show only
    // through getPayload(). A null payload throws here.
    super(null, null, "acl", payload.toString());
    _payload = payload;
  }

  public Payload getPayload() {
    return _payload;
  }
}
