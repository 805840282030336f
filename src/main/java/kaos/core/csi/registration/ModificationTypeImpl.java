/*
 * Serializable holder for one modification outcome, starting as unsuccessful with error code 0 and
 * with null type and description until set. A static list holds the eleven kind strings so that
 * callers can check a string with isUpdateTypeValid before using it.
 */
package kaos.core.csi.registration;

import java.util.ArrayList;
import java.util.List;

public class ModificationTypeImpl implements ModificationType {

    private static final long serialVersionUID = 6112619058828806738L;
    private String __type;
    private boolean __success = false;
    private String __failureDescription;
    private int __errorCode = 0;
    /**
     * Shared by all instances and filled once by the static block below; it holds every constant
     * declared in ModificationType.
     */
    private static List<String> __otypes = new ArrayList<String>();

    // initialize list of modification types
    static {
        __otypes.add(ADD);
        __otypes.add(ADD_ELEMENT_TO_LIST);
        __otypes.add(ADD_ELEMENTS_TO_LIST);
        __otypes.add(REPLACE);
        __otypes.add(DELETE);
        __otypes.add(DELETE_ELEMENT_FROM_LIST);
        __otypes.add(DELETE_ELEMENTS_FROM_LIST);
        __otypes.add(ADD_ELEMENT_TO_TABLE);
        __otypes.add(ADD_ELEMENTS_TO_TABLE);
        __otypes.add(DELETE_ELEMENT_FROM_TABLE);
        __otypes.add(DELETE_ELEMENTS_FROM_TABLE);
    }

    /**
     * Plain list membership: "10" is valid, while "11", "add" and null are not.
     */
    public static boolean isUpdateTypeValid(String updateType){
        return __otypes.contains(updateType);
    }

    public ModificationTypeImpl(){
        this(null);
    }

    /**
     * Stores the kind as given without checking it against the list; a null kind leaves the type
     * null.
     */
    public ModificationTypeImpl(String modType){
        if(modType != null){
            setModificationType(modType);
        }
    }

    public String getModificationType(){
        return __type;
    }

    public void setModificationType(String type){
        this.__type = type;
    }

    public void setSuccess(boolean success){
        this.__success = success;
    }

    public boolean isSuccess(){
        return this.__success;
    }

    public String getModificationFailureDescription(){
        return this.__failureDescription;
    }

    public void setModificationFailureDescription(String failureDesc){
        this.__failureDescription = failureDesc;
    }

    public int getModificationFailureCode(){
        return this.__errorCode;
    }

    public void setModificationFailureCode(int errorCode){
        this.__errorCode = errorCode;
    }

    /**
     * Lists all four fields one per line, printing null for unset ones.
     */
    @Override
    public String toString(){
        StringBuffer buf = new StringBuffer();

        buf.append("Modification type: " + this.__type + "\n");
        buf.append("Modification success: " + this.__success + "\n");
        buf.append("Failure description: " + this.__failureDescription + "\n");
        buf.append("Error code: " + this.__errorCode + "\n");

        return buf.toString();
    }
}
