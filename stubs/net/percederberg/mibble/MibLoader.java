// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Loads MIB files and the modules they import. Imported modules are looked up in the added
 * directories (file named after the module, or any file defining it); the base SMI modules
 * (SNMPv2-SMI, SNMPv2-TC, SNMPv2-CONF, RFC1155-SMI, RFC-1212, RFC-1215) are built in.
 */
public class MibLoader {

    private final ArrayList<File> dirs = new ArrayList<File>();

    final LinkedHashMap<String, Mib> mibs = new LinkedHashMap<String, Mib>();

    private static final String[] EXTENSIONS = { "", ".txt", ".mib", ".my", ".MIB", ".TXT" };

    public void addDir(File dir) {
        if (!dirs.contains(dir))
            dirs.add(dir);
    }

    public boolean hasDir(File dir) {
        return dirs.contains(dir);
    }

    public void removeDir(File dir) {
        dirs.remove(dir);
    }

    public void removeAllDirs() {
        dirs.clear();
    }

    public Mib getMib(String name) {
        return mibs.get(name);
    }

    public Mib getMib(File file) {
        for (Mib mib : mibs.values()) {
            if (file.equals(mib.getFile()))
                return mib;
        }
        return null;
    }

    public Mib[] getAllMibs() {
        return mibs.values().toArray(new Mib[mibs.size()]);
    }

    /** Loads the first module of a MIB file (with every module it imports). */
    public Mib load(File file) throws IOException, MibLoaderException {
        Mib mib = getMib(file);
        if (mib != null)
            return mib;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        return new MibParser(this, file, text).parse();
    }

    /** Loads a module by name (from the added directories or the built-in SMI modules) or by path. */
    public Mib load(String name) throws IOException, MibLoaderException {
        Mib mib = mibs.get(name);
        if (mib != null)
            return mib;
        File file = new File(name);
        if (file.isFile())
            return load(file);
        file = locate(name);
        if (file != null)
            return load(file);
        String text = MibParser.builtin(name);
        if (text != null)
            return new MibParser(this, null, text).parse();
        throw new MibLoaderException(null, "couldn't find referenced MIB '" + name + "'");
    }

    private File locate(String name) throws IOException {
        for (File dir : dirs) {
            for (String ext : EXTENSIONS) {
                File f = new File(dir, name + ext);
                if (f.isFile())
                    return f;
            }
        }
        Pattern defines = Pattern.compile("(?m)^\\s*" + Pattern.quote(name) + "\\s+DEFINITIONS\\b");
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null)
                continue;
            for (File f : files) {
                if (f.isFile() && f.length() < 4000000) {
                    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
                    if (defines.matcher(text).find())
                        return f;
                }
            }
        }
        return null;
    }
}
