/*
 * Extends the entity description with settable lists of the actor classes and action classes a
 * guard controls.
 */
package kaos.core.service.directory;

import java.util.List;

public interface KAoSGuardDescription extends KAoSEntityDescription {
    public void setControlledActorClasses(List<String> actorClasses);
    public List<String> getControlledActorClasses();
    public void setControlledActionClasses(List<String> actionClasses);
    public List<String> getControlledActionClasses();
}
