/*
 * Immutable result of Projector.solve, holding an int status code and the Bounds that the laid-out
 * content occupied.
 */
package solver;

/** A projector's answer: a status code and the bounds its content took. */
public class Response {
    private final int code;
    private final Bounds solution;

    public Response(int code, Bounds solution) {
        this.code = code;
        this.solution = solution;
    }

    public int getCode() {
        return code;
    }

    public Bounds getSolution() {
        return solution;
    }
}
