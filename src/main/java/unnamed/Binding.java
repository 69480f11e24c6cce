/*
 * Pairs an AppState owner with a Track ring; only the ring has a setter for later replacement.
 */
package unnamed;

class Binding {

    AppState owner;
    Track ring;

    public Binding(AppState owner, Track ring) {
        this.owner = owner;
        this.ring = ring;
    }

    public void setRing(Track ring) {
        this.ring = ring;
    }
}
