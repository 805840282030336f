package kaos.core.service.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;

/**
 * MethodCallProxyHelper sends MethodCallRequestMsgs through a MsgSender
 * and matches incoming MethodCallResultMsgs to the waiting callers by
 * sequence id.  A proxy class just needs to call sendAndGetResult(msg).
 */
public class MethodCallProxyHelper {

    protected static Logger _logger = Logger.getLogger(MethodCallProxyHelper.class);

    protected MsgSender _msgSender;
    
    protected Map<String,OperationWaiter> _waiters = 
        new Hashtable<String,OperationWaiter>();

    /**
     * @param msgSender helper for sending
     */
    public void init(MsgSender msgSender) {
    	_msgSender = msgSender;
    }

    /**
     * Convenience method for the proxy class to do a send and wait of the msg,
     * then get the result of the method.
     * 
     * Submit the msg.  Wait for reply notification.  Return the result msg
     * 
     * 
     * @param msg Msg to be sent
     * @return MethodCallResultMsg returned
     * @throws DirectoryFailure
     */
    public MethodCallResultMsg sendAndGetResult(MethodCallRequestMsg msg) 
    throws DirectoryFailure {
        String seqId = msg.getSequenceId();
        // Registered before sending so a reply that arrives before waitForReply starts is still
        // recorded. Sequence ids must be unique among outstanding calls; a duplicate replaces the
        // earlier waiter.
        _waiters.put(seqId, new OperationWaiter());

        try {
            _msgSender.sendMessage(msg);
        }
        catch(Exception tf) {
            throw new DirectoryFailure(" Unable to communicate with the Directory Service. Transport Failure", tf);
        }
        
        return waitForReply(seqId, msg.getMethodName());
    }
    
    /**
     * Send a method call request msg without waiting for reply
     * 
     * @param msg Method call request
     * @exception DirectoryFailure transport failure
     */
    public void sendRequestNoWait(MethodCallRequestMsg msg) 
    throws DirectoryFailure {
        // No waiter is registered, so notifyWaiter discards any result for this request.
        try {
        	_msgSender.sendMessage(msg);
        }
        catch(Exception tf) {
            throw new DirectoryFailure("Unable to communicate with the Directory Service", tf);
        }
    }

    /**
     * Receive message
     * 
     * @param msg message
     */
    public void receiveMessage(Msg msg) {
        if (msg instanceof MethodCallResultMsg)
            notifyWaiter((MethodCallResultMsg)msg);
    }

    /**
     * Waits for reply to come in.
     * 
     * @param seqId corresponding request's sequence id
     * @param methodName method name (for error reporting)
     * @return MethodCallResultMsg returned
     * @throws DirectoryFailure
     */
    private MethodCallResultMsg waitForReply(String seqId,String methodName) 
    throws DirectoryFailure {
        OperationWaiter waiter = _waiters.get(seqId);
        // The reply may already have arrived during the send; then no wait is needed.
        MethodCallResultMsg msg = 
            waiter.getResult();
        if (msg != null) {
        	_waiters.remove(seqId);
            return msg;
        }
        try {
            // No timeout: returns only after doNotify or an interrupt.
            waiter.doWait();
        }
        catch(InterruptedException ie) {
        	_waiters.remove(seqId);
            throw new DirectoryFailure(" While waiting for " + methodName + 
            		" reply, thread interruption occurred.  " + methodName + " failed",ie);
        }
        // May be the shared error result from notifyWaitersOfError rather than a reply.
        msg = waiter.getResult();
        _waiters.remove(seqId);
        return msg;
    }

    /**
     * Notify waiter that message has arrived.
     * 
     * @param inMsg incoming MethodCallResultMsg
     */
    private void notifyWaiter(MethodCallResultMsg inMsg) {
        OperationWaiter entry = _waiters.get(inMsg.getSequenceId());
        // Results with no registered waiter (unknown, already collected, or no-wait requests) are
        // discarded.
        if (entry != null)
            entry.doNotify(inMsg);
    }
    
    /**
     * Notify waiting clients that error has occurred.
     * 
     * @param e
     */
    protected void notifyWaitersOfError(Exception e) {
    	// Every waiter gets this same result, built with "error" in the sequence-id position.
    	MethodCallResultMsg msg = 
    		new MethodCallResultMsg("error", e);
    	// Iterates over a copy, so waiters added or removed by other threads do not break the
    	// loop. Entries stay registered; each caller removes its own.
    	Iterator<OperationWaiter> itr = new ArrayList<OperationWaiter>(_waiters.values()).iterator();
    	while (itr.hasNext()) {
    		OperationWaiter waiter = itr.next();
    		waiter.doNotify(msg);
    	}
    }
    
    /**
     * One-shot latch: only the first doNotify result is kept, later ones are ignored.
     */
    public static class OperationWaiter {
        private boolean _operationCompleted;
        private MethodCallResultMsg _result = (MethodCallResultMsg) null;

        public OperationWaiter () {
            _operationCompleted = false;
        }

        public synchronized void doWait() throws InterruptedException {
            try {
                // Loop guards against spurious wakeups.
                while (!_operationCompleted) {
                    wait();
                }
            } catch (InterruptedException e) {
                // An interrupt after completion is swallowed and the result returned; before
                // completion the waiter is closed, so a late reply is ignored.
                if (!_operationCompleted) {
                    _operationCompleted = true; // ensure notified upon premature wakeup
                    throw e;
                }
            }
        }

        public synchronized void doNotify(MethodCallResultMsg result) {
            if (_operationCompleted) {
                return;
            }
            _operationCompleted = true;
            _result = result;
            // Each waiter serves a single calling thread, so notify wakes it.
            notify();
        }
        
        /**
         * Null until doNotify, and stays null if the wait was interrupted first.
         */
        MethodCallResultMsg getResult () {
            return _result;
        }
    }
}
