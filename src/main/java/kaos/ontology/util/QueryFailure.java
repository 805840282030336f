package kaos.ontology.util;

/*******************************************************
 * A staging arrangment for failures in OntologyInterfaceImpls
 * that are suffered when executing queries.
 *******************************************************/

public class QueryFailure extends Exception
{
  /**
   * Signals that a query failed, with no message.
   */
  public QueryFailure()
  {
    super();
  }

  public QueryFailure(String s)
  {
    super(s);
  }

}
