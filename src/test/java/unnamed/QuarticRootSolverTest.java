/*
 * Checks solveRealRoots on a quartic with four known real roots and on x^4 + 1, which has none.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class QuarticRootSolverTest {

    @Test
    void findsTheFourRealRoots() {
        // (x - 1)(x - 2)(x + 1)(x + 3) = x^4 + x^3 - 7x^2 - x + 6
        double[] roots = QuarticRootSolver.solveRealRoots(1, 1, -7, -1, 6);
        // The roots are sorted before comparison, so the order the solver returns them in does not
        // matter.
        Arrays.sort(roots);
        assertArrayEquals(new double[] {-3, -1, 1, 2}, roots, 1e-9);
    }

    @Test
    void answersNullWithoutRealRoots() {
        // x^4 + 1 is at least 1 for every real x, and the solver marks the lack of real roots with
        // null, not an empty array.
        assertNull(QuarticRootSolver.solveRealRoots(1, 0, 0, 0, 1));
    }
}
