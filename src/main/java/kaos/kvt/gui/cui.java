/*
 * Lays out a fixed Swing policy editor panel: a top row with name and description fields and a
 * priority spinner, two HTML editor panes holding set context and statement text with link markup,
 * and a bottom row with two lists filled from hard-coded string arrays. The constructor runs
 * initComponents once; it first creates every child component, then configures each one and nests
 * it into its parent. No data comes in or goes out, and the one listener forwards Enter in the
 * description field to descr_tfActionPerformed.
 */
package kaos.kvt.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * mock-up panel of a hypertext policy editor
 */
public class cui extends javax.swing.JPanel {

    /**
     * Every field is created in initComponents and assigned nowhere else, so each stays null until
     * the constructor has run.
     */
    private JLabel action_list_lb;
    private JScrollPane action_list_scrllpane;
    private JPanel action_panel;
    private JPanel center_panel;
    private JEditorPane context_editorpane;
    private JPanel context_panel;
    private JScrollPane context_scrllpane;
    private JTextField descr_tf;
    private JPanel evt_lists_panel;
    private JPanel evt_panel;
    private JTextField name_tf;
    private JList policy_list;
    /**
     * Despite its name, this list sits in the action panel and shows the action entries.
     */
    private JList policy_list1;
    private JLabel policy_list_lb;
    private JScrollPane policy_list_scrllpane;
    private JPanel policy_panel;
    /**
     * Given a default SpinnerNumberModel below: it starts at 0, steps by 1 and has no minimum or
     * maximum.
     */
    private JSpinner priority_spinner;
    private JLabel prioriy_lb;
    private JEditorPane statement_editorpane;
    private JPanel statement_panel;
    private JScrollPane statement_scrllpane;
    private JPanel top_panel;

    public cui() {
        initComponents();
    }
 
