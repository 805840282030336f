/*
 * Modal dialog that shows a tree of ModelObject nodes and asks the user to pick one as a policy
 * subject. A caller builds it from a tree model and calls showDlg, which blocks until OK or Cancel
 * hides the dialog, then checks the returned code; after OK, getSelection gives the chosen node's
 * object. OK will not close the dialog while nothing is selected.
 */
package kaos.core.kpat.applet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import kaos.core.kpat.models.ModelObject;

public class ModelObjectSelectionDialog extends JDialog
{
    public static final int OK_SELECTED = 1;
    public static final int CANCEL_SELECTED = 0;

    /**
     * Self-reference used by showDlg to center the dialog and by the OK handler as parent of its
     * warning.
     */
    private JDialog _thisDlg;

    /**
     * Starts at 0, the same as CANCEL_SELECTED, so closing the window before any button press
     * reads as cancel.
     */
    private int _selection;
    private JTree _tree;
    private DefaultTreeModel _treeModel;

    /**
     * Because the dialog is modal, show blocks until a button hides it, so the returned code
     * reflects that choice.
     */
    public int showDlg()
    {
        setDialogLocation(_thisDlg);
        show();
        return _selection;
    }

    public void setDialogLocation(JDialog theDialog)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension dlgSize = theDialog.getPreferredSize();

        // Example: a 1024x768 screen and a 300x200 preferred size put the top-left corner at (362,
        // 284).
        theDialog.setLocation(screenSize.width / 2 - dlgSize.width / 2, screenSize.height / 2 - dlgSize.height / 2);
    }

    public ModelObject getSelection()
    {
        // Needs a selected node, which the OK handler guarantees; the node's user object must be a
        // ModelObject or the cast throws.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _tree.getSelectionPath().getLastPathComponent();
        return (ModelObject) node.getUserObject();
    }

    static int access$2(ModelObjectSelectionDialog dialog)
    {
        return dialog._selection;
    }

    public ModelObjectSelectionDialog(DefaultTreeModel treeModel)
    {
        super();
        setModal(true);

        _thisDlg = this;

        _treeModel = treeModel;
        _tree = new JTree(_treeModel);
        _tree.setCellRenderer(new TreeCellRenderer());
        // Expanded before layout so the scroll pane's preferred size below reflects the fully
        // opened tree.
        KPATApplet.expandTreeNodes(_tree, (TreeNode) _treeModel.getRoot());

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints bag = new GridBagConstraints();

        getContentPane().setLayout(layout);

        bag.anchor = GridBagConstraints.NORTHWEST;
        JLabel lbl = new JLabel("Please select the subject of the policy");

        JScrollPane scrollPane = new JScrollPane(_tree);
        // Fixes the size computed now, so later expanding or collapsing does not change the
        // layout.
        scrollPane.setPreferredSize(scrollPane.getPreferredSize());

        JButton okBtn = new JButton("OK");

        JButton cancelBtn = new JButton("Cancel");

        // The panel shares the content pane's GridBagLayout; constraints are kept per component,
        // so the buttons' cells do not clash with the outer ones.
        JPanel buttPanel = new JPanel(layout);

        bag.insets = new Insets(5, 0, 5, 5);
        layout.setConstraints(okBtn, bag);
        buttPanel.add(okBtn);

        bag.gridx = 1;

        bag.insets = new Insets(5, 5, 5, 0);
        layout.setConstraints(cancelBtn, bag);
        buttPanel.add(cancelBtn);

        //Add listeners
        okBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Keeps the dialog open until a node is chosen, which lets getSelection assume a
                // selection path.
                if (_tree.isSelectionEmpty())
                {
                    JOptionPane.showMessageDialog(_thisDlg, "You must select a node", "Selection empty", 0);
                } else
                {
                    // 1 is OK_SELECTED; hide ends the blocking show in showDlg.
                    _selection = 1;
                    hide();
                }
            }
             });

        cancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                _selection = 0;
                hide();
            }
            
        });


        // Row 0: the label spans both columns.
        bag.gridx = 0;
        bag.insets = new Insets(13, 13, 5, 13);
        bag.gridwidth = 2;
        layout.setConstraints(lbl, bag);
        getContentPane().add(lbl);

        // Row 1: the tree takes all extra space in both directions when the dialog grows.
        bag.weightx = 1.0D;
        bag.weighty = 1.0D;
        bag.gridy = 1;
        bag.fill = GridBagConstraints.BOTH;
        bag.insets = new Insets(5, 13, 5, 13);
        layout.setConstraints(scrollPane, bag);
        getContentPane().add(scrollPane);

        // Row 2: the buttons sit at natural size in the bottom-right cell.
        bag.weightx = 0.0D;
        bag.weighty = 0.0D;
        bag.gridwidth = 1;
        bag.gridx = 1;
        bag.fill = GridBagConstraints.NONE;
        bag.anchor = GridBagConstraints.SOUTHEAST;
        bag.gridy = 2;
        bag.insets = new Insets(5, 5, 13, 13);
        layout.setConstraints(buttPanel, bag);
        getContentPane().add(buttPanel);

        // The content pane's preferred size leaves out the window borders and title bar.
        this.setSize(getContentPane().getPreferredSize());
    }

}
