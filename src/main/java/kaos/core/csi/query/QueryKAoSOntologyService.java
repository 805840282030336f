package kaos.core.csi.query;

import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.query.data.ActionClassDescription;

/**
 * Defines the interface for the KAoSOntologyService for primitives used by the CSI 
 * 
 *
 */
public interface QueryKAoSOntologyService
{

    /**
     * getIndividualActors - Retrieve search data about actors in the KAoS directory
     * 
     * @param actorClassURI - String - the URI of the specification of acting entity class
     * sought.
     * 
     * @return Set - A Set of individual entity instance names or a zero-length
     * (but not null) Set if no entities were found.
     *   
     */
    public Set<String> getIndividualActors( String actorClassURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getClassesOfActors - Retrieve search data about actors in the KAoS directory
     * 
     * @param individualActorURI - String - the URI of the specification of the individual
     * entity instance sought.
     * 
     * @return Set - A Set of class names of acting entities this individual is known to 
     * belong to or a zero-length Set (but not null) if no classes were found.
     */
    public Set<String> getClassesOfActors( String individualActorURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getIndividualPlaces - Retrieve search data about places in the KAoS directory
     * 
     * @param placeClassURI - String - the URI of the specification of the place class
     * sought.
     * 
     * @return Set - A Set of individual place instance names or a zero-length
     * (but not null) Set if no places were found.
     */
    public Set<String> getIndividualPlaces( String placeClassURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getClassesOfPlaces - Retrieve search data about places in the KAoS directory
     * 
     * @param individualPlaceURI - String - the URI of the specification of the individual
     * place instance sought.
     * 
     * @return Set - A Set of class names of places this individual is known to belong to 
     * or a zero-length Set (but not null) if no placeClasses were found.
     */
    public Set<String> getClassesOfPlaces( String individualPlaceURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getIndividualGroups - Retrieve search data about groups in the KAoS directory
     * 
     * @param groupClassURI - String - the URI of the specification of the group class
     * sought.
     * 
     * @return Set - A Set of individual group instance names or a zero-length
     * (but not null) Set if no groups were found.
     */
    public Set<String> getIndividualGroups( String groupClassURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getClassesOfGroups - Retrieve search data about groups in the KAoS directory
     * 
     * @param individualGroupURI - String - the URI of the specification of the 
     * individual group instance sought.
     * 
     * @return Set - A Set of class names of groupClasses this individual is known to 
     * belong to or a zero-length (but not null) Set if no groupClasses were found.
     */
    public Set<String> getClassesOfGroups( String individualGroupURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getIndividualResources - Retrieve search data about resources in the KAoS directory
     * 
     * @param resourceClassURI - String - the URI of the specification of the resource class
     * sought.
     * 
     * @return Set - A Set of individual resource instance names or a zero-length
     * (but not null) Set if no resources were found.
     */
    public Set<String> getIndividualResources( String resourceClassURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getClassesOfResources - Retrieve search data about resources in the KAoS directory
     * 
     * @param individualResourceURI - String - the URI of the specification of the individual
     * resource instance sought.
     * 
     * @return Set - A Set of class names of resources this individual is known to belong to 
     * or a zero-length (but not null) Set if no resourceClasses were found.
     */
    public Set<String> getClassesOfResources( String individualResourceURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getActionDesc - Retrieve the definition of a specified action.
     * 
     * @param actionClassURI - String - the URI of the specification of the action class
     * for which the Definition is being requested.
     * 
     * @return ActionClassDescription - the definition of the specified action
     */
    public ActionClassDescription getActionDesc( String actionClassURI )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getActionsActorCanPerform - Retrieve a listof the actionURIs for
     * actions that the specified actor can perform.
     * 
     * @param actor - String - the URI of the individual actor
     * for which the list of actions is being requested.
     * 
     * @return Set<String> - a list of the URIs for the classes of actions
     * than an instance of the specified actor can perform.
     */
    public Set<String> getActionsActorCanPerform( String actor )
            throws QueryState.UnknownConceptException, DirectoryFailure;

    /**
     * getActionsDescActorCanPerform - Retrieve a list of the ActionClassDescriptions
     * for actions that the specified actor can perform.
     * 
     * @param actor - String - the URI of the individual actor
     * for which the list of actions is being requested.
     * 
     * @return Set<ActionClassDescription> - a list of ActionClassDescriptions for the
     * classes of actions than an instance of the specified actor can perform.
     */
    public Set<ActionClassDescription> getActionsDescActorCanPerform( String actor )
            throws QueryState.UnknownConceptException, DirectoryFailure;

}
