package kaos.ontology.management;

import kaos.core.csi.query.QueryState;

/**
 * The older name of QueryState.UnknownConceptException, which the ontology services throw. Being
 * a subclass, it can stand in a throws clause wherever the QueryState one is declared.
 */
public class UnknownConceptException extends QueryState.UnknownConceptException
{
    private static final long serialVersionUID = 4061572954716624307L;

    public UnknownConceptException( String concept )
    {
        super( concept );
    }

    public UnknownConceptException( String excMsg, String concept )
    {
        super( excMsg, concept );
    }
}
