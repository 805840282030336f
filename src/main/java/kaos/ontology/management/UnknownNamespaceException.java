package kaos.ontology.management;

import kaos.core.csi.query.QueryState;

/**
 * The older name of QueryState.UnknownNamespaceException, which the ontology services throw. Being
 * a subclass, it can stand in a throws clause wherever the QueryState one is declared.
 */
public class UnknownNamespaceException extends QueryState.UnknownNamespaceException
{
    private static final long serialVersionUID = -3350873474415087164L;

    public UnknownNamespaceException( String namespace )
    {
        super( namespace );
    }

    public UnknownNamespaceException( String excMsg, String namespace )
    {
        super( excMsg, namespace );
    }
}
