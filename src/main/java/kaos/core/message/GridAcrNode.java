package kaos.core.message;

import javax.agent.message.AcrSerializer;

public class GridAcrNode extends ri.message.JasAcrNode {
  
  public static String GRID_MSG = "kaos.core.message-grid.msg";

  /**
   * Serializes this node; serializers other than GridAcrDefaultSerializer are ignored.
   * @param serializer AcrSerializer
   */
  public void acceptSerializer(AcrSerializer serializer) {
    // Any other serializer type leaves this node unwritten, so output from a generic serializer
    // omits it silently.
    if (!(serializer instanceof GridAcrDefaultSerializer))
      return;
    ((GridAcrDefaultSerializer)serializer).serialize(this);
  }
  
}
