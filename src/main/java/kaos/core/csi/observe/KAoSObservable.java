package kaos.core.csi.observe;

/**
 * An entity whose state observers may subscribe to, by update type and condition.
 */
public interface KAoSObservable {

    /**
     * Register observer for a particular condition.
     *
     * @param updateType type of update.
     * @param updateCondition description of condition.
     * @param observer observer to be notified when condition is satisfied.
     */
    public void registerObserver(String updateType, Object updateCondition, KAoSObserver observer);

    /**
     * Removes an observer registered for the update type and condition.
     *
     * @param updateType type of update.
     * @param updateCondition description of condition.
     * @param observer observer to be removed.
     */
    public void deregisterObserver(String updateType, Object updateCondition, KAoSObserver observer);

    /**
     * Contacts the registered observers with the new condition value.
     *
     * @param updateType type of update.
     * @param updateCondition description of condition.
     * @param update updated value of condition.
     */
    public void notify(String updateType, Object updateCondition, Object update);
}
