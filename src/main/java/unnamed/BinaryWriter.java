package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

/** Writes an item's binary export to a stream. */
public class BinaryWriter extends DataOutputStream {
    /**
     * Values are written big-endian, as DataOutputStream always writes them.
     */
    public BinaryWriter(OutputStream out) {
        super(out);
    }
}
