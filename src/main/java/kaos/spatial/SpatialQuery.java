package kaos.spatial;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.query.QueryState;

/**
 * TODO: check all javadoc comments for spatial query functions
 * TODO: Change spatial query functions into spatial query atomic plan steps which extend the spatial reasoner interface
 * TODO: Update classes which implement the Spatial Query interface

 */

public interface SpatialQuery {


	/**
	 *
	 * Returns a spatial relation description between the two given objects
	 *
	 * @param sourceObjectID
	 * @param targetObjectID
	 *
	 * @return a list containing the relation concept, subconcepts of the relation concept (e.g., for TOP, includes TOP1, TOP2), angle/direction (degree), distance
	 *
	 */
    public List findSpatialRelationsBetween(String sourceObjectID, String targetObjectID) throws NotRegisteredException,DirectoryFailure;

	/**
	 * Returns boolean indicating whether the input spatial relation is satisfied between the two input spatial objects.
	 *
	 * @param sourceObjectID
	 * @param referenceObjectID
	 * @param relation 		Ontology concept for the relation type to test
	 * @return
     *
     * If not complementary/ forward relation exist -> compute the relation based on the complementary relation (Guesdon 84) and return the result
	 *
	 */
	public boolean testSpatialRelationBetween(String sourceObjectID, String referenceObjectID, String relation) throws NotRegisteredException, QueryState.UnknownConceptException, DirectoryFailure;
	/**
	 * Returns list of Strings holding the ids of spatial objects that exist in the input spatial relation with the input spatial object.
	 *
	 *
	 * @param objectsToCheckIds
	 * @param relation 			Ontology concept for the relation type to test (e.g., IN, TOP, LEFT)
	 * @param degreeThreshold   degree (0-1) that indicates how close two spatial objects must be to be considered in relation
	 * @return
     *
     * Do first match with complementary relation (Guesdon 84) and higher level relations (TOP and TOP1 -> TOP1 is true if TOP is true - degree range is 0-1)
	 *
	 */
	public List<String> findObjectsInRelation(List<String> objectsToCheckIds, String relation, float degreeThreshold) throws NotRegisteredException, QueryState.UnknownConceptException, DirectoryFailure;

    /**
     *
     * Returns the value of the orientation relation between the two spatial objects.
     *
     * @param sourceObjectID
     * @param referenceObjectID
     * @param relation is a TPL_ORIENTATION_RELATION
     * @return the orientation value. If there was no forward/ complementary relation -> compute the relation based on the complementary relation
     * @throws NotRegisteredException
     * @throws QueryState.UnknownConceptException
     * @throws UnsatisfiedOrientationRelation
     * @throws DirectoryFailure
     */
    public double getValueOfOrientationRelation(String sourceObjectID, String referenceObjectID, String relation)throws NotRegisteredException, QueryState.UnknownConceptException,UnsatisfiedOrientationRelation, DirectoryFailure;

    /**
     * Returns the distance (absolute value) between the two spatial objects.
     *
     * @param sourceObjectID
     * @param referenceObjectID
     * @return
     * @throws NotRegisteredException
     * @throws DirectoryFailure
     *
     *
     * If relation is not complementary/ forward relation exist -> returns distance based on the complementary relation
     */
    public double getDistanceBetween(String sourceObjectID, String referenceObjectID)throws NotRegisteredException,DirectoryFailure;

	/**
	 * Returns list of Strings holding the ids of spatial objects that exist in the input spatial relation with the input spatial object, and their relation.
	 *
	 * Form: 	X left right Y -> {Y, left}   ||  X right right Y -> {Y, right}
	 *
	 * @param objectToCheckId
	 * @param referenceObjectID test against all existing spatial objects that are not name TEST
	 * @return
	 *
	 * Do first match with complementary relation (Guesdon 84) and higher level relations (TOP and TOP1 -> TOP1 is true if TOP is true - degree range is 0-1)
	 *
	 *										-> the relation and the mapped relations
	 *
	 * X left right Y							-> return Y, left
	 *
	 *
	 */

    //TODO: discuss if we need this and how
	public List<String> findSpatialRelationsReferencedBy(String objectToCheckId, String referenceObjectID, String relation) throws NotRegisteredException,DirectoryFailure;


	/**
	 * Get boolean indicating whether the input spatial relation is satisfied between the two input spatial objects structure (e.g., left right Y)
	 *
	 * @param objectToCheckID
	 * @param relation
	 * @param referenceObjectId
	 * @return boolean indicating whether the input spatial relation is satisfied between the two input spatial objects structure (e.g., left right Y)
	 *
	 */

    //TODO: discuss if we need this and how
	public boolean testSpatialRelationsReferencedBy(String objectToCheckID, String relation, String referenceObjectId, String relation2) throws NotRegisteredException, QueryState.UnknownConceptException, DirectoryFailure;

	/**
	 * Get list of Strings holding the ids of spatial objects that exist in the input spatial relation with the input spatial object and their relation (e.g., left right Y)
	 *
	 * @param objectsToCheckIds
	 * @param relation
	 * @param threshhold
	 * @return
     *
     * //TODO: express in object which relation(s) are satisfied and the degree up to which they are satisfied
	 */

    //TODO: discuss if we need this and how
	public List<String> findObjectsInRelationReferencedBy(List<String> objectsToCheckIds, String relation, String referenceObjectId, float threshhold) throws NotRegisteredException,QueryState.UnknownConceptException,DirectoryFailure;



    /**
     * Finds Points from which a spatial object can be referenced
     *
     * @param referenceObjectId
     * @param relation is a TPL_ORIENTATION_RELATION
     * @param angle
     * @param distance
     * @return List of Locations
     * @throws NotRegisteredException If the reference object is not registered
     * @throws QueryState.UnknownConceptException	If the relation is not in the ontology
     * @throws DirectoryFailure
     */
    public List<Location3D> findLocationReferencedBy(String referenceObjectId, String relation, String angle,double distance) throws NotRegisteredException,QueryState.UnknownConceptException,DirectoryFailure;

    /**
     * Returns mapping of sides to outputs coordinates
     * @param informationConcept
     * @param relation
     * @return
     * @throws NotRegisteredException
     * @throws DirectoryFailure
     */
    public List<Location3D> findSpecificSideOfObject (String informationConcept, String relation)throws NotRegisteredException,DirectoryFailure;

}
