/*
 * Agent that passes each received transport message to printTransportMessage and then, if one is
 * set, to a single MessageListener; without a listener the message goes no further. Two forwarders
 * count as equal when their hash codes match, which for named forwarders comes from the inherited
 * _name string.
 */
package kaos.core.service.util;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import kaos.core.service.boot.KAoSAgent;

  public class KAoSAgentMsgForwarder extends KAoSAgent{

    private MessageListener _messageRecipient;

     public KAoSAgentMsgForwarder(){
         super();
     }

     public KAoSAgentMsgForwarder(MessageListener listener){
         _messageRecipient = listener;
     }

     public void receiveMessage(TransportMessage tmsg) {
          printTransportMessage(tmsg);
         if(_messageRecipient!= null){
              _messageRecipient.receiveMessage(tmsg);
         }
     }

    public boolean equals(Object obj){
       if(obj == this){
          return true;
       }
       if(obj instanceof KAoSAgentMsgForwarder){
          if(hashCode() == ((KAoSAgentMsgForwarder)obj).hashCode() ){
               return true;
          }
          else{
               return false;
          }
       }
       else{
           return false;
       }
    }

    public int hashCode(){
       if(_name == null){
         return super.hashCode();
       }
       else{
          return _name.hashCode();
       }
    }
   /**
    * Sets or replaces the listener after construction, which the no-arg constructor needs before
    * any forwarding can happen.
    */
   public void setMessageRecipient(MessageListener listener){
         _messageRecipient = listener;
   }

} // KAoSAgentMsgForwarder
