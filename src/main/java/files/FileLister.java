/*
 * Re-exposes FileOps.readLines through FileLister, passing every argument along unchanged.
 */
package files;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * 委托 FileOps 的静态方法。
 */
public abstract class FileLister extends FileOps {

    public static List readLines(Path path, String enc, int flags, Object marker) throws IOException {
        // Unqualified, this call would resolve to this same method and recurse.
        return FileOps.readLines(path, enc, flags, marker);
    }
}
