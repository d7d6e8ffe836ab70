/*
 * Loads whole files as lists of lines through java.nio Files.readAllLines.
 */
package files;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public abstract class FileOps extends FileHelperBase {

    /** Reads the file's lines in the named charset; bit 1 of the mask selects the default, UTF-8. */
    public static List readLines(Path path, String enc, int flags, Object marker) throws IOException {
        // When flag 1 is set, enc is ignored and may be null; otherwise Charset.forName throws for
        // an unknown or unsupported name.
        return Files.readAllLines(path, (flags & 1) != 0 ? StandardCharsets.UTF_8 : Charset.forName(enc));
    }
}
