/*
 * Wraps an ontology model and stores a short name derived from its structure ID, along with a flag
 * marking it as an instance. Structures sort by short name first, with the full structure ID
 * breaking ties.
 */
package kaos.kpat.models;

import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * Model for ontology classes (e.g. concepts, roles, roletypes, etc.)
 *
 *
 */
public class ModelOntStructure
    implements Comparable
{
    private final String _name;
    private boolean _isInstance;
    public SerializableOntModelImpl model;

    public ModelOntStructure(SerializableOntModelImpl model)
    {
        this(model, false);
    }

    public ModelOntStructure(SerializableOntModelImpl model, boolean isInstance)
    {
        this.model = model;
        // Derived once from the model's structure ID through KAoSPolicyBuilderUtil and kept in a
        // final field.
        _name = KAoSPolicyBuilderUtil.getShortName(
            model.getOntologyStructureId());
        _isInstance = isInstance;
    }

    public boolean isInstance(){
	return _isInstance;
    }

    public String getName()
    {
        return _name;
    }

    public int compareTo(Object o)
    {
        if(o instanceof ModelOntStructure)
        {
            // When two structures share a short name, the full IDs decide, so distinct structures
            // compare as 0 only if their IDs match too.
            int result = _name.compareTo( ((ModelOntStructure)o)._name );
            if(result != 0)
            {
                return result;
            }
            else
            {
                return model.getOntologyStructureId().compareTo(
                    ((ModelOntStructure)o).model.getOntologyStructureId());
            }
        }
        // Any other kind of argument returns -1, so this structure always sorts before it.
        return -1;
    }

}
