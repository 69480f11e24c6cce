package unnamed;

/** values of all records, one row per header name */
public class Matrix2 {
    final double[][] values;   // values indexed by name, then by record
    public final int pointCount;        // number of records
    public int index;
    final Header header;        // names matching values

    public Matrix2(Header header, int pointCount) {
        this.header = header;
        this.pointCount = pointCount;
        this.values = new double[header.names.size()][pointCount];
    }

    /** get output @param name of record with specified index */
    public Number getValue(int index, String name) { return values[this.header.names.indexOf(name)][index]; }

    public Number valueAt(int index, int i) { return values[i][index]; }

    public void readVector(int index, int[] cols, boolean cartesian, TreeLoader.Progress position) {
        if (cartesian) {
            position.set(valueAt(index, cols[0]).doubleValue(), valueAt(index, cols[1]).doubleValue(), valueAt(index, cols[2]).doubleValue());
            return;
        }
        double scale = valueAt(index, cols[0]).doubleValue();
        Transforms.setVector(valueAt(index, cols[1]).doubleValue(), valueAt(index, cols[2]).doubleValue(), position);
        position.scale(scale);
    }

    /** record the values of entry with specified @param index into @param props */
    public void forEachEntry(int index, Placement2 props) {
        for (int i = 0; i < header.names.size(); i++) {
            props.setProperty(header.names.get(i), valueAt(index, i));
        }
    }

}
