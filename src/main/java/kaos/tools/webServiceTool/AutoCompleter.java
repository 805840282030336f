/*
 * Attaches a popup list of completions to a text component. Every insertion or removal in the
 * component's document schedules showPopup on the event queue. showPopup asks the subclass's
 * updateListData to refill _list and, if that returns true and the list is not empty, shows the
 * list under the caret with the first entry selected. Key bindings on the focused component drive
 * the popup: Up and Down move the selection, Escape hides it, and Enter or a double click hides it
 * and passes the selected entry to acceptedListItem. While the popup is hidden, Enter falls
 * through to the component's original Enter action.
 */
package kaos.tools.webServiceTool;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Popup list of completions under a text component. While the user types, subclasses refill
 * _list in updateListData(); Enter or a double click hands the chosen entry to acceptedListItem(),
 * the arrow keys move through the list and Escape closes it.
 */
public abstract class AutoCompleter {

	protected JList _list = new JList();

	protected JPopupMenu _popup = new JPopupMenu();

	protected JTextComponent _textComp;

	public AutoCompleter(JTextComponent comp) {
		_textComp = comp;
		// The list and its scroll bar take no focus, so typing and the key bindings below stay on
		// the text component while the popup is open.
		_list.setFocusable(false);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(_list);
		scroll.setBorder(null);
		scroll.getVerticalScrollBar().setFocusable(false);
		_popup.setBorder(null);
		_popup.add(scroll);
		_popup.setFocusable(false);

		_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					acceptSelection();
			}
		});
		// Only insertions and removals trigger a completion; changedUpdate reports attribute
		// changes and is ignored.
		_textComp.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// Deferred to the event queue so showPopup runs after the document change has
				// finished and the component holds the new text.
				showPopupLater();
			}
			public void removeUpdate(DocumentEvent e) {
				showPopupLater();
			}
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Looks up the component's own Enter action before the binding below replaces it, so Enter
		// keeps its usual effect while no popup is open.
		final Action defaultEnter = _textComp.getActionMap().get(
				_textComp.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
		_textComp.registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (_popup.isVisible())
					acceptSelection();
				else if (defaultEnter != null && defaultEnter.isEnabled())
					defaultEnter.actionPerformed(e);
			}
			// With neither a visible popup nor an enabled original action, the binding reports
			// itself disabled, so the key is not swallowed.
			public boolean isEnabled() {
				return _popup.isVisible() || (defaultEnter != null && defaultEnter.isEnabled());
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		_textComp.registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				moveSelection(1);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
		_textComp.registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				moveSelection(-1);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
		_textComp.registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				_popup.setVisible(false);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
	}

	private void acceptSelection() {
		_popup.setVisible(false);
		// getSelectedValue returns null when nothing is selected, and that null is passed on
		// unchanged.
		acceptedListItem((String) _list.getSelectedValue());
	}

	private void moveSelection(int step) {
		// The arrow keys do nothing while the popup is hidden or empty.
		if (!_popup.isVisible() || _list.getModel().getSize() == 0)
			return;
		// Clamps the new index to the list. With 5 entries and index 4 selected, Down gives min(4,
		// 5) = 4 and the selection stays put. With nothing selected (-1), Up gives max(0, -2) = 0.
		int i = Math.max(0, Math.min(_list.getModel().getSize() - 1, _list.getSelectedIndex() + step));
		_list.setSelectedIndex(i);
		_list.ensureIndexIsVisible(i);
	}

	private void showPopupLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showPopup();
			}
		});
	}

	protected void showPopup() {
		// Hidden first, so a refused or empty list leaves no stale popup from the previous
		// keystroke.
		_popup.setVisible(false);
		if (_textComp.isEnabled() && _textComp.isShowing() && updateListData()
				&& _list.getModel().getSize() != 0) {
			// Shows up to 10 rows; longer lists scroll.
			_list.setVisibleRowCount(Math.min(_list.getModel().getSize(), 10));
			// The first entry is preselected so Enter accepts something straight away.
			_list.setSelectedIndex(0);
			int x = 0;
			try {
				x = _textComp.getUI().modelToView(_textComp, _textComp.getCaretPosition()).x;
			}
			catch (Exception e) {
				// caret not laid out yet: show at the left edge
			}
			// Placed just below the component, at the caret's horizontal position.
			_popup.show(_textComp, x, _textComp.getHeight());
			// Keeps keyboard focus on the text component after the popup appears.
			_textComp.requestFocus();
		}
	}

	/** Refills _list for the current text; false if no list should be shown. */
	protected abstract boolean updateListData();

	/** Called with the list entry the user picked. */
	protected abstract void acceptedListItem(String selected);
}
