/*
 * Lets a user edit one ontology's text in a monospaced, scrolling area titled with its URL. Save
 * wraps the whole edited text in a new StringBuffer, passes it with the URL to the tool's
 * updateOntologyHashtable and closes the dialog. Close disposes the dialog and the edits are
 * dropped. The constructor only builds and sizes the dialog; showing it is left to the caller.
 */
package kaos.tools.ontologyManagement;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the text of one ontology of the snapshot for editing; Save puts the edited text back
 * into the tool's snapshot under the ontology's URL.
 */
public class OntologyEditorDialog extends JDialog {

    private JTextArea _textArea;

    public OntologyEditorDialog(StringBuffer ontologyText, final String url, final OntologyManagementTool tool) {
        super();
        setTitle(url);
        // A null text opens an empty editor rather than failing on toString.
        _textArea = new JTextArea(ontologyText == null ? "" : ontologyText.toString());
        _textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Puts the caret at the start so the scroll pane opens at the top of the text.
        _textArea.setCaretPosition(0);

        JButton saveBtn = new JButton("Save");
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The url and tool come from the constructor, which is why those parameters are
                // final.
                tool.updateOntologyHashtable(url, new StringBuffer(_textArea.getText()));
                dispose();
            }
        });
        JButton closeBtn = new JButton("Close");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(saveBtn);
        buttons.add(closeBtn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(_textArea), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(700, 600);
    }
}
