/*
 * Listens on a server mocket, accepts clients on a daemon thread and gives each a ClientHandler on
 * its own daemon thread, which reads serialized objects, allowing only byte arrays and strings.
 * Every object read is buffered in its handler, and a byte array is also passed at once to the
 * MessageAccept, if one was given. Callers poll getNextObjects or getNextObject, which drain the
 * handlers' buffers and drop handlers that have disconnected. _clientHandlers is shared by the
 * accept thread, the polling caller and close; close stops the accept loop by nulling
 * _serverMocket and tells every handler to stop.
 */
package kaos.core.service.transport.flexfeed;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.agent.service.transport.TransportFailure;

import kaos.core.service.transport.MessageAccept;
import kaos.core.service.transport.tcp.CommServer;
import kaos.core.util.Logger;

import us.ihmc.mockets.MocketStatusListener;
import us.ihmc.mockets.StreamMocket;
import us.ihmc.mockets.StreamServerMocket;

/**
 *  Server side of the Flexfeed transport.
 */
public class FlexfeedCommServer implements CommServer
{
  protected StreamServerMocket _serverMocket = null;
  protected int _port;
  protected String _host;
  /**
   * Holds ClientHandler objects; the accept thread adds to it, getNextObjects removes disconnected
   * ones and close clears it, each call locking the Vector on its own.
   */
  protected Vector _clientHandlers = new Vector();
  /**
   * Objects already drained from the handlers but not yet returned one by one by getNextObject.
   */
  protected Vector _vObjects = new Vector();
  /**
   * Stays null with the no-argument constructor, and then received objects can only be had by
   * polling.
   */
  protected MessageAccept _messageReceiver = null;

  private Logger _logger = Logger.getLogger(this);


  public FlexfeedCommServer(MessageAccept l_ma)
  {
    printDebugString(".CommServer: creating a new comm server. ", 5);
    _messageReceiver = l_ma;
  }
  
  /**
   *  creates a new CommServer.
   */
  public FlexfeedCommServer()
  {
    printDebugString(".CommServer: creating a new comm server. ", 5);
  }


  public void init() throws TransportFailure
  {
    printDebugString(".init: initializing comm server on any available port. ", 5);
    try {
      // Port 0 lets the system pick a free port; the port actually bound is read back in
      // init(int).
      init(0);
    }
    catch (TransportFailure t) {
      throw t;
    }
  }


  public void init(int port) throws TransportFailure
  {
    printDebugString(".init: initializing comm server on port = " + port, 5);
    try {
      _serverMocket = new StreamServerMocket(port);
    } catch (IOException e) {
      printDebugString(".init: Error Creating Server Socket on port: " + port, 2);
      e.printStackTrace();
      _serverMocket = null;
      // _port is -1 whenever no server mocket is open.
      _port = -1;
      throw new TransportFailure("Error Creating Server Socket on port: " + port);
    }

    // After success _port is the real bound port, which differs from the argument when 0 was
    // passed.
    _port = _serverMocket.getLocalPort();

    // The accept thread starts before _host is resolved, and as a daemon it does not keep the JVM
    // running.
    Thread l_t = new Thread(new ServerThread());
    l_t.setDaemon(true);
    l_t.start();

    _host = null;
    try
    {
      // If the local host cannot be resolved, _host stays null but the server keeps listening.
      _host = InetAddress.getLocalHost().getHostAddress();
    } catch(UnknownHostException uhe)
    {
      uhe.printStackTrace();
      _host = null;
    }

    printDebugString(".init: comm server started listening on:\n\thost = " + _host + "\n\tport = " + _port, 5);
  }


  public void close()
  {
    try
    {
      // The empty catch also covers close being called when init never set _serverMocket.
      _serverMocket.close();
    }
    catch (Exception e) { }
    // Nulling the field ends the accept loop once its current accept returns or throws.
    _serverMocket = null;
    _port = -1;
    _host = null;

    Enumeration l_e = _clientHandlers.elements();
    ClientHandler l_ch = null;
    while(l_e.hasMoreElements())
    {
      l_ch = (ClientHandler)l_e.nextElement();
      // stop only sets a flag; a handler blocked in readObject leaves its loop after that read
      // returns or fails.
      l_ch.stop();
    }
    _clientHandlers.removeAllElements();
  }


