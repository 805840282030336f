/*
 * Declares the operations of a spatial object store keyed by object id. Objects can be registered
 * and updated either from a location and block or from bounding points, and removed. Alternative
 * names can be attached and looked up, and each stored aspect can be read back. Every method may
 * throw DirectoryFailure; SpatialDB implements this interface while declaring narrower throws
 * clauses.
 */
package kaos.spatial;

import java.util.List;
import java.util.Set;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

/**
 * Database with the spatial objects
 */

public interface SpatialDatabase {

    /**
     * In SpatialDB, a repeated id raises AlreadyRegisteredException, and the bounding points are
     * derived from the block's four corners.
     */
    public void registerSpatialObject(String id, Set<String> ontologyTypes, Location3D location, Orientation3D orientation, Block3D occupiedSpace) throws AlreadyRegisteredException, DirectoryFailure;
    /**
     * In SpatialDB, the location becomes the polygon centroid and the block becomes the points'
     * axis-aligned bounds.
     */
    public void registerSpatialObject(String id, Set<String> ontologyTypes, Orientation3D orientation, List<Location3D> boundingPoints) throws AlreadyRegisteredException, DirectoryFailure;
    public void deregisterSpatialObject(String id) throws NotRegisteredException, DirectoryFailure;

    /**
     * In SpatialDB, a part whose modification type is "4" removes the stored value; any other part
     * replaces it.
     */
    public void updateSpatialObject(String id, Location3D location, Orientation3D orientation, Block3D occupiedSpace) throws NotRegisteredException, DirectoryFailure;
    public void updateSpatialObject(String id, Orientation3D orientation, List<Location3D> boundingPoints)  throws NotRegisteredException, DirectoryFailure;

    public void setAlternativeName(String id, String alternativeName) throws NotRegisteredException, DirectoryFailure;
    public List<String> getAlternativeNames(String id) throws NotRegisteredException, DirectoryFailure;

    public SpatialObject getSpatialObject(String id) throws NotRegisteredException, DirectoryFailure;
    public List<SpatialObject> getAllSpatialObjects() throws DirectoryFailure;
    public Set<String> getObjectOntologicalTypes(String id) throws NotRegisteredException, DirectoryFailure;
    public Location3D getObjectLocation(String id) throws NotRegisteredException, DirectoryFailure;
    public Orientation3D getObjectOrientation(String id) throws NotRegisteredException, DirectoryFailure;
    public Block3D getOccupiedSpace(String id) throws NotRegisteredException, DirectoryFailure;
    public List<Location3D> getBoundingPoints(String id) throws NotRegisteredException, DirectoryFailure;
    /**
     * Although the parameter is named id, SpatialDB looks it up as an alternative name and returns
     * the ids mapped to it, or null.
     */
    public List<String> findUsingAlternativeName(String id) throws NotRegisteredException, DirectoryFailure;
}
