package kaos.kpat.applet;

/**
 * List cell renderer showing ontology names by their short name (the DAMLListCellRenderer
 * under the name the JTP-era callers use).
 */
public class JTPListCellRenderer extends DAMLListCellRenderer
{
}
