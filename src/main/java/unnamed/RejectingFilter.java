/*
 * Implements Filter with a test that returns false for every PointFormat.
 */
package unnamed;

import java.util.List;

import app.resource.PointFormat;

class RejectingFilter implements Filter {
    @Override
    public boolean test(PointFormat path) {
        return false;
    }
}