    /**
     * All components are created before any is configured, so the setLabelFor calls below can
     * refer to components that have not been added yet.
     */
    private void initComponents() {
        top_panel = new JPanel();
        name_tf = new JTextField();
        descr_tf = new JTextField();
        prioriy_lb = new JLabel();
        priority_spinner = new JSpinner();
        center_panel = new JPanel();
        context_panel = new JPanel();
        context_scrllpane = new JScrollPane();
        context_editorpane = new JEditorPane();
        statement_panel = new JPanel();
        statement_scrllpane = new JScrollPane();
        statement_editorpane = new JEditorPane();
        evt_panel = new JPanel();
        evt_lists_panel = new JPanel();
        policy_panel = new JPanel();
        policy_list_lb = new JLabel();
        policy_list_scrllpane = new JScrollPane();
        policy_list = new JList<>();
        action_panel = new JPanel();
        action_list_lb = new JLabel();
        action_list_scrllpane = new JScrollPane();
        policy_list1 = new JList<>();

        // Font style 0 is plain; the NOI18N marker tells localisation tools to leave this string
        // alone.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Hypertext Policy editor : urn:KAoS#policy-007158aa-012a-0000-8000-0000aabbccdd", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Myriad Web Pro", 0, 16))); // NOI18N
        setPreferredSize(new Dimension(984, 612));
        // Mouse clicks on the panel itself do not ask for keyboard focus, so focus stays with the
        // child fields.
        setRequestFocusEnabled(false);
        // Y_AXIS stacks the three sections top to bottom in the order they are added: the
        // information row, the centre editors, then the event lists.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        top_panel.setBorder(BorderFactory.createTitledBorder("Informations"));
        top_panel.setMinimumSize(new Dimension(115, 22));
        // LINE_AXIS places the fields and spinner left to right in a left-to-right orientation.
        top_panel.setLayout(new BoxLayout(top_panel, BoxLayout.LINE_AXIS));

        name_tf.setFont(new Font("Myriad Web Pro", 0, 14));
        name_tf.setForeground(new Color(102, 102, 102));
        name_tf.setHorizontalAlignment(JTextField.LEFT);
        // This is real field content rather than a hint, so it stays until the user replaces it.
        name_tf.setText("Policy name");
        // These preferred widths, 1000 and 1618, are both wider than the panel's preferred width
        // of 984, so the widths actually shown depend on the space BoxLayout has to give.
        name_tf.setPreferredSize(new Dimension(1000, 22));
        top_panel.add(name_tf);

        descr_tf.setFont(new Font("Myriad Web Pro", 0, 14));
        descr_tf.setForeground(new Color(102, 102, 102));
        descr_tf.setText("Policy description");
        descr_tf.setPreferredSize(new Dimension(1618, 22));
        // Fires when Enter is pressed in the description field.
        descr_tf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                descr_tfActionPerformed(evt);
            }
        });
        top_panel.add(descr_tf);

        prioriy_lb.setFont(new Font("Myriad Web Pro", 0, 14));
        // Binds the label to the spinner, so accessibility tools and any label mnemonic point at
        // the spinner.
        prioriy_lb.setLabelFor(priority_spinner);
        prioriy_lb.setText("Priority :");
        prioriy_lb.setVerticalAlignment(SwingConstants.BOTTOM);
        prioriy_lb.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        prioriy_lb.setHorizontalTextPosition(SwingConstants.LEADING);
        top_panel.add(prioriy_lb);

        priority_spinner.setFont(new Font("Myriad Web Pro", 0, 12));
        priority_spinner.setModel(new SpinnerNumberModel());
        priority_spinner.setPreferredSize(new Dimension(55, 22));
        top_panel.add(priority_spinner);

        // The height is capped at its preferred height so that with Y_AXIS BoxLayout the extra
        // vertical space goes to the centre editors.
        top_panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, top_panel.getPreferredSize().height));
        add(top_panel);

        // A 56 by 56 minimum keeps the editor area from collapsing entirely when the panel
        // shrinks.
        center_panel.setMinimumSize(new Dimension(56, 56));
        center_panel.setLayout(new BoxLayout(center_panel, BoxLayout.Y_AXIS));

        context_panel.setBorder(BorderFactory.createTitledBorder("Context"));
        context_panel.setLayout(new BorderLayout());

        // The content type must be set before setText so the string is parsed as HTML rather than
        // shown as plain text.
        context_editorpane.setContentType("text/html");
        // The anchors render as links, but no hyperlink listener is registered, so clicking them
        // does nothing.
        context_editorpane.setText("<html>\n  <head>\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      This policy <a href=#>applies when</a> <br />\n \u00c2\u00a0 \u00c2\u00a0 \u00c2\u00a0  <a href=#>All of</a> <br />\n \u00c2\u00a0 \u00c2\u00a0 \u00c2\u00a0\u00c2\u00a0 \u00c2\u00a0 \u00c2\u00a0\u00c2\u00a0<a href=#>(\u00c2\u00b1)</a> <a href=#>[Actor]</a> has performed <a href=#>[action]</a> at least <a href=#>[#]</a> times in the last <a href=#>0</a> to <a href=#>[0 = unlimited]</a> seconds with <a href=#>any attributes</a> <br />\n \u00c2\u00a0 \u00c2\u00a0 \u00c2\u00a0\u00c2\u00a0 \u00c2\u00a0 \u00c2\u00a0\u00c2\u00a0<a href=#>(\u00c2\u00b1)</a> the current <a href=#>[State]</a> has <a href=#>any attributes</a>\n    </p>\n  </body>\n</html>\n"); // NOI18N
        context_scrllpane.setViewportView(context_editorpane);

        // The CENTER position makes the scroll pane, and with it the editor, fill the whole titled
        // panel.
        context_panel.add(context_scrllpane, BorderLayout.CENTER);

        center_panel.add(context_panel);

        statement_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Policy Statement"));
        statement_panel.setLayout(new BorderLayout());

        statement_editorpane.setContentType("text/html");
        // Built the same way as the context pane: HTML content type first, then fixed text, then
        // wrapped in a scroll pane.
        statement_editorpane.setText("<html>\n  <head>\n\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">      \n\t<a href=#>[Actor]</a> is <a href=#>obligated</a> to <a href=#>start</a> performing <a href=#>MobilityAction</a> which <a href=#>has attributes</a>: <br/>\n\t \u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0the <a href=#>movingTo</a> value <a href=#>is</a> <a href=#>not in the set {<a href=#>0bb0a1a212992e8c:-5795da98:12f4f2a8cbf:-7fb5}<br/>\n\t<a href=#>before</a> <a href=#>[actor]</a> <a href=#>starts</a> performing <a href=#>AddPolicyAction</a> which <a href=#>has attributes</a>:<br/>\n\t \u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0the <a href=#>place</a> value <a href=#>is</a> <a href=#>in the set</a> {<a href=#>0bb0a1a212992e8c:-5795da98:12f4f2a8cbf:-7fb5</a>}<br/>\n\t \u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0all <a href=#>encompassedBy</a> values <a href=#>are</a> <a href=#>of type</a> <a href=#>ComputationalPlace</a> <br/>\n    </p>\n  </body>\n</html>\n"); // NOI18N
        statement_scrllpane.setViewportView(statement_editorpane);

        statement_panel.add(statement_scrllpane, BorderLayout.CENTER);

        center_panel.add(statement_panel);

        add(center_panel);

        // The preferred height of 177 leaves room for the list labels above the two 140-pixel-high
        // list scroll panes.
        evt_panel.setPreferredSize(new Dimension(500, 177));
        evt_panel.setLayout(new BorderLayout());

        // The policy list and the action list sit side by side in this row.
        evt_lists_panel.setLayout(new BoxLayout(evt_lists_panel, BoxLayout.LINE_AXIS));

        policy_panel.setLayout(new BorderLayout());

        policy_list_lb.setHorizontalAlignment(SwingConstants.LEFT);
        policy_list_lb.setLabelFor(policy_list_scrllpane);
        policy_list_lb.setText("Policy List");
        policy_list_lb.setHorizontalTextPosition(SwingConstants.LEFT);
        policy_panel.add(policy_list_lb, BorderLayout.NORTH);

        // Both list scroll panes ask for 50 by 140, so neither is favoured when the row is sized.
        policy_list_scrllpane.setPreferredSize(new Dimension(50, 140));

        // A read-only model over a fixed four-entry array: getSize returns 4, so valid indexes are
        // 0 to 3, and the model never fires change events because the array is never modified.
        policy_list.setModel(new AbstractListModel() {
            String[] strings = { "Policy Name 1", "Policy Name 2", "Policy Name 3", "Policy Name 4"};
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        policy_list_scrllpane.setViewportView(policy_list);

        policy_panel.add(policy_list_scrllpane, BorderLayout.CENTER);

        evt_lists_panel.add(policy_panel);

        action_panel.setLayout(new BorderLayout());

        action_list_lb.setHorizontalAlignment(SwingConstants.LEFT);
        action_list_lb.setLabelFor(policy_list_scrllpane);
        action_list_lb.setText("Action List");
        action_list_lb.setHorizontalTextPosition(SwingConstants.LEFT);
        action_panel.add(action_list_lb, BorderLayout.NORTH);

        action_list_scrllpane.setPreferredSize(new Dimension(50, 140));

        policy_list1.setFont(new Font("Myriad Web Pro", 0, 12));
        // Same fixed-array model pattern, with twelve entries, so valid indexes are 0 to 11.
        policy_list1.setModel(new AbstractListModel() {
            String[] strings = { "A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9", "A10", "A11", "A12"};
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        action_list_scrllpane.setViewportView(policy_list1);

        action_panel.add(action_list_scrllpane, BorderLayout.CENTER);

        evt_lists_panel.add(action_panel);

        evt_panel.add(evt_lists_panel, BorderLayout.CENTER);

        // Added last, so the event lists sit at the bottom, below the editors.
        add(evt_panel);
    }

    private void descr_tfActionPerformed(ActionEvent evt) {
    }

}
