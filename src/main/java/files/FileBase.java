package files;

/** Base of the file helpers. */
public abstract class FileBase {
}
