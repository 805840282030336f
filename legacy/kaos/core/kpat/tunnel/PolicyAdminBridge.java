/*
 * Forwards each policy administration call to a remote peer as a message and returns the peer's
 * answer. Each public method builds a MethodCallRequestMsg from a freshly generated unique id, the
 * method name and, where there is an argument, a one-element parameter Vector. It then hands the
 * request to satisfyRequest, which sends it through the sender and takes the reply from the
 * receiver. Both transport objects are fixed at construction and shared by every call.
 */
package kaos.core.kpat.tunnel;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;

import kaos.core.message.KAoSAcrNode;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.UniqueIdentifier;

import ri.message.Envelope;
import ri.message.Payload;
import ri.message.TransportMessage;

/**
 * This class is the bridge-side implementation of PolicyAdmin
 */
public class PolicyAdminBridge implements iKAoSPolicyAdminTunnel {
   /**
    * Set only by the constructor; satisfyRequest uses it to send the request and to address it to
    * the remote locator.
    */
   private MessageSender _messageSender;
   /**
    * Set only by the constructor; supplies the sender locator and yields the reply message.
    */
   private MessageReceiver _messageReceiver;
   private KAoSDirectoryService _directory;

   public Map getDomainStructure() throws Exception {
      MethodCallRequestMsg request = 
         new MethodCallRequestMsg(UniqueIdentifier.GenerateUID(), 
                                   "getDomainStructure", null);
      // The remote result is cast to Map, so a result of another type ends in a ClassCastException
      // here.
      return (Map) satisfyRequest(request);
   }

   public Map getPoliciesByEntity() throws Exception {
      MethodCallRequestMsg request = 
         new MethodCallRequestMsg(UniqueIdentifier.GenerateUID(), 
                                   "getPoliciesByEntity", null);
      return (Map) satisfyRequest(request);
   }

   public void addPolicies(List policies) throws Exception {
      // The whole list travels as one parameter, not one parameter per policy.
      Vector params = new Vector(1);
      params.addElement(policies);
      MethodCallRequestMsg request = 
         new MethodCallRequestMsg(UniqueIdentifier.GenerateUID(), 
                                   "addPolicies", params);
      satisfyRequest(request);
   }

   public void changePolicies(List policies) throws Exception {
      Vector params = new Vector(1);
      params.addElement(policies);
      MethodCallRequestMsg request = 
         new MethodCallRequestMsg(UniqueIdentifier.GenerateUID(), 
                                   "changePolicies", params);
      satisfyRequest(request);
   }

   public void removePolicies(List policies) throws Exception {
      Vector params = new Vector(1);
      params.addElement(policies);
      MethodCallRequestMsg request = 
         new MethodCallRequestMsg(UniqueIdentifier.GenerateUID(), 
                                   "removePolicies", params);
      satisfyRequest(request);
   }
   
   /**
    * No request is built or sent, so the remote side never learns this address.
    */
   public void setKPATBindAddress(String url) throws Exception {
      // Does nothing, but must implement to fulfill the
      // iKAoSPolicyAdminTunnel interface.
   }

   public Vector getConditionalPolicies() throws Exception {
      MethodCallRequestMsg request = 
         new MethodCallRequestMsg(UniqueIdentifier.GenerateUID(), 
                                   "getConditionalPolicies", null);
      return (Vector) satisfyRequest(request);
   }
   
   public void setConditionalPolicies(Vector policies) throws Exception {
      Vector params = new Vector(1);
      params.addElement(policies);
      MethodCallRequestMsg request = 
         new MethodCallRequestMsg(UniqueIdentifier.GenerateUID(), 
                                   "setConditionalPolicies", params);
      satisfyRequest(request);
   }

   private Object satisfyRequest(MethodCallRequestMsg request) throws Exception {
      Envelope envelope = new Envelope();
      // The local receiver's locator is the sender address, so the reply can find its way back to
      // this receiver.
      envelope.setSender(_messageReceiver.getLocalLocator());
      // Outgoing message to remote
      envelope.setReceiver(_messageSender.getRemoteLocator());
      Payload payload = new Payload(new KAoSAcrNode(request));
      TransportMessage msg = new TransportMessage(envelope, payload);
      _messageSender.sendMessage(msg);
      // Takes the next message from the receiver as the reply, unwrapping the KAoSAcrNode stored
      // under the "javax.agent.payload" key.
      Msg replyMsg = 
         ((KAoSAcrNode) ((JasBean) _messageReceiver.getMessage().getPayload()).
            get("javax.agent.payload")).getMsg();
      if (replyMsg instanceof MethodCallResultMsg) {
         MethodCallResultMsg resultMsg = (MethodCallResultMsg) replyMsg;
         // The sequence ids must match. A reply meant for another request fails this call rather
         // than being returned as its result.
         if (request.getSequenceId().equals(resultMsg.getSequenceId())) {
            Exception e = resultMsg.getException();
            if (e != null) {
               // An exception raised remotely is rethrown to the caller unchanged.
               throw e;
            } else {
               return resultMsg.getResult();
            }
         } else {
            throw new Exception("resultMsg sequenceId mismatch");
         }
      } else {
         throw new Exception("replyMsg is not a MethodCallResultMsg");
      }
   }

   public PolicyAdminBridge(MessageSender sender, MessageReceiver reciever) {
      _messageSender = sender;
      _messageReceiver = reciever;
   }

}