  public String getHost()
  {
    return _host;
  }


  public int getPort()
  {
    return _port;
  }


  /**
   * Drains every handler into _vObjects, then takes out the oldest entry, or returns null if none;
   * the rest wait for later calls. With two handlers holding 2 and 1 objects, the first call
   * returns the first of 3 and leaves 2.
   */
  public Object getNextObject()
  {
    Vector l_v = getNextObjects();
    _vObjects.addAll(l_v);

    Object l_o = null;
    try
    {
      l_o = _vObjects.firstElement();
      _vObjects.remove(l_o);
    } catch(NoSuchElementException nsee)
    {
    }
    return l_o;
  }


  public Vector getNextObjects()
  {
    Vector l_v = new Vector();
    Enumeration l_e = _clientHandlers.elements();

    ClientHandler l_ch = null;
    Vector l_vObj = null;
    while(l_e.hasMoreElements())
    {
      l_ch = (ClientHandler)l_e.nextElement();
      // Objects are drained before the connection check, so what a disconnected handler received
      // is still returned in this pass.
      l_vObj = l_ch.getNewObjects();

      if(!l_ch.isConnected())
      {
        printDebugString(".getnextObjects: removing client on port " + _port, 5);
        _clientHandlers.remove(l_ch);
      }
      l_v.addAll(l_vObj);
    }
    return l_v;
  }


  private void printDebugString(String l_s_debugString, int l_i_debugLevel)
  {
    _logger.logMessage(l_s_debugString, l_i_debugLevel);
  }

