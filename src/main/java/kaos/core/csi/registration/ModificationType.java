/*
 * Describes the result of a directory change: which kind of change it was, whether it succeeded,
 * and a failure description and integer code. Being Serializable, it can be sent along with a
 * Property.
 */
package kaos.core.csi.registration;

import java.io.Serializable;

public interface ModificationType extends Serializable {

    /**
     * Kinds are decimal strings from "0" to "10", not ints, so they are compared as strings; they
     * cover whole values, list elements and table elements.
     */
    public final static String ADD = "0";
    public final static String ADD_ELEMENT_TO_LIST = "1";
    public final static String ADD_ELEMENTS_TO_LIST = "2";
    public final static String REPLACE = "3";
    public final static String DELETE = "4";
    public final static String DELETE_ELEMENT_FROM_LIST = "5";
    public final static String DELETE_ELEMENTS_FROM_LIST = "6";

    public final static String ADD_ELEMENT_TO_TABLE = "7";
    public final static String ADD_ELEMENTS_TO_TABLE = "8";
    public final static String DELETE_ELEMENT_FROM_TABLE = "9";
    public final static String DELETE_ELEMENTS_FROM_TABLE = "10";

    public String getModificationType();
    public void setModificationType(String modType);
    public void setSuccess(boolean val);
    public boolean isSuccess();
    public String getModificationFailureDescription();
    public void setModificationFailureDescription(String failureDesc);
    public int getModificationFailureCode();
    public void setModificationFailureCode(int errorCode);
}
