/*
 * Serializer whose GridAcrNode handling does nothing: serialize forwards to serializeGridAcrNode,
 * which returns at once, producing no output.
 */
package kaos.core.message;

import ri.message.JasAcrDefaultSerializer;

/** Default serializer for Grid-specific AcrNodes.
 */
public class GridAcrDefaultSerializer extends JasAcrDefaultSerializer {

  public void serialize(GridAcrNode node){
    serializeGridAcrNode(node);
  }

  public void serializeGridAcrNode(GridAcrNode node){
     return;
  }

}
