/*
 * Holds where a callback goes: a receiver locator and name fixed at construction, plus sender-side
 * transport details supplied later through setTransportInfo. sendMsg wraps a Msg as an "inform"
 * transport message from that sender to that receiver and passes it to the stored transport
 * service, so setTransportInfo must run first. Equality and hashing use only the receiver locator
 * and receiver name, so two instances that differ only in sender count as equal.
 */
package kaos.core.service.util;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

import ri.acr.AcrAgentName;

public class CallbackTransportInfoImpl
    implements CallbackTransportInfo{
  private Locator _receiverLocator;
  private Locator _senderLocator;
  private MessageTransportService _msgTransportService;
  private AcrAgentName _receiverName;
  private AcrAgentName _senderName;


  public CallbackTransportInfoImpl(Locator receiverLocator, String receiverName) {
    _receiverLocator = receiverLocator;
    _receiverName = new AcrAgentName(receiverName);
  }

  /**
   * Must be called before sendMsg or getSenderName, since both read the sender fields set here.
   */
  public void setTransportInfo(MessageTransportService msgTransportService, Locator senderLocator, String senderName){
    _senderLocator = senderLocator;
    _msgTransportService = msgTransportService;
    _senderName = new AcrAgentName(senderName);
  }

  public boolean equals(Object o){
     if (o == this){
       return true;
     } else if (!(o instanceof CallbackTransportInfoImpl)){
       return false;
     }

     CallbackTransportInfoImpl callback = (CallbackTransportInfoImpl)o;
     System.out.println("_receiverLocator: " + _receiverLocator);
     System.out.println("_receiverName.getName() : " + _receiverName.getName());
     System.out.println("callback.getReceiverLocator(): " + callback.getReceiverLocator());
     System.out.println("callback.getReceiverName(): " + callback.getReceiverName());
     // Compares only receiver fields, matching hashCode, so equal instances always share a hash.
     return callback.getReceiverLocator().equals(_receiverLocator) &&
         callback.getReceiverName().equals(_receiverName.getName());
  }

  public int hashCode(){
    int h = (_receiverLocator == null) ? 0 : _receiverLocator.hashCode();
    String name = _receiverName.getName();
    // A null locator or null name counts as 0; for example, h = 7 and a name hash of 3 give 31 * 7
    // + 3 = 220.
    return 31 * h + ((name == null) ? 0 : name.hashCode());
  }

  public Locator getReceiverLocator(){
    return _receiverLocator;
  }

  public String getReceiverName(){
    return _receiverName.getName();
  }

  public Locator getSenderLocator(){
    return _senderLocator;
  }

  public String getSenderName(){
    return _senderName.getName();
  }

  public void sendMsg(Msg aMsg) throws TransportFailure, NotLocatableException{
    TransportMessage transMsg = MsgUtils.wrapObject(_senderLocator, _receiverLocator,
      _senderName, _receiverName, "inform", aMsg);

     try {
       _msgTransportService.sendMessage(transMsg);
     }
     catch (TransportFailure e) {
       e.printStackTrace();
       throw e;
     }
     catch (NotLocatableException e) {
       e.printStackTrace();
       throw e;
     }
  }
}