  public class ServerThread implements Runnable
  {
    public void run()
    {
      // Each accept blocks until a client arrives; the loop stops only after close has set
      // _serverMocket to null.
      while(_serverMocket != null)
      {
        try
        {
          printDebugString(".ServerThread_"+_port+": Waiting for next client", 5);
          StreamMocket l_clientMocket = _serverMocket.accept();
          printDebugString(".ServerThread_"+_port+": Got a connection handling on Port: " + _port, 5);

          ClientHandler l_ch = new ClientHandler(l_clientMocket);
          // The handler is listed before start, so if start throws it stays listed, marked
          // disconnected, until getNextObjects removes it.
          _clientHandlers.add(l_ch);

          try
          {
            l_ch.start();
          } catch(TransportFailure tf)
          {
            _logger.logMessage(".ServerThread_"+_port+": problem starting client handler.", tf, 3);
          }
  	    }
  	    catch (SocketException se)
        {
          // Only a SocketException whose message is exactly "socket closed" passes silently; any
          // other, like any other IOException, is printed and the loop accepts again.
          if (!se.getMessage().equals("socket closed")) {se.printStackTrace();}
        } catch(IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
      printDebugString(".ServerThread: ServerAccept Thread has Stopped.", 5);
    }
  }


  /**
   *  class for handling messages from the client.
   */
  public class ClientHandler implements Runnable, MocketStatusListener
  {
    protected StreamMocket _clientMocket = null;
    protected ObjectInputStream _ois = null;
    /**
     * Filled by the handler's thread and drained by the polling thread; Vector.add locks the
     * Vector itself, the same monitor getNewObjects holds while it drains.
     */
    protected Vector _newObjects = new Vector();
    protected boolean _disconnected = false;
    protected int _clientPort = -1;
    protected String _clientHost = null;

    public ClientHandler(StreamMocket l_socket)
    {
      _clientMocket = l_socket;
    }

    public void start() throws TransportFailure
    {
      if(_clientMocket != null)
      {
        // One daemon thread per client, so open connections do not keep the JVM running.
        Thread l_t = new Thread(this);
        l_t.setDaemon(true);
        l_t.start();
      }
      else
      {
        // Marked disconnected so the next getNextObjects drops this handler.
        _disconnected = true;
        throw new TransportFailure("client socket is null");
      }
      return;
    }


    public void stop()
    {
      _disconnected = true;
    }


    public void run()
    {
      try
      {
        // The constructor blocks until the client's stream header arrives. resolveClass accepts
        // only the class names of byte[] and String and throws InvalidClassException, an
        // IOException, for any other class, which ends the read loop.
        _ois = new ObjectInputStream(_clientMocket.getInputStream())
        {
          protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
          {
            String l_name = desc.getName();
            if (!l_name.equals(byte[].class.getName()) && !l_name.equals(String.class.getName()))
            {
              throw new InvalidClassException(l_name, "unexpected class in message stream");
            }
            return super.resolveClass(desc);
          }
        };
      } catch(IOException ioe)
      {
        ioe.printStackTrace();
        _ois = null;
        _disconnected = true;
        // On a header failure the mocket is closed and run returns without entering the read loop.
        _clientMocket.close();
        _clientMocket = null;
        return;
      }

      while(!_disconnected)
      {
	Object l_o = null;
	try
	  {
	    //****************** BLOCKING CALL! ***********************
	    l_o = _ois.readObject();
	    // *********************************************************
	    printDebugString(".ClientHandler: received object " + l_o, 5);
	    // Every object is buffered for polling, so a byte array reaches both the receiver and the
	    // pollers, while strings reach only the pollers.
	    _newObjects.add(l_o);
	    // hand the message to the message receiver, if any
	    
	    if (_messageReceiver != null && l_o instanceof byte[])
	      _messageReceiver.acceptMessage((byte []) l_o);
	    
	  } catch(IOException ioe) {
	    // Any IOException, including a rejected class or the end of the stream, ends the loop, and
	    // the mocket is closed after it.
	    _disconnected = true;
	  } catch(ClassNotFoundException cnfe) {
	    _disconnected = true;
	  }
      }
      _clientMocket.close();
      _ois = null;
      _clientMocket = null;
    }


    public Vector getNewObjects()
    {
      // get new objects and remove them from the _newObject list
      Vector l_tvRet = new Vector();
      Object l_tobj = null;
      // Copy and clear happen under one lock, so each object is returned once, and an object added
      // during the drain waits for the next call.
      synchronized(_newObjects)
      {
        Enumeration l_e = _newObjects.elements();
        while(l_e.hasMoreElements())
        {
          l_tobj = l_e.nextElement();
          l_tvRet.add(l_tobj);
        }
        _newObjects.removeAllElements();
      }
      return l_tvRet;
    }


    public boolean isConnected()
    {
      return !_disconnected;
    }

    /**
     * Same rule as the client's: true only when the gap is strictly greater than
     * FlexfeedCommClient.MOCKET_TIMEOUT milliseconds.
     */
    public boolean peerUnreachableWarning(long millisecondsSinceLastReceiptAckReceived) {
      if (millisecondsSinceLastReceiptAckReceived > FlexfeedCommClient.MOCKET_TIMEOUT) {
        System.out.println("mocket timed out, disconnecting");
        return true;
      }
      return false;
    }

    public boolean peerReachable(long millisecondsSinceLastReceiptAckSent) {
      return true;
    }

  }


//-------------
// for testing
//-------------
  public static void main(String l_s_args[])
  {
    // Uses the constructor without a receiver, so objects are seen only by polling; with no
    // argument the port is 0 and the system picks one.
    FlexfeedCommServer l_cs = new FlexfeedCommServer();
    int l_port = 0;
    if (l_s_args.length > 0)
      l_port = Integer.parseInt(l_s_args[0]);

    try
    {
      l_cs.init(l_port);
    } catch(Exception e)
    {
      e.printStackTrace();
      System.exit(0);
    }

    // Prints the requested port, not getPort, so it shows 0 when no argument was given.
    System.out.println("comm server listening on " + l_port);

    Object l_ol = null;
    Object l_or = null;
    boolean l_bQuit = false;
    Vector l_vo;
    Enumeration l_e;
    String l_s = null;
    while(!l_bQuit)
      {
        l_vo = l_cs.getNextObjects();
        l_e = l_vo.elements();
        while(l_e.hasMoreElements())
          {
	    // Each polled object is cast to String.
	    l_s = (String) l_e.nextElement();
	    System.out.println(" -- " + l_s);
	    
	    // Quits once a client sends "Goodbye 2", the last string FlexfeedCommClient's main sends.
	    if(l_s.equals("Goodbye 2"))
	      {
                l_bQuit = true;
	      }
          }

        try
	  {
            // Polls every 10 ms.
            Thread.sleep(10);
	  } catch(InterruptedException ie)
	    {
	    }
      }
  }
}
