/*
 * Keeps an in-memory registry of spatial objects keyed by id. It holds each SpatialObject in
 * parallel Hashtables for ontology types, location, orientation, occupied block and bounding
 * points, plus a two-way mapping between ids and alternative names. Objects enter in one of two
 * ways. One gives a location and block, and the bounding points are derived from the block's
 * corners. The other gives bounding points, and a centroid location and an axis-aligned block are
 * derived from them. Both ways also add an ontology instance. One shared instance is created at
 * class load, and the first getInstance call binds it to a platform and registers it.
 */
package kaos.spatial;

import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.registration.Registration;
import kaos.core.service.util.MethodCallRequestHandler;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;

/**
 * A simple implementation for a spatial database.
 */
public class SpatialDB extends MethodCallRequestHandler implements SpatialDatabase {

    public final static String SPATIAL_DB = "SpatialDB";

    /**
     * Set only after initialize returns normally, so a failed first call leaves it false and the
     * next getInstance call tries again.
     */
    private static boolean __INITIALIZED = false;
    /**
     * Built eagerly when the class loads; the constructor only creates empty maps, and no platform
     * binding exists until getInstance runs.
     */
    private static final SpatialDB __INSTANCE = new SpatialDB();

    /**
     * Only the first call uses platformId; later calls ignore their argument and return the same
     * instance.
     */
    public static SpatialDB getInstance(String platformId) throws Exception {
        if (__INITIALIZED) {
            return __INSTANCE;

        } else {
            __INSTANCE.initialize(platformId);
            __INITIALIZED = true;
            return __INSTANCE;
        }
    }


    /**
     * Each map below is keyed by spatial object id, except myAlternativeNames, which is keyed by
     * alternative name.
     */
    protected Map<String, SpatialObject> mySpatialObjects;
    protected Map<String, List<String>> mySpatialObjectsAlternativeNames;  // should this be part of the spatial object?
    /**
     * Reverse of the previous map: alternative name to the ids carrying it. setAlternativeName
     * fills both maps, so they stay in step.
     */
    protected Map<String, List<String>> myAlternativeNames;
    protected Map<String, Set<String>> mySpatialObjectsOntologyTypes;
    protected Map<String, Location3D> mySpatialObjectsLocations;
    protected Map<String, Orientation3D> mySpatialObjectsOrientations;
    protected Map<String, Block3D> mySpatialObjectsOccupiedSpaces;
    /**
     * Every list stored here is a Vector, built either by the corner derivation or by copying the
     * caller's points.
     */
    protected Map<String, List<Location3D>> mySpatialObjectsBoundingPoints;

    private Logger _logger = Logger.getLogger(this);

    protected SpatialDB() {
        initVars();
    }

    /**
     * Returns a new Vector snapshot, so adding to or removing from it leaves the registry
     * unchanged, though the elements are the stored objects themselves.
     */
    public List<SpatialObject> getAllSpatialObjects(){
        return new Vector<SpatialObject>(mySpatialObjects.values());
    }
    public SpatialObject getSpatialObject(String id) throws NotRegisteredException {
        if (mySpatialObjects.get(id) == null){
            throw new NotRegisteredException(id);
        }
        return mySpatialObjects.get(id);
    }

    public Set<String> getObjectOntologicalTypes(String id) throws NotRegisteredException {
        if (mySpatialObjectsOntologyTypes.get(id) == null){
            throw new NotRegisteredException(id);
        }
        return mySpatialObjectsOntologyTypes.get(id);
    }

    /**
     * Each getter checks only its own map. An object registered without a location, or with a
     * location whose id is null, is present in mySpatialObjects, yet this method throws
     * NotRegisteredException for it.
     */
    public Location3D getObjectLocation(String id) throws NotRegisteredException {
        if (mySpatialObjectsLocations.get(id) == null){
            throw new NotRegisteredException(id);
        }
        return mySpatialObjectsLocations.get(id);
    }

