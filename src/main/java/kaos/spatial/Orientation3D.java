package kaos.spatial;

import java.io.Serializable;

import kaos.core.csi.registration.ModificationTypeImpl;

/**
 * This class is used to desctibe the orientation in space.
 * 
 * @see SpatialObject
 */

public class Orientation3D
    implements Serializable {

    /**
     * Orientations are sent inside remote call arguments, so changing fields without keeping this
     * value breaks deserialization of sent instances.
     */
    private static final long serialVersionUID = -1214249200016429835L;

    /**
     * The UUID of the SpatialObject
     */
    String myId;


    /**
     * The pitch
     */
    private double pitch;

    /**
     * The yaw
     */
    private double yaw;

    /**
     * The roll
     */
    private double roll;
    
    /**
     * The Modification Type
     */
    private String modificationType;


    /**
     * Get the roll.
     * 
     * @return the roll
     */
    public double getRoll() {
        return roll;
    }

    /**
     * Set the roll
     * 
     * @param roll
     *                - the roll
     */
    public void setRoll(double roll) {
        this.roll = roll;
    }

    /**
     * Get the pitch.
     * 
     * @return the pitch
     */
    public double getPitch() {
        return pitch;
    }

    /**
     * Set the pitch.
     * 
     * @param pitch
     *                the pitch
     */
    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    /**
     * Get the yaw about the Z axis
     * 
     * @return the yaw about the Z axis
     */
    public double getYaw() {
        return yaw;
    }

    /**
     * Set the yaw about the Z axis
     * 
     * @param yaw
     *                the yaw abour the Z axis
     */
    public void setYaw(double yaw) {
        this.yaw = yaw;
    }


    /**
     * Get the object id.
     * 
     * @return the object id.
     */
    public String getMyId() {
        return myId;
    }
    

    /**
     * Set the type of modification this Orientation3D has made to the properties of a SpatialObject.    
     * 
     *  @param modificationType Constant describing the type of the modification to the properties of a SpatialObject.
     *                          Valid values are prescribed by the constants defined at kaos.core.csi.registration.ModificationResult
     */
    public void setModificationType (String modificationType){
        // An invalid type is printed on standard output and ignored, so the earlier value,
        // possibly null, remains.
        if (ModificationTypeImpl.isUpdateTypeValid(modificationType))
            this.modificationType = modificationType;
        else
            System.out.println("\n  *** Modification type: " + modificationType + " is INVALID! Please consult kaos.core.csi.registration.ModificationResult for valid mod types.");
    }

    
    /**
     * Get the type of modification this Orientation3D has made to the properties of a SpatialObject.
     * @return Return string indicating the ontology type of the modification
     */
    public String getModificationType () {
        return modificationType;
    }
    
    
    /**
     * Produce a string describing this object (in part) in English
     */
    public String toString() {
        StringBuffer _sb = new StringBuffer();

        _sb.append("ID: " + myId + "\n");
        _sb.append("roll: " + roll + "\n");
        _sb.append("pitch: " + pitch + "\n");
        _sb.append("yaw: " + yaw + "\n");

        return _sb.toString();
    }

    /**
     * Constructor.
     * 
     *  @param myId The UUID associated with this Orientation3D's SpatialObject
     *  @param roll The roll.
     *  @param pitch The pitch.
     *  @param yaw The yaw about the Z axis.
     */
    public Orientation3D(String myId, double roll, double pitch, double yaw) {
        // The argument order is roll, pitch, yaw, which differs from the field order, so
        // positional calls must follow this signature.
        this.myId = myId;
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
    }
    
    /**
     * All angles start at 0.0 with a null id; LocalSpatialDB sends such an instance to stand in
     * for a null orientation.
     */
    public Orientation3D() {
    	
    }


}
