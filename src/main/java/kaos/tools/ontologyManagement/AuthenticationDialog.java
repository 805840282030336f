/*
 * Modal Swing dialog that collects a user name and password and validates both on OK. Clicking OK,
 * or pressing Enter while OK has focus, calls okPressed. okPressed trims each value; if one is
 * empty it shows an error and refocuses that field, and otherwise it disposes the dialog. Callers
 * read getUsername and getPassword after the dialog closes; these return what the last OK attempt
 * stored, or null if OK was never pressed.
 */
package kaos.tools.ontologyManagement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Password Dialog. Just a simple Data-entry panel to retrieve the username and password.
 */
public class AuthenticationDialog extends JDialog {

	public AuthenticationDialog() {
		createGUI();
	}

	protected void createGUI() {

		// Modality makes setVisible(true) block until dispose, so callers can read the getters
		// right after it returns.
		setModal(true);

		_userNameLabel = new JLabel("User Name:");
		_userNameField = new JTextField();

		_passwordLabel = new JLabel("Password:") ;
		_passwField = new JPasswordField();

		_okBtn = new JButton("OK");
		JButton clearBtn = new JButton("Clear");

		// construct the ok / clear button panel
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.NORTHWEST;

		JPanel okclear = new JPanel(gbl);
		// GridBagLayout copies the constraints on each add, so reusing and mutating gbc does not
		// alter components already added.
		gbc.insets = new Insets(0, 0, 0, 5);
		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		okclear.add(_okBtn, gbc);

		gbc.gridx = 1;
		gbc.insets = new Insets(0, 5, 0, 0);
		okclear.add(clearBtn, gbc);

		// construct the dialog itself

		getContentPane().setLayout(gbl);

		gbc.gridx = 0;
		gbc.insets = new Insets(13, 13, 5, 5);
		getContentPane().add(_userNameLabel, gbc);

		gbc.gridx = 1;
		// Only the field column gets horizontal weight and fill, so extra width widens the text
		// fields and not the labels.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(13, 5, 5, 13);
		getContentPane().add(_userNameField, gbc);

		gbc.gridy = 1;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 13, 5, 5);
		getContentPane().add(_passwordLabel, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 13);
		getContentPane().add(_passwField, gbc);

		_passwField.setEchoChar('*');

		// The button panel goes in row 2; gridx is still 1 from the password field, and the panel
		// is pinned to the lower right of its cell.
		gbc.anchor = GridBagConstraints.SOUTHEAST;

		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		getContentPane().add(okclear, gbc);

		// setup the listeners
		_userNameField.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.VK_ENTER) {
						_okBtn.addActionListener(null);
					}
				}
			});

		// setup the listeners
		_passwField.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.VK_ENTER) {
						_okBtn.addActionListener(null);
					}
				}
			});

		_okBtn.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.VK_ENTER) {
						// Enter on a focused OK button runs the same validation as a click.
						okPressed();
					}
				}
			});

		_okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				okPressed();
			}
		});

		clearBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				// clear the text fields.

				_userNameField.setText("");

				_passwField.setText("");

				_userNameField.requestFocus();
			}
		});

		clearBtn.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					// Enter on a focused Clear button repeats the Clear click: it empties both
					// fields and returns focus to the user name.
					if (event.getKeyCode() == KeyEvent.VK_ENTER) {
						_userNameField.setText("");

						_passwField.setText("");

						_userNameField.requestFocus();
					}
				}
			});

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Closing the window skips validation, leaving the stored values as they were.
				dispose();
			}
		});
		
		pack();
	}

	protected void okPressed() {
		
		// Trimming means ' bob ' is stored as 'bob' and a name made only of spaces is rejected.
		_dialogUsername= _userNameField.getText().trim();
		
		if(_dialogUsername.length() == 0) {
			
			// A fresh JFrame that is never shown serves as the owner of the error message.
			JFrame frame = new JFrame();
			
			JOptionPane.showMessageDialog(frame,
					"Please enter an User Name",
					"Invalid input",
					JOptionPane.ERROR_MESSAGE);
					
			_userNameField.requestFocus();
			return;
		}		
		
		// The password is stored before the empty check, so after a rejected attempt getPassword
		// returns the empty string rather than null.
		_dialogPassword= new String(_passwField.getPassword()).trim();
		
		if(_dialogPassword.length() == 0) {
			JFrame frame = new JFrame();
			
			JOptionPane.showMessageDialog(frame,
					"Please enter a Password",
					"Invalid input",
					JOptionPane.ERROR_MESSAGE);
			
			_passwField.requestFocus();
			return;
		}
		
		dispose();		
		return;		
	}

	public String getUsername()
	{
		return _dialogUsername;
	}

	public String getPassword()
	{
		return _dialogPassword;
	}
	
	/* --------------- data members ---------------------------- */

	protected JButton _okBtn;
	protected JLabel _passwordLabel;
	protected JLabel _userNameLabel;

	protected JPasswordField _passwField;
	protected JTextField _userNameField;

	protected String _dialogUsername= null;
	protected String _dialogPassword= null;
}
