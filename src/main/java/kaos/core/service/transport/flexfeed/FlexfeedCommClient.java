/*
 * Opens one stream-mocket connection to a given host and port and sends Java-serialized objects
 * over it. init must succeed before SendObject can work: it connects, then wraps the mocket's
 * output stream in an ObjectOutputStream, and on failure clears what it set and throws
 * TransportFailure. SendObject writes, flushes and resets the stream for each object, and close
 * drops both fields, so later sends fail with "output stream is null". The status callbacks judge
 * the peer against MOCKET_TIMEOUT, and main sends two strings as a manual check.
 */
package kaos.core.service.transport.flexfeed;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.agent.service.transport.TransportFailure;

import kaos.core.service.transport.tcp.CommClient;
import kaos.core.util.Logger;

import us.ihmc.mockets.MocketStatusListener;
import us.ihmc.mockets.StreamMocket;

/**
 *  Client side of the Flexfeed transport; it is created by the communication helper.
 */
public class FlexfeedCommClient implements CommClient, MocketStatusListener
{
  /**
   * Both fields stay null until init succeeds and become null again after close; SendObject checks
   * only _oos.
   */
  protected StreamMocket _mocket = null;
  protected ObjectOutputStream _oos = null;

  private Logger _logger = Logger.getLogger(this);

  /**
   * Milliseconds, also read by the server's ClientHandler; a gap of 10001 ms counts as timed out
   * and 10000 ms does not.
   */
  public final static int MOCKET_TIMEOUT = 10000;
  
  public FlexfeedCommClient()
  {
    printDebugString(".CommClient: creating a new comm client. ", 5);
  }


    public void init(String host, int port) throws TransportFailure
    {
        System.out.println("FlexfeedCommClient: init: This needs to be updated to the lastest mockets code");
    printDebugString(".CommClient: initializing comm client to: \n\thost = " + host + "\n\tport = " + port, 5);

     try
    {
      _mocket = new StreamMocket();
      // UnknownHostException comes from getByName and other IOExceptions from connect; the
      // subclass must be caught first or Java rejects the second catch.
      _mocket.connect(InetAddress.getByName(host),port);
    } catch (UnknownHostException uhe)
    {
      uhe.printStackTrace();
      _mocket = null;
      throw new TransportFailure("unknown host :" + host);
    } catch (IOException ioe)
    {
      ioe.printStackTrace();
      _mocket = null;
      throw new TransportFailure("problem creating client socket on: " + host + ":" + port);
    }

    // The ObjectOutputStream constructor writes the stream header right away, and the server's
    // ObjectInputStream waits for that header before reading objects.
    try
    {
      // create an output stream
      _oos = new ObjectOutputStream(_mocket.getOutputStream());
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      // The mocket is already connected here, so it is closed before the fields are cleared to
      // avoid leaving the connection open.
      _mocket.close();
      _oos = null;
      _mocket = null;
      throw new TransportFailure("problem getting output stream");
    }
  }

  
  public void close()
  {
      System.out.println("FlexfeedCommClient: close: This needs to be updated to the lastest mockets code");
    if(_mocket != null)
    {
      try
      {
        _mocket.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // The fields are cleared even if close threw, so the client always ends up in the
      // unconnected state.
      _oos = null;
      _mocket = null;
    }
  }


  /**
   * Synchronized so that two callers cannot interleave their bytes on the single shared stream.
   */
  public synchronized void SendObject(Serializable l_obj) throws TransportFailure
  {
    if(_oos != null)
    {
      try
      {
        _oos.writeObject(l_obj);
        _oos.flush();
        // reset clears the stream's table of written objects, so an object sent again is written
        // in full rather than as a back-reference, and the stream stops holding earlier objects.
        _oos.reset();
      }
      catch (IOException ioe)
      {
        // Only the message is kept; the cause of the IOException is not attached.
        throw new TransportFailure("problem writing object");
      }
    } else
    {
      throw new TransportFailure("output stream is null");
    }
  }


  /**
   * Returns true only when the time since the last receipt acknowledgement is strictly greater
   * than MOCKET_TIMEOUT, e.g. 12000 gives true and 10000 gives false.
   */
  public boolean peerUnreachableWarning(long millisecondsSinceLastReceiptAckReceived) {
    if (millisecondsSinceLastReceiptAckReceived > MOCKET_TIMEOUT) {
      System.out.println("mocket timed out, disconnecting");
      return true;
    }
    return false;
  }

    public boolean peerReachable(long millisecondsSinceLastReceiptAckSent) {
    // Returns true whatever the elapsed time.
    return true;
  }


  private void printDebugString(String l_s_debugString, int l_i_debugLevel)
  {
    _logger.logMessage(l_s_debugString, l_i_debugLevel);
  }




  //-------------
  // for testing
  //-------------
  public static void main(String l_s_args[])
  {
    if(l_s_args.length < 2)
    {
      System.out.println("Usage: CommClient host port");
      return;
    }

    FlexfeedCommClient l_cc = new FlexfeedCommClient();
    try
    {
      // If init fails, the error is only printed and main carries on, so each SendObject then
      // throws "output stream is null" and that is printed too.
      l_cc.init(l_s_args[0], Integer.parseInt(l_s_args[1]));
    } catch(Exception e)
    {
      e.printStackTrace();
    }

    System.out.println("sending hello...");
    try
    {
      l_cc.SendObject("Hello 1");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    try
    {
      // Waits between the two sends; the later one-second sleep comes before close.
      Thread.sleep(3000);
    }
    catch(InterruptedException ie)
    {
      ie.printStackTrace();
    }

    System.out.println("sending goodbye");
    try
    {
      l_cc.SendObject("Goodbye 2");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    try
    {
      Thread.sleep(1000);
    }
    catch(InterruptedException ie)
    {
      ie.printStackTrace();
    }    
    l_cc.close();
  }

}
