package kaos.core.csi.observe;

/**
 * An observer of a KAoSObservable: it is told about every update of the type and condition it
 * registered for.
 */
public interface KAoSObserver {

    /**
     * Notifies this observer that the <i>observableId</i> is updated, for the type and condition
     * given.
     *
     * @param observableId the id of the observable source where the state is updated.
     * @param updateType the type of update.
     * @param updateCondition the condition under which the update happens.
     * @param updateValue the new value of the observable.
     * @exception NotificationException if the update cannot be delivered.
     */
    public void update(String observableId, String updateType, Object updateCondition, Object updateValue)
        throws NotificationException;

    /** Returns the id of this observer. */
    public String getID();
}
