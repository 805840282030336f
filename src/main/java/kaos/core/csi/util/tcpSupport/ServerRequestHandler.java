/*
 * Server side of the line protocol: processBuffer sorts each line into test markers, XML
 * transmissions or other text. XML requests go to an XMLToCSILink, which gets this handler as the
 * ResponseSender for sendResponse. A transmission is "XML-TRANSMISSION-" plus a mode digit,
 * followed by one file-name line for mode 0 or by XML lines up to "</Actions>" for mode 1. Between
 * START-TEST and END---TEST, requests are only parsed and never reach the link.
 */
package kaos.core.csi.util.tcpSupport;

import java.io.BufferedReader;
import java.net.Socket;
import java.rmi.dgc.VMID;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.util.xmlSupport.XMLToCSILink;
import kaos.core.csi.util.xmlSupport.XMLToCSITranslator;

public class ServerRequestHandler extends CommHandler implements ResponseSender {
	
	private XMLToCSILink _link;
	private boolean _testing = false;
	private long _timeBegin;
	private String _id;
	private boolean _linkInitialized = false;
	
	public ServerRequestHandler(Socket s) throws Exception {
		super(s);
		_id = (new VMID()).toString();
	}
	
	protected void processBuffer(String currBuff, BufferedReader br) {
		long end = 0;
		if (_logger.isEnabledFor(5))
			_logger.logMessage("processBuffer: received:\n " + currBuff + "\n\tLine length:  " + currBuff.length(), 5);
		if (currBuff.length() == 10) {
			if (currBuff.equals("START-TEST")) {
				_testing = true;
				_timeBegin = System.currentTimeMillis();
			} else if (currBuff.equals("END---TEST")) {
				_testing = false;
				end = System.currentTimeMillis();
				System.out.println("\n*** testFileSend: ended test.  Duration: " + (end - _timeBegin) + "ms\n");
				// Lets the client print its full round-trip time for the test.
				_os.println("ENDED-TEST");
			} else {
				processLine(currBuff);			
			}
		} else {
			String header = null;
			if (currBuff.length() > 16) {
				// The first 17 characters are compared with the prefix and the 18th is the mode;
				// for "XML-TRANSMISSION-1" the mode is "1".
				header = currBuff.substring(0,17);
			}
			if ((header == null) || (!header.equals("XML-TRANSMISSION-"))) {
				processLine(currBuff);
			} else { // this is an XML transmission
				String transmissionType = currBuff.substring(17,18);
				if (transmissionType.equals("0")) { // File name only
					String currLine = readLine(br);
					if (currLine != null) {
						if (_testing) {
							XMLToCSITranslator.getDocumentFromXMLFile(currLine);
						} else {
							requestAction(currLine, transmissionType);
						}
					}
				} else if (transmissionType.equals("1")) {
					String fileContent = getFileContent(br);
					if (_testing) {
						// This is the parsing test...
						XMLToCSITranslator.getDocumentFromXMLString(fileContent);
					} else {
						// Actually service the request...
						requestAction(fileContent, transmissionType);
					}
					
				} else {
					processLine(currBuff);
				}

			}
		}
	}
	
	/**
	 * Leaves _linkInitialized false when agent.msgtransport is unset or link creation throws, so
	 * the next request tries again.
	 */
	private void init() {
		_linkInitialized = false;
		try {
			String linkType = System.getProperty("agent.msgtransport");
			if (linkType == null) {
				return;
			}
			System.out.println("\n  ServerRequestHandler: got DS transport: " + linkType);
			_link = CSIFactory.getXMLToCSILink(linkType);
			_linkInitialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void requestAction(String request, String transmissionType) {
		if (_logger.isEnabledFor(4))
			_logger.logMessage("requestAction: received:\n " + request + "\n  transmissionType (0 = file name, 1 = filecontent): " + transmissionType, 4);
		if (!_linkInitialized) {
			// Lazy initialization... wait until actual data requests are received prior
			// to creating the link.
			init();
		}
		if (_linkInitialized) {
			try {
				_link.requestAction(this, request, transmissionType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the client's feedback reader, this keeps the end line; trimmed lines not starting
	 * with "<", and any line containing "?xml", are skipped. The read stops only on a line exactly
	 * equal to "</Actions>", or on disconnect.
	 */
	private String getFileContent(BufferedReader br) {
		
		String end = "</Actions>";
		StringBuffer response = new StringBuffer();
		String nextLine = null;
		boolean done = false;
		
		while(!done) {
			nextLine = readLine(br);
			if (nextLine != null) {
				if (_logger.isEnabledFor(5))
					_logger.logMessage("getFileContent: next line:\n " + nextLine, 5);
				if ((!nextLine.trim().startsWith("<")) || (nextLine.indexOf("?xml") != -1)) {
					// Ignoring the extraneous characters at the beginning of the line,
					// and ignoring the <?xml version="1.0" encoding="UTF-8"?> header
				} else {
					response.append(nextLine + "\n");
				}
				if (nextLine.equals(end)) {
					done = true;
				}
			} else {
				done = true;
			}
		}
		if (_logger.isEnabledFor(4))
			_logger.logMessage("getFileContent: returning content:\n " + response.toString(), 4);
		return response.toString();
	}

	/**
	 * Synchronized so concurrent responses are written as whole lines; after a read failure _os is
	 * null and the response is only logged.
	 */
	public synchronized void sendResponse(String s) {
		if (_logger.isEnabledFor(5))
			_logger.logMessage("sendResponse: sending a response to client:\n " + s, 5);
		if (_os != null) {
			_os.println(s);
			System.out.println("ServerRequestHandler.sendResponse:\n" + s);
		} else { 
			_logger.logMessage("sendResponse: Communication to the client disabled! Unable to send the following response:\n " + s, 3);
		}
	}
	
	public String getID() {
		return _id;
	}

}
