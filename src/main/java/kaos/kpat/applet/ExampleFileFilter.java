/*
 * Decides which files a Swing file chooser shows by their name extension, and builds the text the
 * chooser shows for the filter. Extensions are kept lower-cased as keys of a table, so matching
 * ignores case, and directories always pass so the user can still browse. The description is built
 * lazily and cached in fullDescription, and each call that changes the extensions, the description
 * or the list flag clears that cache.
 */
package kaos.kpat.applet;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter on file name extensions (moved out of the older KPATApplet).
 */
public class ExampleFileFilter extends FileFilter
{

    private String TYPE_UNKNOWN = "Type Unknown";
    private String HIDDEN_FILE = "Hidden File";
    /**
     * Keys are the lower-cased extensions; the values are never read, only whether a key is
     * present.
     */
    private Hashtable filters = null;
    private String description = null;
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;

    public ExampleFileFilter()
    {
        this.filters = new Hashtable();
    }

    public ExampleFileFilter(String extension)
    {
        this(extension, null);
    }

    public ExampleFileFilter(String extension, String description)
    {
        this();
        if (extension != null) this.addExtension(extension);
        if (description != null) this.setDescription(description);
    }

    public ExampleFileFilter(String[] filters)
    {
        this(filters, null);
    }

    public ExampleFileFilter(String[] filters, String description)
    {
        this();
        // Each array element is added in turn, so a null array throws NullPointerException here.
        for (int i = 0; i < filters.length; i++)
        {
            // add filters one by one
            this.addExtension(filters[i]);
        }

        if (description != null) this.setDescription(description);
    }

    public boolean accept(File f)
    {
        if (f != null)
        {
            // Directories are accepted whatever their name, so navigation into them stays
            // possible.
            if (f.isDirectory())
            {
                return true;
            }
            String extension = getExtension(f);

            if ((extension != null) && (this.filters.get(getExtension(f))
                                        != null)) return true;
        }

        return false;
    }

    public String getExtension(File f)
    {
        if (f != null)
        {
            String filename = f.getName();
            // Takes the text after the last dot, lower-cased: "Notes.TXT" gives "txt", while a dot
            // at index 0 (".profile") or at the end ("file.") gives null, so such files never
            // match.
            int i = filename.lastIndexOf('.');

            if (i > 0 && i < filename.length() - 1) return filename
                                                          .substring(i + 1).toLowerCase();
        }

        return null;
    }

    public void addExtension(String extension)
    {
        if (this.filters == null) this.filters = new Hashtable(5);

        // Lower-casing here pairs with the lower-cased result of getExtension, so adding "XML"
        // accepts both "a.xml" and "B.XML".
        this.filters.put(extension.toLowerCase(), this);
        this.fullDescription = null;
    }

    public String getDescription()
    {
        if (this.fullDescription == null)
        {
            if ((this.description == null)
                    || isExtensionListInDescription()
            )
            {
                // With description "Text" and extensions txt and log this yields "Text (.txt,
                // .log)", the extensions in the table's enumeration order, which need not be the
                // order they were added.
                this.fullDescription = (this.description == null) ? "("
                                       : this.description + " (";
                // build the description from the extension list
                Enumeration keys = this.filters.keys();

                if (keys != null)
                {
                    this.fullDescription += ("." + (String) keys
                                             .nextElement());

                    while (keys.hasMoreElements())
                    {
                        this.fullDescription += (", ." + (String) keys
                                                 .nextElement());
                    }
                }

                this.fullDescription += ")";
            }
            else
            {
                this.fullDescription = this.description;
            }
        }

        return (this.fullDescription);
    }

    public void setDescription(String description)
    {
        this.description = description;
        this.fullDescription = null;
    }

    public void setExtensionListInDescription(boolean b)
    {
        useExtensionsInDescription = b;
        fullDescription = null;
    }

    public boolean isExtensionListInDescription()
    {
        return useExtensionsInDescription;
    }
}
