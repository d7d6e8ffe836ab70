package source;

/** Where an object came from. */
public interface Source {
}
