package KAoS.GUI;

import KAoS.Ext.IAgentStateListener;

import java.awt.Label;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.MouseInputAdapter;

/**
 * <code>DomainManagerGUI</code> is simple GUI that is used to display agent information.
 * In particular, the name of each registered agent is displayed.
 */
public class DomainManagerGUI extends JFrame {
  public DomainManagerGUI(String title) {
    super(title);
    initialize();
  }

  /**
   * A null listener is allowed and makes termination requests silent no-ops.
   */
  public DomainManagerGUI(String title, IAgentStateListener listener) {
    super(title);
    agentStateListener_ = listener;
    initialize();
  }

  private void initialize() {
    agentList_ = new JList();

    // Forward clicks; only double clicks are acted upon
    agentList_.addMouseListener(new MouseInputAdapter() {
      public void mouseClicked(MouseEvent evt) {
        doListClick(evt);
      }});

    Label bannerLabel = new Label(" Registered Agents:");

     bannerLabel.setAlignment(Label.LEFT);
    getContentPane().add("North", bannerLabel);

    JScrollPane agentListPanel = new JScrollPane(agentList_,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    getContentPane().add("Center", agentListPanel);

    setFont(Constants.DOMAIN_WINDOW_FONT);
    setSize(Constants.DOMAIN_WINDOW_WIDTH, Constants.DOMAIN_WINDOW_HEIGHT);
    // Shown from the constructor, so the window appears empty until updateAgents is called.
    setVisible(true);
  }

  /** Terminate the selected agent on double click (if any)
    */
  final void doListClick(MouseEvent evt) {
    if (evt.getClickCount() == 2) {
      // The cast assumes every element passed to updateAgents is a String, else
      // ClassCastException.
      String agentName = (String)agentList_.getSelectedValue();
      if (agentName == null) {
        return; // Nothing selected
      }

      // Confirmation. Returns YES_OPTION, NO_OPTION or CLOSED_OPTION
      int ret = JOptionPane.showConfirmDialog(null, "Terminate the selected agent?", "Terminate agent", JOptionPane.YES_NO_OPTION);
      if (ret != JOptionPane.YES_OPTION) {
        return; // Don't do it, then.
      }

      // Without a listener, a confirmed double click does nothing.
      if (agentStateListener_ != null) {
        agentStateListener_.agentStateChanged(agentName);
      }
    }
  }

  /**
   * Replaces the whole list contents; later changes to the vector are not tracked by the list.
   */
  public void updateAgents(Vector agentNames) {
    agentList_.setListData(agentNames);
  }

  private JList agentList_;

  private IAgentStateListener agentStateListener_;

}
