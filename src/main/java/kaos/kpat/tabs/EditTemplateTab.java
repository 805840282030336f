/*
 * Wraps a hypertext template editor in a tab with OK and Cancel buttons for creating or editing
 * policy templates. initialize must run first: it stores the applet and tunnel client, builds two
 * tree models and fetches the factory, then builds the panel, which creates the editor from those
 * three. editTemplate loads an existing template into the editor. OK sends the editor's result to
 * the tunnel client and then to the applet before closing the tab, and Cancel closes it without
 * saving.
 */
package kaos.kpat.tabs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.agent.service.directory.DirectoryFailure;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.editor.HTDefinedPolicyTemplate;
import kaos.kpat.policyTemplates.editor.HypertextTemplateEditor;
import kaos.kpat.tunnel.TunnelClient;

public class EditTemplateTab implements TabPanel {

    private KPATApplet _kpat;
    private TunnelClient _tunnelClient;
    private Hashtable _treeModels = new Hashtable();
    private PolicyTemplateFactory _templateFactory;

    private JPanel _displayComponent;
    /**
     * Created while the panel is built in initialize, so it is null until then.
     */
    private HypertextTemplateEditor _templateEditor;

    public void initialize(KPATApplet kpat, TunnelClient client) {
        _kpat = kpat;
        _tunnelClient = client;
        _treeModels.put("Domain View",_kpat.newDomainTree().getModel());
        _treeModels.put("Actor Classes",_kpat.newActorClassTree().getModel());
        _templateFactory = _kpat.getTemplateFactory();
        // Must follow the assignments above, because building the panel constructs the editor from
        // the factory, tunnel client and tree models.
        _displayComponent = BuildTemplateEditorPanel();
    }

    public String getName() {
        return "Template editor";
    }

    public Component getDisplayComponent() {
        return _displayComponent;
    }

    /**
     * Only HTDefinedPolicyTemplate instances are loaded; any other template is ignored and the
     * editor keeps its current contents.
     */
    public void editTemplate(PolicyTemplate editThis) {
        if (editThis instanceof HTDefinedPolicyTemplate)
            _templateEditor.editTemplate((HTDefinedPolicyTemplate) editThis);
    }

    private JPanel BuildTemplateEditorPanel() {
        JPanel returnVal = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        _templateEditor = new HypertextTemplateEditor(_templateFactory,_tunnelClient,_treeModels);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5,5,0,5);
        returnVal.add(_templateEditor,gbc);

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    doTemplateEditorOKBtnClicked();
                }
            });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    doTemplateEditorCancelBtnClicked();
                }
            });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // The button row sits below the editor, keeps its preferred size and is anchored
        // bottom-right.
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5,5,5,5);
        gbc.gridy = 1;
        returnVal.add(buttonPanel,gbc);

        return returnVal;
    }

    private void doTemplateEditorOKBtnClicked() {

        try {

            // If the editor cannot build a template it throws TemplateBuildingNotCompleted; the
            // dialog below reports it and the tab stays open.
            HTDefinedPolicyTemplate d = _templateEditor.getResult();
            // The template is stored through the tunnel client before the applet learns of it, so
            // a DirectoryFailure leaves the applet unchanged and the tab open.
            _tunnelClient.addDefinedPolicyTemplate(d);
            _kpat.addTemplate(d);
            doTemplateEditorFinished();

        }

        catch (TemplateBuildingNotCompleted completed) {

            String message = completed.getMessage();
            // Falls back to a fixed text when the exception carries no message.
            if (message == null) message = "Policy building not completed";
            JOptionPane.showMessageDialog(_displayComponent, message, "Policy Building Not Completed", JOptionPane.ERROR_MESSAGE);

        }

        catch (DirectoryFailure directoryFailure) {

            // The failure is only printed; the user sees no dialog and the tab stays open.
            directoryFailure.printStackTrace();

        }

    }

    private void doTemplateEditorCancelBtnClicked() {
        doTemplateEditorFinished();
    }

    private void doTemplateEditorFinished() {
        // Used by both OK and Cancel to remove this tab through the applet.
        _kpat.removeTab(this,true);
    }
}
