/*
 * Lets a user describe an action in an embedded ActionInstanceDescriptionPanel and, on a button
 * press, asks a PolicyChecking object whether the action is permitted. The result appears in a
 * message box. Two convenience constructors pass one object in as all three services: either a
 * TunnelClient with public keys and no user name, or a directory proxy with a user name and no
 * keys. If a PolicyViewer has been set, a denial by a named policy appears as a link. Clicking the
 * link closes the result box and passes the policy id to the viewer.
 */
package kaos.policy.testAgent;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.agent.service.ServiceFailure;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.repository.XMLRepository;

public class CheckPermissionPanel
extends JPanel
{
	/**
	 * Shown as wrapped, read-only text at the top of the panel.
	 */
	public static final String DESCRIPTION =
		"This query allows you to check if a given action is authorized by policy.";

	// Action Instance Description Panel
	private ActionInstanceDescriptionPanel _aidPanel;

	/**
	 * Optional. While null, a forbidding policy is reported as plain text with its full id.
	 */
	private PolicyViewer _policyViewer;

	// Policy checking object, for doing our check permission
	private PolicyChecking myPolicyChecking;
	
	public CheckPermissionPanel(TunnelClient tunnel, Hashtable userPublicKeys,
	PolicyChecking ac, JFrame parent)
	{
		// The tunnel is passed as the query, ontology and repository service, so its type must
		// provide all three.
		this(tunnel, tunnel, tunnel, null, userPublicKeys, ac, parent);
	}

	public CheckPermissionPanel(KAoSAgentDirectoryServiceProxy proxy, String userName,
								PolicyChecking ac, JFrame parent)
	{
		// The proxy fills all three service roles in the same way; no public keys are passed.
		this(proxy, proxy, proxy, userName, null, ac, parent);
	}


	public CheckPermissionPanel(QueryKAoSOntologyService qAS,
								OntologyRepositoryService oS,
								XMLRepository repository,
								String userName,
								Hashtable userPublicKeys,
								PolicyChecking ac,
								JFrame parent){
		// One GridBagConstraints is reused down the panel: gridy advances for each row and only
		// the changed settings are reassigned.
		super(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// get the policy checking object reference
		myPolicyChecking = ac;

		JButton checkPermitButton = new JButton("Check Permission");
		
		// set the action listener
		//  this calls our doCheckPermissionBtnClicked() function
		checkPermitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){
				doCheckPermissionBtnClicked();
			}
		});
		
		
		//Setup the resize / fitting constrains (so components holding true to others)
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(13, 13, 0, 13);
		gbc.anchor = GridBagConstraints.CENTER;

		// Add the text description
		JTextArea description = new JTextArea(DESCRIPTION);
		description.setEditable(false);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		// Matching the panel background makes the text area read like a label.
		description.setBackground(getBackground());

		JLabel label = new JLabel();
		Font descFont = label.getFont();
		// Uses the default label font, one point larger.
		description.setFont(new Font(descFont.getName(), descFont.getStyle(),
									 descFont.getSize() + 1));
		add(description, gbc);

		// Add the Action description panel
		gbc.gridy++;
		gbc.fill = GridBagConstraints.BOTH;
		// Only the description panel grows vertically. The button row below gets weight 0.
		gbc.weighty = 0.5;
		_aidPanel = new ActionInstanceDescriptionPanel(qAS, oS, repository, userName, userPublicKeys, parent);
		add(_aidPanel, gbc);

		// Add the check permission button
		gbc.gridy++;
		// With no fill and zero weight, the button keeps its natural size, centered.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 13, 13, 13);
		add(checkPermitButton, gbc);
	}


	public void setPolicyViewer(PolicyViewer viewer){
		_policyViewer = viewer;
	}
	
	// Checks the described action against policy and shows the result
	private void doCheckPermissionBtnClicked(){
		// Builds the action description, runs the permission check and turns the outcome into one
		// message box.
		final int ERROR = JOptionPane.ERROR_MESSAGE;

		// Get the action instance description
		ActionInstanceDescription aid = null;
		Object message = null;
		try{
			// Throws when the description is incomplete. Its message is shown as an error and no
			// check is made.
			aid = _aidPanel.getAID();
			
			// By default, assume that the action is allowed
			message = "Action is allowed"; 
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(this, e.getMessage(),
										  "Incomplete Action Instance Description",
										  ERROR);
			return;
		}

		// Are we authorized to execute this action instance?
		try{
			// A normal return leaves the default "allowed" message. A denial arrives as a
			// SecurityException, which is cast to KAoSSecurityException to read why.
			myPolicyChecking.checkPermission(aid, null);
		} catch(SecurityException e){
			KAoSSecurityException kaosEx = (KAoSSecurityException)e;
			// Reasons are checked in this order: interrupted check, then default authorization,
			// then a forbidding policy id, and otherwise a generic denial.
			if(kaosEx.authorizationCheckInterupted)
				message = "Authorization check was interrupted";
			else if(kaosEx.defaultAuthorization)
				message = "Action is not allowed (by default authorization)";
			else if(kaosEx.forbiddingPolicyId != null){
			
			
				if (_policyViewer == null)
					message = "Action is not allowed (by policy " +
					kaosEx.forbiddingPolicyId + ")";
				else{
					// Create the little pop-up window
					String text = "Action is not allowed (by policy <a href=" +
					kaosEx.forbiddingPolicyId + ">" +
					KAoSPolicyBuilderUtil.getShortName(
					kaosEx.forbiddingPolicyId) +
					"</a>)";
					JEditorPane htmlMessage = new JEditorPane("text/html",
					text);
					htmlMessage.setEditable(false);
					htmlMessage.setBackground(getBackground());
					message = htmlMessage;
					htmlMessage.addHyperlinkListener(new HyperlinkListener(){
						public void hyperlinkUpdate(HyperlinkEvent e){
							if(e.getEventType().equals(HyperlinkEvent.EventType.
							ACTIVATED)){
								// Walks up the parents from the editor pane to the enclosing
								// JDialog created by showMessageDialog, and disposes it before the
								// policy is shown.
								Container container = ((JEditorPane)e.
								getSource()).getParent();
								while(!(container instanceof JDialog))
									container = container.getParent();
								((JDialog)container).dispose();
								_policyViewer.showPolicy(e.getDescription());
							}
						}
					}
					);
				}
				}
				else
					message = "Action is not allowed";
		}
		catch(ServiceFailure sf){
			// A service failure is reported in the same result box, with its stack trace printed.
			message = "Service failure: " + sf.getMessage();
			sf.printStackTrace();
		}


		// -----------------------------------------------------------------------------
		// Display the authorization result in a message box
		// -----------------------------------------------------------------------------
		JOptionPane.showMessageDialog(this, message, "Check Permission Result",
		JOptionPane.INFORMATION_MESSAGE);
	}


	// Interface to a consumer of the a policy viewer
	public static interface PolicyViewer{

		// Pass in the URI for the policy that I want to be displayed
		public void showPolicy(String id);
	}

}
