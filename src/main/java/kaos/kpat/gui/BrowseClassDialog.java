/*
 * Shows the subclasses of a given class, as reported by the directory service, in a sorted
 * single-selection list and lets the user pick one. A double click or OK on a selected entry, or
 * Cancel, stores the outcome and hides the modal dialog, which releases the caller blocked in
 * showDlg; the caller then reads the choice with getSelectedValue.
 */
package kaos.kpat.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import kaos.core.service.directory.DirectoryService;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.gui.util.JTPStringCollator;

/**
 * Modal dialog listing the subclasses of a class, to pick one.
 */
public class BrowseClassDialog extends JDialog
{
	public static final int OK_SELECTED = 1;
	public static final int CANCEL_SELECTED = 0;

	private int _selection = CANCEL_SELECTED;
	private JList _list;

	public BrowseClassDialog(String superClass, DirectoryService ontServ, Frame owner)
	{
		super(owner, "Browse Classes", true);
		Vector classes = new Vector();
		// If the directory call or the sort throws, the trace is printed and the dialog still
		// opens, listing whatever the vector holds (nothing when the call itself failed).
		try {
			classes.addAll(ontServ.getSubClassesOf(superClass));
			Collections.sort(classes, new JTPStringCollator());
		} catch (Exception e) {
			e.printStackTrace();
		}
		_list = new JList(classes);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.setCellRenderer(new JenaListCellRenderer());
		_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && _list.getSelectedValue() != null) {
					close(OK_SELECTED);
				}
			}
		});

		JButton okBtn = new JButton("OK");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With nothing selected OK does nothing and the dialog stays open.
				if (_list.getSelectedValue() != null) close(OK_SELECTED);
			}
		});
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(CANCEL_SELECTED);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okBtn);
		buttons.add(cancelBtn);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(" Subclasses of " + superClass), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(_list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 400);
	}

	private void close(int selection)
	{
		_selection = selection;
		setVisible(false);
	}

	public void centerDialog()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses the current size, so it belongs after setSize: a 400 by 400 dialog on a 1920 by
		// 1080 screen lands at (760, 340).
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}

	public int showDlg()
	{
		// Returns only once the dialog is hidden; a dialog closed from its window frame returns
		// whatever _selection last held.
		setVisible(true);
		return _selection;
	}

	/** The class chosen (null if none). */
	public String getSelectedValue()
	{
		return (String) _list.getSelectedValue();
	}
}
