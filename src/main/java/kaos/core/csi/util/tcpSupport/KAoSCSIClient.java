/*
 * Interactive test client for the TCP server: it connects, starts a ClientCommHandler that reads
 * server lines on its own thread and calls back receiveResponse, and shows a window of buttons.
 * Each button reads a file name from a text field and sends a request. Every request is a header
 * line naming the mode, followed by either the file's XML content or the bare file name, as chosen
 * by _xmlTransmission. testFileSend repeats the registration request between START-TEST and
 * END---TEST markers, and the _startTime it sets is read when the server's ENDED-TEST reply
 * arrives.
 */
package kaos.core.csi.util.tcpSupport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import kaos.core.csi.util.xmlSupport.XMLToCSITranslator;

/**
 * This class is a simple test client for the CSI TCP server.  It displays a
 * GUI with buttons for sending XML requests to the server, and can also run
 * a repeated registration send test.
 */
public class KAoSCSIClient implements ResponseReceiver {
	
	protected ClientCommHandler _clientHandler;
	protected JTextField _x;
	protected JTextField _y;
	protected JTextField _regField;
	protected JTextField _commandField;
	protected JTextField _getPoseField;
	protected JTextField _authorizationField;
	protected JTextField _obligationField;
	protected String _xmlTransmission;
	/**
	 * Set when a test begins and read on the reader thread when ENDED-TEST arrives, so the printed
	 * total covers the round trip through the server.
	 */
	private long _startTime;
	
	/**
	 * Create a new KAoSCSIClient instance with an attached GUI.
	 * @param host
	 * @param port
	 * @param regFile
	 * @param commandFile
	 * @param getPoseFile
	 */
	public KAoSCSIClient(String host, int port, String regFile, String commandFile, String getPoseFile) throws Exception {
		// The reader thread starts before the window is built, so server lines can print before
		// the GUI appears; this one connection is shared by every button.
		Socket s = new Socket(host, port);
		_clientHandler = new ClientCommHandler(s, this);
		_clientHandler.start();
		// Defaults to sending full file content; main may switch it afterwards through
		// setXMLTransmissionType.
		_xmlTransmission = "1";
		buildGUI(regFile, commandFile, getPoseFile, null, null);
	}
	
	/**
	 * Create a new KAoSCSIClient instance with an attached GUI.
	 * @param host
	 * @param port
	 * @param regFile
	 * @param commandFile
	 * @param getPoseFile
	 * @param authorizationFile
	 * @param obligationFile
	 */
	public KAoSCSIClient(String host, int port, String regFile, String commandFile, String getPoseFile, String authorizationFile, String obligationFile) throws Exception {
		Socket s = new Socket(host, port);
		_clientHandler = new ClientCommHandler(s, this);
		_clientHandler.start();
		_xmlTransmission = "1";
		buildGUI(regFile, commandFile, getPoseFile, authorizationFile, obligationFile);
	}
	
	/**
	 * Runs on the handler's reader thread; ENDED-TEST yields the time since the latest
	 * testFileSend began, and any other string, such as a feedback block, is printed as is.
	 */
	public void receiveResponse(String response) {
		if (response.equals("ENDED-TEST")) {
			long end = System.currentTimeMillis();
			System.out.println("\n  **** ENTIRE test duration:  " + (end - _startTime) + "ms\n");
		} else {
			System.out.println(response);
		}
	}
	
	/**
	 * Specify how the server should interpret incoming registrations.  A value of
	 * "1" means that the incoming message includes the actual XML content of the 
	 * content document.  A value of "0" specifies that the incoming message includes
	 * just the registration file name, and will be parsed by the server.
	 * @param type ("0" = transmit file name only; "1" = transmit file content)
	 */
	public void setXMLTransmissionType(String type) {
		_xmlTransmission = type;
	}
	
