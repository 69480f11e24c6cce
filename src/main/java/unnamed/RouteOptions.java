package unnamed;

import geom.DoubleVector3;

/**
 * Options of an automatic route layout, handed to the layout as the payload of its job: how detailed
 * and grouped the route is, and the tag directions (with the campaigns they are given in) of its start,
 * middle and end.
 */
public class RouteOptions {
    public boolean detailed;
    public boolean grouped;
    public DoubleVector3 startTags;
    public Campaign startMeta;
    public DoubleVector3 midTags;
    public Campaign midMeta;
    public DoubleVector3 endTags;
    public Campaign endMeta;
}
