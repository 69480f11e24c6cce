/*
 * Mutable holder that pairs a source, a point, a candidate and a boxed weight that may be null.
 */
package unnamed;

import geom.DoublePoint3;

public class CampaignSpec
{
    public Options2 source;
    public DoublePoint3 options;
    public Candidate criteria;
    public Double weight;
}
