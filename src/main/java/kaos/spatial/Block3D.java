package kaos.spatial;

import java.io.Serializable;

import kaos.core.csi.registration.ModificationTypeImpl;

/**
 * This class is used to desctibe the occupied space for a 3D Spatial Object.
 * 
 * @see SpatialObject
 */

public class Block3D
    implements Serializable {

    /**
     * Instances are sent inside remote call arguments, so changing fields without keeping this
     * value breaks deserialization on the other side.
     */
    private static final long serialVersionUID = 4447808774888577361L;

    /**
     * The UUID of the SpatialObject
     */
    private String myId;

    /**
     * The pivotal corner point
     */
    private Location3D pivotalCornerLocation;

    /**
     * The opposite corner point
     */
    private Location3D oppositeCornerLocation;

    /**
     * The type of the modification made to this Block
     */
    private String modificationType;

    /**
     * No argument is checked; either corner may be null, and the modification type stays null
     * until set.
     */
    public Block3D(String myId, Location3D pivotalCornerLocation,
                   Location3D oppositeCornerLocation) {
        super();
        this.myId = myId;
        this.pivotalCornerLocation = pivotalCornerLocation;
        this.oppositeCornerLocation = oppositeCornerLocation;
    }
    
    /**
     * Constructor
     */
    public Block3D() {

    }

    
    /**
     * Get the position of a corner opposite the "Main Position" point.
     * 
     * @return the position of a corner opposite the "Main Position" point.
     */
    public Location3D getOppositeCornerLocation() {
        return oppositeCornerLocation;
    }

    /**
     * Set the position of a corner opposite the "Main Position" point.
     * 
     * @param oppositeCornerLocation -
     *            the position of the corner opposite the "Main Position" point.
     */
    public void setOppositeCornerLocation(Location3D oppositeCornerLocation) {
        this.oppositeCornerLocation = oppositeCornerLocation;
    }

    /**
     * Get the "Main Position".
     * 
     * @return Location3D corresponding to ithe "Main Position"
     */
    public Location3D getPivotalCornerLocation() {
        return pivotalCornerLocation;
    }

    /**
     * Set the "Main Position".
     * 
     * @param pivotalCornerLocation -
     *            the position of the "Main Position Point".
     */
    public void setPivotalCornerLocation(Location3D pivotalCornerLocation) {
        this.pivotalCornerLocation = pivotalCornerLocation;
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
     * Set the type of modification this Block will make to the properties of a SpatialObject.    
     * 
     *  @param modificationType Constant describing the type of the modification to the properties of a SpatialObject.
     *                          Valid values are prescribed by the constants defined at kaos.core.csi.registration.ModificationResult
     */
    public void setModificationType (String modificationType){
        // An invalid type is reported on standard output and the call returns normally, so the
        // previous modification type, possibly null, is kept.
        if (ModificationTypeImpl.isUpdateTypeValid(modificationType))
            this.modificationType = modificationType;
        else
            System.out.println("\n  *** Modification type: " + modificationType + " is INVALID! Please consult kaos.core.csi.registration.ModificationResult for valid mod types.");
    }

    
    /**
     * Get the type of modification this Block will make to the properties of a SpatialObject.
     * @return Return string indicating the ontology type of the modification
     */
    public String getModificationType () {
        return modificationType;
    }
    
    
    /**
     * Produce a string describing this object (in part) in English
     */
    public String toString() {
        // Only the id and the two corners are printed; the modification type is left out.
        StringBuffer _sb = new StringBuffer();

        _sb.append("ID: " + myId + "\n");
        _sb.append("pivotalCornerLocation: " + pivotalCornerLocation + "\n");
        _sb.append("oppositeCornerLocation: " + oppositeCornerLocation + "\n");

        return _sb.toString();
    }

}