	private void buildGUI(String regFile, String commandFile, String getPoseFile, String authorizationFile, String obligationFile) {
		JPanel panel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		JButton command = new JButton("Command");
		// Every button follows the same steps with its own field: build the request from the
		// field's current text and send it only when building succeeded.
		command.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("\n  Command file name: " + _commandField.getText());
				String transmission = getTransmissionString(_commandField.getText());
				System.out.println("\n  Transmission content:\n " + transmission + "\n");
				if (transmission != null) {
					_clientHandler.sendString(transmission);
				}
			}
		});
		_x = new JTextField("4.0");
		_y = new JTextField("4.0");
		JButton getPose = new JButton("Get Pose");
		getPose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("\n  GetPose file name: " + _getPoseField.getText());
				String transmission = getTransmissionString(_getPoseField.getText());
				System.out.println("\n  Transmission content:\n " + transmission);
				if (transmission != null) {
					_clientHandler.sendString(transmission);
				}
			}
		});
		JButton register = new JButton("Register");
		register.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("\n  Registration file name: " + _regField.getText());
				String transmission = getTransmissionString(_regField.getText());
				System.out.println("\n  Transmission content:\n " + transmission);
				if (transmission != null) {
					_clientHandler.sendString(transmission);
				}				
			}
		});
		JButton authorize = new JButton("Authorize");
		authorize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("\n  Authorization file name: " + _authorizationField.getText());
				String transmission = getTransmissionString(_authorizationField.getText());
				System.out.println("\n  Transmission content:\n " + transmission);
				if (transmission != null) {
					_clientHandler.sendString(transmission);
				}				
			}
		});
		JButton obligations = new JButton("Get Obligations");
		obligations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("\n  Obligation file name: " + _obligationField.getText());
				String transmission = getTransmissionString(_obligationField.getText());
				System.out.println("\n  Transmission content:\n " + transmission);
				if (transmission != null) {
					_clientHandler.sendString(transmission);
				}				
			}
		});

		// The fields are created after the listeners, which is fine because the listeners read
		// them only when clicked.
		_regField = new JTextField(regFile);
		_commandField = new JTextField(commandFile);
		_getPoseField = new JTextField(getPoseFile);
		_authorizationField = new JTextField(authorizationFile);
		_obligationField = new JTextField(obligationFile);
		// Five rows, each with a button in column 0 and its file field in column 1; gridx is reset
		// to 0 and gridy advanced before every new row.
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		panel.add(command, c); 
		c.gridx++;
		panel.add(_commandField, c);
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		panel.add(getPose, c);
		c.gridx++;
		panel.add(_getPoseField, c);
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		panel.add(register, c);
		c.gridx++;
		panel.add(_regField, c);
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		panel.add(authorize, c);
		c.gridx++;
		panel.add(_authorizationField, c);
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		panel.add(obligations, c);
		c.gridx++;
		panel.add(_obligationField, c);
		
		JFrame frame = new JFrame("Java TCP Client");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
			// Closing the window ends the whole process, including the daemon reader thread.
			System.exit(0);
			}
		});
		frame.getContentPane().add(panel, "Center");
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Mode "1" loads the file text through XMLToCSITranslator, and any other mode sends the name
	 * itself; null content aborts the send. Example: mode "0" with field "reg.xml" gives
	 * "XML-TRANSMISSION-0\nreg.xml", a header line plus one file-name line.
	 */
	private String getTransmissionString(String fileName) {
		String xmlContent = null;
		
		if (_xmlTransmission.equals("1")) {
			xmlContent = XMLToCSITranslator.getXMLFileAsString(fileName);
		} 
		else {
			xmlContent = fileName;
		}
	
		if(xmlContent == null) {
			System.out.println("\n\t*** Transmission content is null! Unable to complete request.");
			return null;
		} else {
			return getTransmissionHeader() + "\n" + xmlContent;
		}
	}
	
	private String getTransmissionHeader() {
		// Any value other than "1" maps to the "0" header, matching the content choice in
		// getTransmissionString.
		if (_xmlTransmission.equals("1")) {
			return "XML-TRANSMISSION-1";
		} else {
			return "XML-TRANSMISSION-0";
		}
	}
	
	/**
	 * Sends the registration transmission the given number of times, framed by
	 * test start and end markers, and reports the elapsed time.
	 * @param numTransmissions
	 */
	public void testFileSend(int numTransmissions) {
		
		String transmissionType = "";
		
		if (_xmlTransmission.equals("1")) {
			transmissionType = "XML file content will be transmitted";
		} else {
			transmissionType = "XML file name will be transmitted; file will be parsed on server side.";
		}
		
		// The request is built once and reused, so the file is read once however many copies are
		// sent; a null result stops the test before any marker goes out.
		String regString = getTransmissionString(_regField.getText());
		if (regString == null) {
			return;
		}
		
		System.out.println("\n  Registration file name: " + _regField.getText() + 
				"\n  Transmission type: " + transmissionType +
				"\n  Test count: " + numTransmissions +
				"\n  String to transmit: \n" + regString);
		// The server times the test from this marker until END---TEST; the duration printed below
		// measures only how long the client took to write its lines.
		_clientHandler.sendString("START-TEST");
		_startTime = System.currentTimeMillis();
		for (int i=0; i < numTransmissions; i++) {
			_clientHandler.sendString(regString);
		}
		_clientHandler.sendString("END---TEST");
		long end = System.currentTimeMillis();
		System.out.println("\n      *** testFileSend: Client ended sending strings.  Duration: " + (end - _startTime) + "ms\n");
	}

	public static void main(String args[]) {
		if (args.length < 2) {
			System.out.println("Usage: host port");
			return;
		}
		// Each file field's default comes from a system property, with an empty string when it is
		// unset.
		String cmd = System.getProperty("xml.command");
		if (cmd == null) cmd = "";
		String reg = System.getProperty("xml.register");
		if (reg == null) reg = "";
		String pose = System.getProperty("xml.get.pose");
		if (pose == null) pose = "";
		String authorization = System.getProperty("xml.authorize");
		if (authorization == null) authorization = "";
		String obligations = System.getProperty("xml.get.obligations");
		if (obligations == null) obligations = "";
		String transmission = System.getProperty("xml.transmit.file.name");
		try {
			KAoSCSIClient client = new KAoSCSIClient(args[0], Integer.parseInt(args[1]), reg, cmd, pose, authorization, obligations);
			if (transmission != null) {
				client.setXMLTransmissionType(transmission);
			}
			// Any third argument triggers the test with 10 sends, and its value is not read; a
			// fourth sets the count, falling back to 10 when it doesn't parse. Example: "host 4000
			// x 50" sends the registration 50 times.
			if (args.length == 3) {
				client.testFileSend(10);
			} else if (args.length == 4) {
				String numTests = args[3];
				int numTransmissions = 10;
				try {
					numTransmissions = Integer.parseInt(args[3]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				client.testFileSend(numTransmissions);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
