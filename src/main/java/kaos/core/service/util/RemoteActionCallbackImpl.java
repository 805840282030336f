package kaos.core.service.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.ontology.request.RemoteActionStatusCallback;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;

/**
 * <p>
 * Title: RemoteActionCallbackImpl
 * </p>
 * <p>
 * Description: This class implements a RemoteActionStatusCallback which sends the callback
 * to the calling KAoSActor.
 * </p>
 */
public class RemoteActionCallbackImpl implements RemoteActionStatusCallback
   {
   public static final String EXCEPTION_INFO = "exception-info";


   /**
    * Echoed back in every callback message so the receiver can match it to the original request.
    */
   private String _requestID;

   private String _senderID; // We could as easily rely on _callback.getSenderName() instead


 private CallbackTransportImpl _callback;

   public RemoteActionCallbackImpl( String requestID,
                                    Locator senderLoc,
                                    String senderName )
     {
      _requestID = requestID;
      // The transport is built here, so _callback is never null for instances made by this
      // constructor.
      _callback = new CallbackTransportImpl( senderLoc, senderName );

  }

   /**
    * Sent to the caller as soon as the actor receives the action request and accepts the
    * responsibility of carrying it out.
    */
   public void onAccepted( Calendar timeStamp, Object comment )
     {

      // check whether comment is Serializable
      if ( comment == null )
           comment =  "Accepted at: " + timeStamp.getTime();
       // A non-Serializable comment is replaced by a timestamp string, because the argument must
       // survive the transport; the original comment is dropped.
       if ( !( comment instanceof java.io.Serializable ) )
           comment =  "Accepted at: " + timeStamp.getTime();

      MethodCallRequestMsg msg = new MethodCallRequestMsg();
      Vector args = new Vector( 4 );
      args.addElement( timeStamp );
      // The cast cannot fail, since the checks above leave either a String or a Serializable
      // object.
      args.addElement( (java.io.Serializable) comment );
      args.addElement( _requestID );
      args.addElement( getSenderName() );
      msg.setMethodNameArgs( "onAccepted", args );
      sendMessageObj( msg );
   }

   /**
    * Sent to the caller as soon as the actor makes the decision not to accept the responsibility
    * for carrying out this requested action.
    *
    * @param reason
    *            String containing the reason for denial.
    */
   public void onRefused( Calendar timeStamp, Object reason )
     {
         java.io.Serializable arg1 = null;
      // check whether reason is Serializable
      if ( reason == null )
           reason =  "REFUSAL REASON UNKNOWN";
      else if ( reason instanceof java.io.Serializable )
           arg1 = (java.io.Serializable) reason;
       else
           reason =  "This is not the specified refusal "
                 + "Reason! The specified reason was "
                 + "not Serializable and could not be passed"
                 + "to the caller.";

      MethodCallRequestMsg msg = new MethodCallRequestMsg();
      Vector args = new Vector( 4 );
      args.addElement( timeStamp );
      // Reaching here, reason is either the original Serializable object or one of the replacement
      // strings, so this cast cannot fail.
      args.addElement( (java.io.Serializable) reason );
      args.addElement( _requestID );
      args.addElement( getSenderName() );
      msg.setMethodNameArgs( "onRefused", args );
      sendMessageObj( msg );
   }

   /**
    * Sent to the caller when the actor starts the actual processing of the requested action.
    */
   public void onStarted( Calendar timeStamp, Object comment )
     {
      // check whether comment is Serializable
      if ( comment == null )
           comment =  "Started at: " + timeStamp.getTime();
       if ( !( comment instanceof java.io.Serializable ) )
           comment =  "Started at: " + timeStamp.getTime();

      MethodCallRequestMsg msg = new MethodCallRequestMsg();
      Vector args = new Vector( 4 );
      args.addElement( timeStamp );
      args.addElement( (java.io.Serializable) comment );
      args.addElement( _requestID );
      args.addElement( getSenderName() );
      msg.setMethodNameArgs( "onStarted", args );
      sendMessageObj( msg );
   }

   /**
    * Sent to the actor initiating the requested action when it has been completed.
    *
    * @param result
    *            Object resulting from the requested action.
    */
   public void onCompleted( Calendar timeStamp, Object result )
     {
      // A null result is still reported as a string, but a non-null result that is not
      // Serializable sends no message at all, so the caller never hears of completion.
      if ( result == null )
           result =  "Result is null!";
       if ( !( result instanceof java.io.Serializable ) )
         {
            // Do nothing
           return;
         }

      MethodCallRequestMsg msg = new MethodCallRequestMsg();
      Vector args = new Vector( 4 );
      args.addElement( timeStamp );
      args.addElement( (java.io.Serializable) result );
      args.addElement( _requestID );
      args.addElement( getSenderName() );
      msg.setMethodNameArgs( "onCompleted", args );
      sendMessageObj( msg );
   }

   /**
    * Sent to the actor initiating the requested action when it has been aborted for some reason
    * (e.g., preempted, or time elapsed).
    *
    * @param reason
    *            String containing the reason for the abort.
    */
   public void onAborted( Calendar timeStamp, Object reason )
     {
          java.io.Serializable arg1 = null;

      // check whether reason is Serializable
       if ( reason == null )
           reason =  "ABORTED REASON UNKNOWN";
       else if ( reason instanceof java.io.Serializable )
           arg1 = (java.io.Serializable) reason;
       else
           reason =  "This is not the specified reason "
                 + "for aborting request! The specified reason was "
                 + "not Serializable and could not be passed"
                 + "to the caller.";

      MethodCallRequestMsg msg = new MethodCallRequestMsg();
      Vector args = new Vector( 4 );
      args.addElement( timeStamp );
      // As in onRefused, an unserializable reason is replaced by an explanatory string instead of
      // being sent.
      args.addElement( (java.io.Serializable) reason );
      args.addElement( _requestID );
      args.addElement( getSenderName() );
      msg.setMethodNameArgs( "onAborted", args );
      sendMessageObj( msg );
   }

   /**
    * Does nothing.
    */
   public void reset()
   {}

   /**
    * Returns a boolean indicating whether the given Object is equal to this one, by comparing
    * the transport callbacks.
    */
   public boolean equals( Object obj )
     {
      if ( obj == this ) return true;

      if ( !(obj instanceof RemoteActionStatusCallback) ) return false;

      RemoteActionStatusCallback rasc = (RemoteActionStatusCallback) obj;

      // Two callbacks are equal when they share a transport, whatever their request IDs.
      return _callback.equals( rasc.getTransportCallback() );

   }


   public void setTransportInfo( MessageTransportService messageTransport,
                                 Locator senderLoc,
                                 String senderName )
     {
      _callback.setTransportInfo( messageTransport, senderLoc, senderName );
   }

   public CallbackTransportInfo getTransportCallback()
     {
      return _callback;
   }

   /**
    * This is named hashCde, so it does not override Object.hashCode and hashing still uses object
    * identity.
    */
   public int hashCde()
     {
      if ( _callback == null ) return 252645135;
      return _callback.hashCode();
   }

   /**
    * Transport and location failures are only logged; the callback methods therefore never report
    * delivery failure to their callers.
    */
   private void sendMessageObj( Msg msg )
     {
      try
        {
         _callback.sendMsg( msg );

        }
      catch ( TransportFailure tf )
        {
         logMessage( "", tf );
        }
      catch ( NotLocatableException nle )
        {
         logMessage( "", nle );
        }

   }

   public void setSenderID( String senderID )
     {
       _senderID = senderID;
   }

   protected void logMessage( String errMsg )
    {

    System.out.println( errMsg);


  }

  protected void logMessage( String errMsg, Exception ex )
    {

    System.out.println( errMsg);
    ex.printStackTrace();

   }

  /**
   * The sender name is resolved in order: an explicitly set ID first, then the transport's sender
   * name, then "UNKNOWN".
   */
  private String getSenderName()
  {
      //prefer whatever was already there
      if (_senderID != null)
          return _senderID;
      //then check agent name from callback
      if (_callback.getSenderName() != null)
         return _callback.getSenderName();
      //then default
      return "UNKNOWN";
  }
}
