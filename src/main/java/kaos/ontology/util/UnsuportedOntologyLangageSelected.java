package kaos.ontology.util;

/*******************************************************
 * This exception is raised when an unsupported ontology
 * language is selected.
 *******************************************************/
public class UnsuportedOntologyLangageSelected extends Exception
{

  /**
   * Signals that an unsupported ontology language was selected, with no message.
   */
  public UnsuportedOntologyLangageSelected()
  {
    super();
  }

  public UnsuportedOntologyLangageSelected(String s)
  {
    super(s);
  }



}
