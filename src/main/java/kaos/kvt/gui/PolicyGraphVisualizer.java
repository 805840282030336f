package kaos.kvt.gui;

import Pixies.Widget.Graph.GraphVisualizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import kaos.kvt.core.IVisualizer;
import kaos.kvt.core.policy.IPolicyRepresentation;
import kaos.kvt.core.policy.PolicyGraphRepresentation;

/**
 * Visualizer of policy as a graph
 */
public class PolicyGraphVisualizer extends GraphVisualizer implements IVisualizer {
  /**
   * Fixed so the serialized form keeps the same version id.
   */
  private static final long serialVersionUID = 1L;

    /**
     * constructor : build a PolicyGraphVisualizer
     */
    public PolicyGraphVisualizer() {
        //create required contextual menu
        this.addContextualAction(new AbstractAction("Show All"){
          private static final long serialVersionUID = 1L;

          public void actionPerformed(ActionEvent ae) {
            // Refers to the outer visualizer, not to the anonymous action.
            PolicyGraphVisualizer.this.displayAllNodes();
          }
        });
        this.addContextualAction(new AbstractAction("Show linked"){
          private static final long serialVersionUID = 1L;

          public void actionPerformed(ActionEvent ae) {
            PolicyGraphVisualizer.this.displaySelectedSiblings();
          }
        });
    }

    /**
     * add the representation policy
     * @param pr : The representation object, already tested for being a correct type
     */
    @Override public void addPolicyRepresentation(IPolicyRepresentation pr) {
        // Throws ClassCastException unless the caller passes a PolicyGraphRepresentation.
        PolicyGraphRepresentation pgr = (PolicyGraphRepresentation) pr;
        //add nodes
        add(pgr.getActionNode());
        add(pgr.getActorNode());
        add(pgr.getPolicyNode());
        //add links
        addLink(pgr.getPolicyActionLink());
        addLink(pgr.getPolicyActorLink());
        addLink(pgr.getActorActionLink());
    }


}
