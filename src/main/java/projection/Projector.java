/*
 * One layout call: bounds in, status code and used bounds out.
 */
package projection;

import solver.Options;
import solver.Response;

/** Lays content out in the bounds that the options give and says what it took. */
public interface Projector {
    Response solve(Options options);
}
