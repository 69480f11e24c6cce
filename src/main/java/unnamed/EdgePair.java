/*
 * Segment2 that also holds its two Candidate endpoints in public mutable fields.
 */
package unnamed;

public class EdgePair extends Segment2 {
    public Candidate   from, to;
    public EdgePair(Candidate from,
                    Candidate to,
                    PovPanel op) {
        super(op);
        this.from = from;
        this.to   = to;
    }
}