    public Orientation3D getObjectOrientation(String id) throws NotRegisteredException {
        if (mySpatialObjectsOrientations.get(id) == null){
            throw new NotRegisteredException(id);
        }
        return mySpatialObjectsOrientations.get(id);
    }

    public Block3D getOccupiedSpace(String id) throws NotRegisteredException {
        if (mySpatialObjectsOccupiedSpaces.get(id) == null){
            throw new NotRegisteredException(id);
        }
        return mySpatialObjectsOccupiedSpaces.get(id);
    }

    public List<Location3D> getBoundingPoints(String id) throws NotRegisteredException {
        if (mySpatialObjectsBoundingPoints.get(id) == null){
            throw new NotRegisteredException(id);
        }
        // This cast holds only because every list stored in this map is a Vector, including the
        // copy of the caller's list stored by the bounding-point registration.
        return (Vector<Location3D>)mySpatialObjectsBoundingPoints.get(id);
    }

    /**
     * Unlike the getters above, this returns null for an unknown name rather than throwing. A
     * known name returns the stored list itself, so changes made by the caller change the
     * registry.
     */
    public List<String> findUsingAlternativeName(String alternativeName) throws NotRegisteredException {
        return myAlternativeNames.get(alternativeName);
    }

    /**
     * Returns null when no alternative name was ever set for the id.
     */
    public List<String> getAlternativeNames(String id) throws NotRegisteredException {
        return mySpatialObjectsAlternativeNames.get(id);
    }

    /**
     * A duplicate id raises AlreadyRegisteredException before anything is stored. A null
     * ontologyTypes returns without storing anything.
     */
    public void registerSpatialObject(String id, Set<String> ontologyTypes, Location3D location, Orientation3D orientation, Block3D occupiedSpace) throws AlreadyRegisteredException {
        if (mySpatialObjects.get(id) != null){
            throw new AlreadyRegisteredException();
        }
        if (ontologyTypes == null || id == null){
            return;
        }
        // The SpatialObject constructor derives its own corner list from the block. That list is a
        // separate Vector from the one stored in mySpatialObjectsBoundingPoints below.
        SpatialObject tmpSpatialObject = new SpatialObject(id, ontologyTypes, location, orientation, occupiedSpace);
        mySpatialObjects.put(id, tmpSpatialObject);
        mySpatialObjectsOntologyTypes.put(id, ontologyTypes);
        // A part with a null id stays inside the SpatialObject but is not placed in its aspect
        // map, so the matching getter throws for it.
        if (location != null && location.getMyId() != null){
            mySpatialObjectsLocations.put(id, location);
        }
        if (orientation != null && orientation.getMyId() != null) {
            mySpatialObjectsOrientations.put(id, orientation);
        }
        if (occupiedSpace != null && occupiedSpace.getMyId() != null) {
            mySpatialObjectsOccupiedSpaces.put(id, occupiedSpace);
            //set the bounding points based on the occupied space
            setBoundingPointsBasedOnOccupedSpace(id, occupiedSpace);
        }
        // Runs after all maps are filled. Ontology failures are printed inside registerInOntology
        // and do not undo the registration.
        registerInOntology(id, ontologyTypes);
    }

    /**
     * The SpatialObject keeps the caller's list reference, while the map receives a copy made in
     * setSpatialObjectBasedOnBoundingPoints. A null or empty list still registers the object, but
     * with no location, block or bounding points stored.
     */
    public void registerSpatialObject(String id, Set<String> ontologyTypes, Orientation3D orientation, List<Location3D> boundingPoints) throws AlreadyRegisteredException {
        if (mySpatialObjects.get(id) != null){
            throw new AlreadyRegisteredException();
        }
        if (id == null || ontologyTypes == null){
            return;
        }
        SpatialObject tmpSpatialObject = new SpatialObject(id, ontologyTypes, null, orientation, null, boundingPoints);
        mySpatialObjects.put(id, tmpSpatialObject);
        mySpatialObjectsOntologyTypes.put(id, ontologyTypes);
        //compute spatial object location,  spatial object space and set bounding points based on input data
        setSpatialObjectBasedOnBoundingPoints(tmpSpatialObject,boundingPoints);
        if (orientation != null && orientation.getMyId() != null) {
            mySpatialObjectsOrientations.put(id, orientation);
        }
        registerInOntology(id, ontologyTypes);
    }


