package unnamed;

/** A row of the animations tab that stands for a route. */
public class RouteNode implements TreeElement {
    /**
     * Set once at construction, so the node always answers the same route.
     */
    private final Route route;

    public RouteNode(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }
}
