package unnamed;

/** An entry of a {@link Roster}: a trip shown as a row of the outline tab. */
public class Item5 implements TreeElement {
    private final Roster roster;
    private final Tag2 trip;

    public Item5(Roster roster, Tag2 trip) {
        this.roster = roster;
        this.trip = trip;
    }

    public Roster getRoster() {
        return roster;
    }

    public Tag2 getTrip() {
        return trip;
    }

    @Override
    public String toString() {
        // A row with no trip shows as an empty string rather than "null".
        return trip != null ? trip.getLabel() : "";
    }
}