    /**
     * Removes the id from every per-id map, then removes it from the id list of each of its
     * alternative names. A name whose last id goes away stays mapped to an empty list.
     */
    public void deregisterSpatialObject(String id) throws NotRegisteredException {
        if (mySpatialObjects.get(id) == null){
            throw new NotRegisteredException();
        }
        mySpatialObjects.remove(id);
        if (mySpatialObjectsOntologyTypes.get(id) != null){
            mySpatialObjectsOntologyTypes.remove(id);
        }
        if (mySpatialObjectsLocations.get(id) != null){
            mySpatialObjectsLocations.remove(id);
        }
        if (mySpatialObjectsOrientations.get(id) != null) {
            mySpatialObjectsOrientations.remove(id);
        }
        if (mySpatialObjectsOccupiedSpaces.get(id) != null) {
            mySpatialObjectsOccupiedSpaces.remove(id);
        }
        if (mySpatialObjectsBoundingPoints.get(id) != null) {
            mySpatialObjectsBoundingPoints.remove(id);
        }
        if (mySpatialObjectsAlternativeNames.get(id) != null) {
            for (String alternativeName : mySpatialObjectsAlternativeNames.get(id)) {
                if (myAlternativeNames.get(alternativeName)!=null){
                    List<String> mapping = myAlternativeNames.get(alternativeName);
                    if (mapping.contains(id)){
                        // Removes one occurrence only. If the same name was set twice for this id,
                        // the outer loop visits that name twice, so both occurrences go. For
                        // example, names [n, n] and ids-for-n [a, a] become ids-for-n [].
                        mapping.remove(id);
                        myAlternativeNames.put(alternativeName, mapping);
                    }
                }
            }
        }
    }

    /**
     * For each non-null part whose id is non-null, a modification type equal to "4" deletes the
     * stored entry. Any other type, or none, stores the new part in place of the old one.
     */
    public void updateSpatialObject(String id, Location3D location, Orientation3D orientation, Block3D occupiedSpace) throws NotRegisteredException{
        if (mySpatialObjects.get(id) == null){
              throw new NotRegisteredException(id);
        }
        if (location != null && location.getMyId() != null){
            if ( location.getModificationType() != null){
                if (location.getModificationType().equals("4")){ //remove old location
                    mySpatialObjectsLocations.remove(id);
                } else {    //replace old location
                    mySpatialObjectsLocations.put(id, location);
                }
            } else {    //no modification type -> add location
                 mySpatialObjectsLocations.put(id, location);
            }
            // Copies whatever the map now holds into the object, which is null after a "4"
            // removal.
            mySpatialObjects.get(id).setMyLocation(mySpatialObjectsLocations.get(id));
        }
        if (orientation != null && orientation.getMyId() != null){
            if ( orientation.getModificationType() != null){
                if (orientation.getModificationType().equals("4")){
                    mySpatialObjectsOrientations.remove(id);
                } else {
                    mySpatialObjectsOrientations.put(id, orientation);
                }
            } else { //no modification type -> add orientation
                mySpatialObjectsOrientations.put(id, orientation);
            }
        }
        if (occupiedSpace != null && occupiedSpace.getMyId()!= null){
            if ( occupiedSpace.getModificationType() != null){
                if (occupiedSpace.getModificationType().equals("4")){
                    mySpatialObjectsOccupiedSpaces.remove(id);
                } else {
                    mySpatialObjectsOccupiedSpaces.put(id, occupiedSpace);
                    //set the bounding points based on the occupied space
                    setBoundingPointsBasedOnOccupedSpace(id, occupiedSpace);
                }
            } else {//no modification type -> add occupied space
                mySpatialObjectsOccupiedSpaces.put(id, occupiedSpace);
                //set the bounding points based on the occupied space
                setBoundingPointsBasedOnOccupedSpace(id, occupiedSpace);
            }
            // Like the location case, the object's block becomes null after a "4" removal.
            // Otherwise it becomes the new block, whose corners have just replaced the stored
            // bounding points.
            mySpatialObjects.get(id).setMyOccupiedSpace(mySpatialObjectsOccupiedSpaces.get(id));
        }
    }

