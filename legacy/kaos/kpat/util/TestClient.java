/*
 * Command-line client that performs two request-reply exchanges of serialized objects, each over a
 * new socket to the host named by args[2]. The first exchange sends a FlexfeedMessage built from
 * args[0] and stops unless the returned message reports success. After a key press on standard
 * input, the returned message, now addressed to the agent in args[1], is sent on a new connection.
 * The Vector received back is printed, with fields shown for three known policy types.
 */
package kaos.kpat.util;

import edu.uwf.kaos.coabsgrid.test.kgh.FlexfeedMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

public class TestClient {
	public static void main(String[] args) throws IOException{
		Socket kkSocket = null;
	        PrintWriter out = null;
	        BufferedReader in = null;
		ObjectOutput objectOut =null;
		ObjectInput objectIn=null;
		try {
			kkSocket = new Socket(args[2], 2003);
			// The output stream is created before the input stream because the ObjectInputStream
			// constructor blocks until it reads the peer's stream header, and creating the output
			// first sends this side's header.
			objectOut = new ObjectOutputStream(kkSocket.getOutputStream());
			objectIn = new ObjectInputStream(kkSocket.getInputStream());
		} catch (UnknownHostException e) {
			System.err.println("Don't know about host: Juniper.");
			e.printStackTrace();
			// A failed connection ends the process with status 1 before any message is built.
			System.exit(1);
		} catch (IOException e) {
			System.err.println("Couldn't get I/O for the connection to: Juniper.");
			System.exit(1);
		}
		FlexfeedMessage message=new FlexfeedMessage(args[0]);
		message.setDomainName("Arabello-HQ");
		Vector vec=null;
		try {
		objectOut.writeObject(message); 
		objectOut.flush(); 
		
		System.out.println("message sent...");
		
		message=(FlexfeedMessage) objectIn.readObject();
		
		if(!message.isSuccessful()){
				System.out.println("\n Reg. failed...");
				// A failed registration ends the process with status 0.
				System.exit(0);
			}
		System.out.println("\n Reg. succeeded...");
		
		objectOut.close();
		objectIn.close();
		kkSocket.close();
		
		// Blocks until one byte arrives on standard input, pausing between the two exchanges.
		System.in.read();

		// The reply from the first exchange is reused as the second request.
		message.setDestAgentName(args[1]);
		kkSocket = new Socket(args[2], 2003);
        
		objectOut = new ObjectOutputStream(kkSocket.getOutputStream()); 
		objectIn = new ObjectInputStream(kkSocket.getInputStream());
		
		objectOut.writeObject(message);
		objectOut.flush(); 
		
		vec=(Vector)objectIn.readObject();
		System.out.println("the reply... \n "+vec);
		
		Iterator it=vec.iterator();
		while(it.hasNext()){
			Object obj=it.next();
			String cName=obj.getClass().getName();
			System.out.println("the class is "+cName);
			// Types are matched by substring of the full class name, so each element is checked
			// against all three names, and any match is cast and printed.
			if(cName.indexOf("VideoTransformationPolicy")>=0){
				System.out.println("VideoTransformationPolicy");
				VideoTransformationPolicy vtp=(VideoTransformationPolicy)obj;
				System.out.println("the source "+vtp.getSourceAgent());
				System.out.println("the dest " +vtp.getDestAgent());
				System.out.println("time lag " +vtp.getTimeLag());
				System.out.println("res " +vtp.getVideoReduction());
				System.out.println("frame rate " +vtp.getFrameRate());

			}
			if(cName.indexOf("CoordTransformationPolicy")>=0){
				System.out.println("CoordTransformationPolicy");
				CoordTransformationPolicy ctp=(CoordTransformationPolicy)obj;
				System.out.println(" source " +ctp.getSourceAgent());
				System.out.println(" dest " +ctp.getDestAgent());
				System.out.println(" time lag " +ctp.getTimelag());
				System.out.println(" precision " +ctp.getCoordPrecision());
				}
			if(cName.indexOf("CoordFilterPolicy")>=0){
					System.out.println("CoordFilterPolicy");
					CoordFilterPolicy cfp=(CoordFilterPolicy)obj;
					System.out.println(" source " +cfp.getSourceAgent());
					System.out.println(" dest " +cfp.getDestAgent());
					System.out.println(" filter " +cfp.getFilterRegion());
			}	
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
        // These close the most recently opened streams and socket, whether or not the exchange
        // threw.
        objectOut.close();
		objectIn.close();
		kkSocket.close();
		
	}
}
