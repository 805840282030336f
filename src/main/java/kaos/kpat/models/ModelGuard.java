/*
 * Model for a guard identified by its name and carrying its KAoSGuardDescription; a guard is never
 * governable and has no policy list.
 */
package kaos.kpat.models;

import java.io.Serializable;

import kaos.core.service.directory.KAoSGuardDescription;

/**
 * Model for a guard generic guard (e.g. file guard, domain guard, db guard, etc.)
 *
 *
 */

public class ModelGuard
    extends ModelObject
    implements iModelGuard, Serializable
{
    private String _guardId;
    private KAoSGuardDescription _guardDesc;

    public ModelGuard(String name,
                      KAoSGuardDescription guardDesc)
    {
        // Passing null means getPolicies returns null for every guard, so callers must check it
        // before use; the guard ID is the same string as the name.
        super(name,false,null);
        _guardId = name;
        _guardDesc = guardDesc;
    }

    public String getGuardID(){
        return _guardId;
    }

    public String getScope(){
        return "GuardScope";
    }

    public String toString(){
        return getName();
    }

    public KAoSGuardDescription getGuardDescription(){
        return _guardDesc;
    }
}
