/*
 * Builds a Swing panel that asks a policy checker which actions a described trigger action makes
 * obligatory, and shows them. A click reads the action description from the embedded panel and
 * passes it to getObligationsForTriggerCondition. It then shows either a list or a message in a
 * dialog. getObligationString turns each returned action description into multi-line text, and the
 * inner renderer displays that text for every list entry.
 */
package kaos.policy.testAgent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.MatteBorder;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.repository.XMLRepository;

public class GetObligationsPanel extends JPanel {
	public final static String DESCRIPTION = "This query allows you to determine which actions are obligated by the given trigger action.";

    private PolicyChecking _guard;

	private ActionInstanceDescriptionPanel _aidPanel;


    public GetObligationsPanel(TunnelClient client,
                               Hashtable propertyHash, PolicyChecking adviser, JFrame parent) {
        // The TunnelClient is passed as ontology query service, repository and XML repository
        // alike, with no handler id.
        this(client, client, client, null, propertyHash, adviser, parent);
    }

    public GetObligationsPanel(KAoSAgentDirectoryServiceProxy proxy, String handlerId, PolicyChecking adviser,
							   JFrame parent) {
        // The proxy fills all three service roles here, and no property table is given.
        this(proxy, proxy, proxy, handlerId, null, adviser, parent);
    }

    public GetObligationsPanel(QueryKAoSOntologyService instanceDescriber,
                                 OntologyRepositoryService repository,
                                 XMLRepository xmlRepository,
                                 String handlerId,
                                 Hashtable propertyHash,
                                 PolicyChecking adviser,
                                 JFrame parent) {
        super(new GridBagLayout());

        this._guard = adviser;

        JButton doGetValuesBtn = new JButton("Get Obligations");
        doGetValuesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doGetObligationsBtnClicked();
            }
        });

        GridBagConstraints constraints = new GridBagConstraints();

        // Show description
        constraints.gridx = 0;
        // Rows 0, 1 and 2 stack description, action panel and button. Only the action panel gets
        // weighty 1, so it takes all spare height.
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(13, 13, 0, 13);
        constraints.anchor = GridBagConstraints.CENTER;
        JTextArea description = new JTextArea(DESCRIPTION);
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        // The panel's background and a font one point larger make the read-only text area look
        // like a wrapped label.
        description.setBackground(this.getBackground());
        Font defaultFont = (new JLabel()).getFont();
        description.setFont(new Font(defaultFont.getName(),
                                    defaultFont.getStyle(),
                                    defaultFont.getSize() + 1));

        add(description, constraints);

        // The ActionInstanceDescription generated will be used for
        // just about any query
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
		_aidPanel = new ActionInstanceDescriptionPanel(
					instanceDescriber, repository, xmlRepository,
					handlerId, propertyHash, parent);
		add(_aidPanel, constraints);

        // Show button
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.insets = new Insets(5, 13, 13, 13);
        add(doGetValuesBtn, constraints);
    }

    // Callback method for the button that queries the obligations
    private void doGetObligationsBtnClicked() {

        // Get the ActionInstanceDescription

        ActionInstanceDescription aid;
        try {
            aid = _aidPanel.getAID();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                                          e.getMessage(),
                                          "Incomplete Action Instance Description",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

		// Make the query
		Object result_message = null;
		List result;
		try {
			result = this._guard.getObligationsForTriggerCondition(aid, null);
			System.out.println("obligations = " + result);
			// A null or empty answer yields a plain text message instead of a list.
			if (result != null && !result.isEmpty()) {
                JList obligationsList = new JList(new Vector(result));
				obligationsList.setCellRenderer(new ObligationListCellRenderer());
				// One visible row sets the scroll pane's preferred height to a single entry, and
				// the rest are reached by scrolling.
				obligationsList.setVisibleRowCount(1);
                result_message = new JScrollPane(obligationsList);
            } else {
				result_message = "There are no obligations for the given action instance";
			}
		} catch (ServiceFailure e2) {
			result_message = "Service failure: " + e2.getMessage();
			e2.printStackTrace();
		} catch (ObligationViolationException e) {
			e.printStackTrace();
		}
		JOptionPane.showMessageDialog(this, result_message,
                                      "Get Obligations Result",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

	/**
	 * Builds text of the form "<actor> is obligated to perform <action class> with properties:"
	 * and follows it with one "<property> = <values>" line per property. Names go through
	 * getShortName, and values use the collection's own string form. Every line, the last
	 * included, ends in a newline.
	 */
	public static String getObligationString(ActionInstanceDescription aid){

		String obligation = KAoSPolicyBuilderUtil.getShortName(aid.getActor());
		obligation += " is obligated to perform ";
		obligation += KAoSPolicyBuilderUtil.getShortName(aid.getActionClassName());
		obligation += " with properties:\n";

		Iterator properties = aid.getProperties().iterator();
		while (properties.hasNext()) {
			OntPropertyDescription prop = (OntPropertyDescription) properties.next();
			obligation += KAoSPolicyBuilderUtil.getShortName(prop.getName());
			obligation += " = " + prop.getValues() + "\n";
		}

		return obligation;

	}

	/**
	 * Creates a new read-only text area for each call, and ignores selection and focus, so
	 * selected rows look the same as the rest. Values that are not action descriptions get null.
	 */
	private class ObligationListCellRenderer implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
			if (value instanceof ActionInstanceDescription) {
				ActionInstanceDescription aid = (ActionInstanceDescription) value;
                JTextArea obligationText = new JTextArea(getObligationString(aid));
				obligationText.setEditable(false);
				int size = list.getModel().getSize();
				// A bottom rule separates entries: with three entries, indexes 0 and 1 get the
				// border and index 2 does not, and a single entry gets none.
				if (size > 1 && index < (size - 1))
					obligationText.setBorder(new MatteBorder(0, 0, 1, 0, Color.black));
				return obligationText;
			} else
				return null;
		}
	}


}
