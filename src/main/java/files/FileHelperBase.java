/*
 * Empty package-private abstract subclass of FileBase; it adds no members.
 */
package files;

abstract class FileHelperBase extends FileBase {
}