    /**
     * A null boundingPoints leaves location, block and points untouched. An empty list also
     * changes nothing, because the derivation returns early.
     */
    public void updateSpatialObject(String id, Orientation3D orientation, List<Location3D> boundingPoints) throws NotRegisteredException {
        if (mySpatialObjects.get(id) == null){
            throw new NotRegisteredException(id);
        }
        if (orientation != null && orientation.getMyId() != null){
            if ( orientation.getModificationType() != null){
                if (orientation.getModificationType().equals("4")){
                    mySpatialObjectsOrientations.remove(id);
                } else {
                    mySpatialObjectsOrientations.put(id, orientation);
                }
            } else { //no modification type -> add orientation
                mySpatialObjectsOrientations.put(id, orientation);
            }
        }
        // Recomputes centroid, block and stored points from the new list. The SpatialObject's own
        // bounding-points field is not changed by this.
        if (boundingPoints != null) {
            //compute spatial object location,  spatial object space and set bounding points based on input data
            setSpatialObjectBasedOnBoundingPoints(mySpatialObjects.get(id),boundingPoints);
        }
    }

    /**
     * Appends to both lists without a duplicate check, so repeating the same pair stores the name
     * and the id twice.
     */
    public void setAlternativeName(String id, String alternativeName) throws NotRegisteredException{
        if (!mySpatialObjects.containsKey(id)){
            throw new NotRegisteredException();
        }

        //bidirectional mapping
        List<String> alternativeNamesList;
        if (mySpatialObjectsAlternativeNames.containsKey(id)){
            alternativeNamesList = mySpatialObjectsAlternativeNames.get(id);
        } else {
            alternativeNamesList = new Vector<String>();
        }
        alternativeNamesList.add(alternativeName);
        mySpatialObjectsAlternativeNames.put(id, alternativeNamesList);

        List<String> spatialObjectIdsList;
        if (myAlternativeNames.containsKey(alternativeName)){
            spatialObjectIdsList = myAlternativeNames.get(alternativeName);
        } else {
            spatialObjectIdsList = new Vector<String>();
        }
        spatialObjectIdsList.add(id);
        myAlternativeNames.put(alternativeName, spatialObjectIdsList);
    }

    /**
     * All maps are Hashtables, which reject null keys and values. The register and update paths
     * therefore check a value for null before every put.
     */
    protected void initVars(){
        mySpatialObjects=new Hashtable<String, SpatialObject>();
        mySpatialObjectsAlternativeNames=new Hashtable<String, List<String>>();
        myAlternativeNames = new Hashtable<String, List<String>>();
        mySpatialObjectsOntologyTypes= new Hashtable<String, Set<String>>();
        mySpatialObjectsLocations= new Hashtable<String, Location3D>();
        mySpatialObjectsOrientations= new Hashtable<String, Orientation3D>();
        mySpatialObjectsOccupiedSpaces= new Hashtable<String, Block3D>();
        mySpatialObjectsBoundingPoints= new Hashtable<String, List<Location3D>>();
    }

