/*
 * Holds one spatial object's id, ontology types, location, orientation, occupied block and
 * bounding-point list as a serializable bean. The id is fixed at construction and every other
 * field has a setter. The five-argument constructor derives four corner points from the block. The
 * six-argument one stores the given list as is.
 */
package kaos.spatial;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Spatial entity represented in the spatial database
 */
public class SpatialObject implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -5300539555329730358L;

    private String myId;
    private Set<String> myOntologyTypes;
    private Location3D myLocation;
    private Orientation3D myOrientation;
    private Block3D myOccupiedSpace;
    /**
     * Stays null when the five-argument constructor gets no block, or a block with a null id.
     */
    private List<Location3D> myBoundingPoints;
	//TODO: Add extent model of the object when the location is that of its centroid

    public SpatialObject(String myId, Set<String> myOntologyTypes, Location3D myLocation, Orientation3D myOrientation, Block3D myOccupiedSpace) {
        // The returns below leave myBoundingPoints null. For example, a block with pivotal (4,3)
        // and opposite (0,0) yields [(4,3), (4,0), (0,0), (0,3)].
        this.myId = myId;
        this.myOntologyTypes = myOntologyTypes;
        this.myLocation = myLocation;
        this.myOrientation = myOrientation;
        this.myOccupiedSpace = myOccupiedSpace;

        if (this.myOccupiedSpace == null) {
            return;
        }
        if (this.myOccupiedSpace.getMyId() == null) {
            return;
        }

        //set the bounding points based on the occupied space
        myBoundingPoints = new Vector<Location3D>();
        // Same corner order and naming as SpatialDB's block-based derivation. The two middle
        // corners are new Location3D objects with z set to 0.
        myBoundingPoints.add(this.myOccupiedSpace.getPivotalCornerLocation());
        myBoundingPoints.add(new Location3D(this.myOccupiedSpace.getMyId() + "Corner2", this.myOccupiedSpace.getPivotalCornerLocation().getXCoordinate(), this.myOccupiedSpace.getOppositeCornerLocation().getYCoordinate(), 0));
        myBoundingPoints.add(this.myOccupiedSpace.getOppositeCornerLocation());
        myBoundingPoints.add(new Location3D(this.myOccupiedSpace.getMyId() + "Corner4", this.myOccupiedSpace.getOppositeCornerLocation().getXCoordinate(), this.myOccupiedSpace.getPivotalCornerLocation().getYCoordinate(), 0));
    }

    /**
     * Stores the given list reference without copying or checking it against the block, so later
     * changes to the caller's list show here.
     */
    public SpatialObject(String myId, Set<String> myOntologyTypes, Location3D myLocation, Orientation3D myOrientation, Block3D myOccupiedSpace, List<Location3D> myBoundingPoints) {
        this.myId = myId;
        this.myOntologyTypes = myOntologyTypes;
        this.myLocation = myLocation;
        this.myOrientation = myOrientation;
        this.myOccupiedSpace = myOccupiedSpace;
        this.myBoundingPoints = myBoundingPoints;
    }

    public Location3D getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(Location3D myLocation) {
        this.myLocation = myLocation;
    }

    public Block3D getMyOccupiedSpace() {
        return myOccupiedSpace;
    }

    public void setMyOccupiedSpace(Block3D myOccupiedSpace) {
        this.myOccupiedSpace = myOccupiedSpace;
    }

    public Set<String> getMyOntologyTypes() {
        return myOntologyTypes;
    }

    public void setMyOntologyTypes(Set<String> myOntologyTypes) {
        this.myOntologyTypes = myOntologyTypes;
    }

    public Orientation3D getMyOrientation() {
        return myOrientation;
    }

    public void setMyOrientation(Orientation3D myOrientation) {
        this.myOrientation = myOrientation;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Location3D> getMyBoundingPoints() {
        return myBoundingPoints;
    }

    public void setMyBoundingPoints(List<Location3D> myBoundingPoints) {
        this.myBoundingPoints = myBoundingPoints;
    }

    public String getMyId() {
        return myId;
    }
}
