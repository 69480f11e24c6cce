package unnamed;

import geom.DoubleVector3;

/**
 * Options of an automatic route layout, handed to the layout as the payload of its job: how detailed
 * and grouped the route is, and the tag directions (with the campaigns they are given in) of its start,
 * middle and end; whether the built sheet is placed in its campaign (aligned, mirrored in y, with smoothed
 * edges), added to the open view, and whether the layout hands back its result label.
 */
public class RouteOptions {
    public boolean detailed;
    public boolean grouped;
    /**
     * Each tag direction pairs with the campaign that follows it (start, middle, end), the same
     * pairing RouteContext keeps in fields of these names.
     */
    public DoubleVector3 startTags;
    public Campaign startMeta;
    public DoubleVector3 midTags;
    public Campaign midMeta;
    public DoubleVector3 endTags;
    public Campaign endMeta;
    public boolean placeInCampaign;
    public boolean alignEdges;
    public boolean mirrorY;
    public boolean smoothEdges;
    public boolean addToView;
    public boolean returnLabel;
}