    /**
     * Uses only the first element in ontologyTypes' iteration order as the instance's class. An
     * empty set makes toArray()[0] throw ArrayIndexOutOfBoundsException, which nothing here
     * catches, after the object is already stored. Service lookup and model-add failures are
     * printed and swallowed.
     */
    private void registerInOntology(String id, Set<String> ontologyTypes) {
        OntologyRepositoryService ors;
        try{
            ors=CSIFactory.getOntologyService();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String tmpUri=NamespaceValidator.validateURI(id);
        OntInstanceDescription oid;
        try {
            oid = new OntInstanceDescriptionImpl(tmpUri,(String) ontologyTypes.toArray()[0]);
            try {
                ors.addConstructedOntologyStructure(oid.getInstanceOntModel());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Corner order is pivotal, (pivotal X, opposite Y), opposite, (opposite X, pivotal Y). Pivotal
     * (4,3) and opposite (0,0) give [(4,3), (4,0), (0,0), (0,3)]; the two derived corners get z 0.
     * Any earlier list for the id is replaced.
     */
    private void setBoundingPointsBasedOnOccupedSpace(String id, Block3D occupiedSpace){
        List<Location3D> newboundingPoints = new Vector<Location3D>();
        //add pivotalPoint
        newboundingPoints.add(occupiedSpace.getPivotalCornerLocation());
        //compute 2nd and 4th corners, add them around the opposite point
        newboundingPoints.add(new Location3D(occupiedSpace.getMyId()+"Corner2",occupiedSpace.getPivotalCornerLocation().getXCoordinate(),occupiedSpace.getOppositeCornerLocation().getYCoordinate(),0));
        newboundingPoints.add(occupiedSpace.getOppositeCornerLocation());
        newboundingPoints.add(new Location3D(occupiedSpace.getMyId()+"Corner4",occupiedSpace.getOppositeCornerLocation().getXCoordinate(),occupiedSpace.getPivotalCornerLocation().getYCoordinate(),0));
        mySpatialObjectsBoundingPoints.put(id, newboundingPoints);
    }
    /**
     * Computes the polygon centroid with the shoelace formula and an axis-aligned bounding box
     * from the given points. A copy of the caller's list is changed during the call and then stored.
     */
    private void setSpatialObjectBasedOnBoundingPoints(SpatialObject object, List<Location3D> boundingPoints) {
        /*
         Calculate centroid
         */
        double area = 0;
        // Accumulators for the centroid sums; each is divided by 6*area once its loop ends.
        double Cx = 0;
        double Cy = 0;
        // Returns before touching any map when the list is null or empty, so earlier stored values
        // survive.
        if (boundingPoints != null) {
            if (boundingPoints.size() == 0) {
                return;
            }
        } else {
            return;
        }

        // Works on a copy so the caller's list never gets the closing point appended below.
        boundingPoints = new Vector<Location3D>(boundingPoints);
        //add first point as last for calculation to retrieve signed area
        boundingPoints.add(boundingPoints.get(0));
        // Shoelace sum over consecutive pairs, closing back to the first point. For the square
        // (0,0),(2,0),(2,2),(0,2), the terms are 0, 4, 4, 0, so the sum is 8 and the area is 4.
        // Clockwise order makes the area negative, but the centroid comes out the same because the
        // sign cancels.
        for (int i = 0; i < boundingPoints.size() - 1; i++) {
            Location3D firstPoint = boundingPoints.get(i);
            Location3D secondPoint = boundingPoints.get(i + 1);
            double temp = (firstPoint.getXCoordinate() * secondPoint.getYCoordinate() - secondPoint.getXCoordinate() * firstPoint.getYCoordinate());
            area = area + temp;
        }
        area = area / 2;

        for (int i = 0; i < boundingPoints.size() - 1; i++) {
            Location3D firstPoint = boundingPoints.get(i);
            Location3D secondPoint = boundingPoints.get(i + 1);
            double temp = (firstPoint.getXCoordinate() * secondPoint.getYCoordinate() - secondPoint.getXCoordinate() * firstPoint.getYCoordinate());
            Cx = Cx + (firstPoint.getXCoordinate() + secondPoint.getXCoordinate()) * (temp);
        }
        // Square example: Cx sums 2*0 + 4*4 + 2*4 + 0*0 = 24, and 24 / (6*4) = 1. Points with zero
        // area (one point, or collinear ones) make these divisions yield NaN or infinity instead
        // of throwing.
        Cx = Cx / (6 * area);

        for (int i = 0; i < boundingPoints.size() - 1; i++) {
            Location3D firstPoint = boundingPoints.get(i);
            Location3D secondPoint = boundingPoints.get(i + 1);
            double temp = (firstPoint.getXCoordinate() * secondPoint.getYCoordinate() - secondPoint.getXCoordinate() * firstPoint.getYCoordinate());
            Cy = Cy + (firstPoint.getYCoordinate() + secondPoint.getYCoordinate()) * (temp);
        }
        // Square example: Cy sums 0*0 + 2*4 + 4*4 + 2*0 = 24, so Cy = 1, giving centroid (1,1).
        // Input z values are ignored throughout.
        Cy = Cy / (6 * area);
        // Create centroid
        Location3D spatialObjectCentroidLocation = new Location3D(object.getMyId()+"Centroid", Cx, Cy, 0);
        // The centroid overwrites any stored location for the id.
        mySpatialObjectsLocations.put(object.getMyId(), spatialObjectCentroidLocation);

        /*
         Compute corners of occupied space
         */
        double maxX = 0, minX = 0, maxY = 0, minY = 0;
        if (boundingPoints.size() > 0) {
            maxX = boundingPoints.get(0).getXCoordinate();
            minX = boundingPoints.get(0).getXCoordinate();
            maxY = boundingPoints.get(0).getYCoordinate();
            minY = boundingPoints.get(0).getYCoordinate();
        }
        // Scans every point, including the appended copy of the first one, which cannot change a
        // min or max.
        for (int i = 1; i < boundingPoints.size(); i++) {
            maxX = StrictMath.max(maxX, boundingPoints.get(i).getXCoordinate());
            minX = StrictMath.min(minX, boundingPoints.get(i).getXCoordinate());
            maxY = StrictMath.max(maxY, boundingPoints.get(i).getYCoordinate());
            minY = StrictMath.min(minY, boundingPoints.get(i).getYCoordinate());
        }
        //create pivotal point
        Location3D pivotalPoint = new Location3D(object.getMyId()+"PivotalPoint", maxX, maxY, 0);

        //create opposit point
        Location3D oppositPoint = new Location3D(object.getMyId()+"OpositPoint", minX, minY, 0);

        //create occupiedSpace
        Block3D occupiedSpace = new Block3D(object.getMyId()+"OccupedSpace", pivotalPoint, oppositPoint);
        // The block's pivotal corner is (maxX, maxY) and its opposite corner is (minX, minY); for
        // the square these are (2,2) and (0,0).
        mySpatialObjectsOccupiedSpaces.put(object.getMyId(), occupiedSpace);

        //set the bounding points based on the boundingPoints
        //remove duplicate of first point
        boundingPoints.remove(boundingPoints.size()-1);
        // Stores the copy, now back in the caller's order without the closing point. Being a
        // Vector, it satisfies the cast in getBoundingPoints.
        mySpatialObjectsBoundingPoints.put(object.getMyId(), boundingPoints);
        // Only location and block are set on the object; its bounding-points field keeps whatever
        // it held before.
        object.setMyLocation(spatialObjectCentroidLocation);
        object.setMyOccupiedSpace(occupiedSpace);
    }

    /**
     * The transport must be set before the registration is fetched. The agent description, named
     * with this VM's id, must exist before both binding and directory registration use it.
     */
    private void initialize(String platformId) throws Exception {
        CSIFactory.setCurrentTransport(platformId);
        Registration registration = CSIFactory.getRegistration();

        myAgentDescription = registration.createKAoSAgentDescription("SpatialDB", "SpatialDB-" + ExecEnvUtility.getVMID(), null, platformId, null);
        bindToTransport(myAgentDescription);

        registration.registerEntity(myAgentDescription, false, false);
    }

}
