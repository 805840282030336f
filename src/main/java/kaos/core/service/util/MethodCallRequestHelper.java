package kaos.core.service.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.metrics.MetricManager;

/**
 * MethodCallRequestHelper transform MethodCallMsg into results that are
 * put into MethodCallResultMsgs.
 */
public class MethodCallRequestHelper {
    private Object _methodContainer;
    
    private static MetricManager _metricManager =
    	MetricManager.getInstance();

    /**
     * The methodContainer is the object which provides the service methods.
     * 
     * @param methodContainer object providing methods
     */
    public MethodCallRequestHelper(Object methodContainer) {
        _methodContainer = methodContainer;
    }

    /**
     * Get the object containing service behaviors.
     * 
     * @return Object the methodContainer
     */
    public Object getMethodContainer(){
        return _methodContainer;
    }

    /**
     * Carry out the specified method and return a MethodCallResultMsg sending
     * the result back to the original caller.
     * 
     * @param msg the MethodCallMsg specifying the method to run.
     * @return MethodCallResultMsg containing result or exceptions
     */
    public MethodCallResultMsg satisfyRequest(MethodCallRequestMsg msg) {
    	long startTime = System.currentTimeMillis();

    	MethodCallResultMsg result = null;
        String seqId = msg.getSequenceId();
        String methodName = msg.getMethodName();
        try {
            Object ret = invokeMethod(methodName, msg.getArgs());
            result = new MethodCallResultMsg(seqId, ret);
        } catch (Exception ex) {
        	// Failures become the result so a reply can still be sent; a wrapped invocation
        	// failure is unwrapped to the exception the method threw.
        	if (ex instanceof InvocationTargetException) {
            	InvocationTargetException ite = (InvocationTargetException) ex;
            	result = new MethodCallResultMsg(seqId, ite.getTargetException());
        	}
        	else {
        		result = new MethodCallResultMsg(seqId, ex);
        	}
        }
        
        long endTime = System.currentTimeMillis();
        // Key is the runtime class name plus method name, e.g.
        // "kaos.core.service.util.MethodCallRequestHelper.lookup"; failed calls are timed too.
        _metricManager.add(getClass().getName()+'.'+methodName, endTime-startTime);
        return result;
    }

    /**
     * Invoke specified method.
     * 
     * @param methodName name of method to call.
     * @param args vector of parameters in the call or null if none
     * @return value from method call (or null)
     * @exception Exception
     */
    public Object invokeMethod(String methodName, Vector args)
       throws Exception {
        try {
        	// With args, the first public method matching name, arity and boxed argument types is
        	// invoked; getMethods() order is unspecified, so overloads accepting the same
        	// arguments may resolve either way. A null vector calls only the public no-argument
        	// method.
        	if (args != null) {
	            Object[] array = new Object[args.size()];
	            for (int i = 0; i < args.size(); i++) {
	                array[i] = args.elementAt(i);
	            }
	            // using instance method method
	            Method[] methods =
	            	_methodContainer.getClass().getMethods();
	            boolean methodFound = false;
	            for (int i = 0; i < methods.length; i++){
	            	boolean paramsMatch = false;
	                Class[] parameterTypes = null;
	                if (methods[i].getName().equals(methodName)) {
	                    parameterTypes = methods[i].getParameterTypes();
		                if (parameterTypes.length == array.length) {
		                	paramsMatch = true;
		                	for (int j = 0; j < parameterTypes.length; j++) {
		                		// A null argument matches any parameter, including a primitive
		                		// one, where invoke then throws IllegalArgumentException.
		                		if ((array[j] != null) &&
		                			!wrap(parameterTypes[j]).isInstance(array[j])) {
		                			paramsMatch = false;
		                			break;
		                		}
		                	}
		                }
	                } else {
	                	continue;
	                }
	                if (paramsMatch) {
			            methodFound = true;
	                    return 
	                    	methods[i].invoke(_methodContainer,array);
	                }
	            }
	            if (!methodFound)
                    throw new NoSuchMethodException(_methodContainer.getClass().getName() + "." + methodName
	                + ", with arguments: " + args);
	            else
	            	return null;
        	}
        	else
                return 
                	_methodContainer.getClass().getMethod(methodName, (Class[])null)
                	.invoke(_methodContainer,(Object[])null);
        }
        catch(InvocationTargetException itx) {
        	// Rethrows the invoked method's own exception rather than the reflection wrapper.
        	throw (Exception) itx.getTargetException();
        }
    }

    /**
     * Reflection arguments arrive boxed, so e.g. int.class becomes Integer.class for isInstance;
     * reference types are returned unchanged.
     */
    private static Class wrap(Class c) {
        if (c == Integer.TYPE) return Integer.class;
        if (c == Boolean.TYPE) return Boolean.class;
        if (c == Long.TYPE) return Long.class;
        if (c == Double.TYPE) return Double.class;
        if (c == Float.TYPE) return Float.class;
        if (c == Short.TYPE) return Short.class;
        if (c == Byte.TYPE) return Byte.class;
        if (c == Character.TYPE) return Character.class;
        return c;
    }
}
