/*
 * Implements Dumper with a dumpTo that writes nothing to the given writer.
 */
package unnamed;

import java.io.PrintWriter;

class NoOpDumper implements Dumper {
    @Override
    public void dumpTo(PrintWriter pw) {

    }
}
