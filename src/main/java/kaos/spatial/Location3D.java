package kaos.spatial;

import java.io.Serializable;

import kaos.core.csi.registration.ModificationTypeImpl;

/**
 * Represents a location in space.
 */
public class Location3D
    implements Serializable {
	
	/**
	 * Constants for different types of location
	 */
	public static final String STANDARD = "koas.spatial.location3d.standard";
	/**
	 * These constant values are compared as plain strings, so their spelling must stay as is for
	 * locations already stored or sent.
	 */
	public static final String WGS84 = "koas.spatial.location3d.wgs84";

	/**
	 * Locations are sent inside remote call arguments, so changing fields without keeping this
	 * value breaks deserialization of sent instances.
	 */
	private static final long serialVersionUID = 7923894339979348831L;

	/**
     * The UUID of associated agent/application
     */
    protected String myId;
    
    /**
     * A new location starts with the STANDARD type unless setType changes it.
     */
    protected String _type = STANDARD;

    /**
     * The coordinates used in this Location3D
     */
    protected double xCoordinate;

    protected double yCoordinate;

    protected double zCoordinate;
    
    protected String modificationType;

    /**
     * Get the x coordinate.
     * 
     * @return the x coordinate.
     */
    public double getXCoordinate() {
        return xCoordinate;
    }

    /**
     * Set the x coordinate
     * 
     * @param xCoordinate
     *                the x coordinate
     */
    public void setXCoordinate(double xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    /**
     * Get the y coordinate.
     * 
     * @return the y coordinate.
     */
    public double getYCoordinate() {
        return yCoordinate;
    }

    /**
     * Set the y coordinate
     * 
     * @param yCoordinate
     *                the y coordinate
     */
    public void setYCoordinate(double yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    /**
     * Get the z coordinate.
     * 
     * @return the z coordinate.
     */
    public double getZCoordinate() {
        return this.zCoordinate;
    }

    /**
     * Set the z coordinate.
     * 
     * @param zCoordinate
     *                - the z coordinate.
     * 
     */
    public void setZCoordinate(double zCoordinate) {
        this.zCoordinate = zCoordinate;
    }
    
    
    
    /**
     * Get the coordinate system type
     * 
     * @return the coordinate system type
     */
    public String getType() {
        return _type;
    }
    

    /**
     * Set the coordinate system type
     * 
     * @param type
     *                the coordinate system type
     */
    public void setType(String type) {
        this._type = type;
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
     * Set the type of modification this Location3D will make to the properties of a SpatialObject.    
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
     * Get the type of modification this Location3D will make to the properties of a SpatialObject.
     * @return Return string indicating the ontology type of the modification
     */
    public String getModificationType () {
        return modificationType;
    }

    /**
     * Constructor for a Location3D.                                                                                 
     * 
     *  @param myId The UUID associated with this Location3D's SpatialObject
     *  @param xPos the x coordinate of the location.
     *  @param yPos the y coordinate of the location.
     *  @param zPos The z coordinate of the location.
     */
    public Location3D(String myId, double xPos, double yPos,
                      double zPos) {
        this.myId = myId;
        this.xCoordinate = xPos;
        this.yCoordinate = yPos;
        this.zCoordinate = zPos;
    }


    /**
     * Produce a string describing this object (in part) in English
     */
    public String toString() {
        // The type and modification type are not printed, so two locations with the same
        // coordinates but different systems look the same here.
        StringBuffer _sb = new StringBuffer();

        _sb.append("ID: " + myId + "\n");
        _sb.append("xCoordinate: " + xCoordinate + "\n");
        _sb.append("yCoordinate: " + yCoordinate + "\n");
        _sb.append("zCoordinate: " + zCoordinate + "\n");

        return _sb.toString();
    }

    
    /**
     * Constructor.
     */
    public Location3D() {
            	
    }
    
    /**
     * The coordinates keep their default of 0.0 and the type stays STANDARD until set.
     */
    public Location3D(String myId) {
        this.myId = myId;
    }

}
