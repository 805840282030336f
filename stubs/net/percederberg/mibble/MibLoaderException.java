// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

import java.io.File;

/** A MIB file could not be read or parsed, or a module it imports could not be found. */
public class MibLoaderException extends Exception {

    private final File file;
    private final MibLoaderLog log = new MibLoaderLog();

    public MibLoaderException(File file, String message) {
        super((file == null ? "" : file.getName() + ": ") + message);
        this.file = file;
        log.addError(getMessage());
    }

    public MibLoaderLog getLog() {
        return log;
    }

    public File getFile() {
        return file;
    }
}
