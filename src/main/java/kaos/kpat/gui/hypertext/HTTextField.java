/*
 * Shows a text value as a link and edits it in a borderless popup. getText wraps the field's text
 * in an anchor whose href is getId(), which lets a parent container map clicks on it back to this
 * component. A click opens a new dialog at the given screen point that holds the single shared
 * field, and pressing Enter or losing focus hides that dialog and fires a text change.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import kaos.kpat.gui.util.ClassBuilderUtils;

public class HTTextField extends HTComponentImpl
{
	/**
	 * Shared by every popup dialog; adding it to a new dialog's content pane takes it out of the
	 * previous one.
	 */
	private JTextField _textField = new JTextField();
	private KeyListener _keyListener;
	private FocusListener _focusListener;
	
	public HTTextField(String text)
	{
		_textField.setText(text);
	}
	
	public void setText(String text)
	{
		_textField.setText(text);
		fireTextChanged();
	}
	
	public String getSelectedText()
	{
		return _textField.getText();
	}

	public String getText() {
		// For id "t1" and text "5" this yields <a href="t1">5</a>.
		String text = "<a href=\"" + getId() + "\">";
		text += _textField.getText();
		text += "</a>";
		return text;
	}

	public void hyperlinkSelected(String href, Point p) {
		
		Dialog dlg = ClassBuilderUtils.getParentDialog(getDisplayComponent());

		MyDialog myDlg;
		if (dlg != null)
			myDlg = new MyDialog(dlg);
		else
			myDlg = new MyDialog(JOptionPane.getFrameForComponent(getDisplayComponent()));
		
		myDlg.setLocation(p);
		myDlg.setVisible(true);
		
	}

	private class MyDialog extends JDialog
	{
		public MyDialog(Frame parent)
		{
			super(parent);
			buildGUI();
		}
		
		public MyDialog(Dialog parent)
		{
			super(parent);
			buildGUI();
		}
		
		/**
		 * Each call replaces the key and focus listeners that an earlier dialog attached to the
		 * shared field with new ones.
		 */
		private void buildGUI()
		{
			setUndecorated(true);
			// One column wider than the text, so "abc" gives 4 columns.
			_textField.setColumns(_textField.getText().length() + 1);
			this.getContentPane().add(_textField);
			
			_textField.setSelectionStart(0);
			_textField.setSelectionEnd(_textField.getText().length());

			// On the first call both fields are null, which AWT's remove methods ignore.
			_textField.removeKeyListener(_keyListener);
			_textField.removeFocusListener(_focusListener);
			_keyListener = new KeyAdapter()
					{
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						MyDialog.this.setVisible(false);
						fireTextChanged();
					}
				}
					};
			_textField.addKeyListener(_keyListener);
			
			_focusListener = new FocusAdapter()
					{
				public void focusGained(FocusEvent e)
				{
				}

				public void focusLost(FocusEvent e)
				{
					MyDialog.this.setVisible(false);
					fireTextChanged();
				}
					};
			_textField.addFocusListener(_focusListener);
			
			pack();
		}
	}
}
