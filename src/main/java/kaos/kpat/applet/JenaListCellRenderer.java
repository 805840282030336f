package kaos.kpat.applet;

/**
 * List cell renderer showing ontology names by their short name (the DAMLListCellRenderer
 * under the name the Jena-era callers use).
 */
public class JenaListCellRenderer extends DAMLListCellRenderer
{
}
