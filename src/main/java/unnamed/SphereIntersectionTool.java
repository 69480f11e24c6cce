/*
 * Cuts a sphere where a disc lies and produces two SphereRegion pieces, one on each side of the
 * cut. Items are gathered in order, the sphere first and the disc second. canAccept checks the
 * disc, and fetchValue calls computeSphereIntersections and stores each region in the sphere's
 * group. processResult deselects the sphere before the superclass handles the result.
 */
package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;

import java.util.List;

import javax.swing.JToolBar;

public class SphereIntersectionTool extends ToolbarAction {
    private static final String[] strings;

    public SphereIntersectionTool(List<MenuEntry> entries, int index) {
        super(entries, index);
    }

    public SphereIntersectionTool(JToolBar toolbar, int index) {
        super(toolbar, index);
    }

    public SphereIntersectionTool(int index, List<ButtonFactory> factories) {
        super(index, factories);
    }

    @Override
    public List<ClassBinding> buildOptions() {
        // Sphere first, disc second; this order matches the casts of items 0 and 1 below.
        return CollectionUtil.listOf(new ClassBinding[] {new ClassBinding(SphereObject.class, new Message2(strings[0]), strings[3]), new ClassBinding(Disc.class, new Message2(strings[1]), strings[7])});
    }

    @Override
    public Message2 getIcon() {
        return new Message2(strings[5]);
    }

    @Override
    public String getLabel() {
        return strings[9];
    }

    @Override
    public boolean canAccept(Object object) {
        if (!super.canAccept(object)) {
            return false;
        }
        // An index of 1 is the slot of the second item, so only the disc is checked for validity.
        if (index == 1 && !((Disc) object).isValid()) {
            Log.logger.error(strings[8]);
            return false;
        }
        return true;
    }

    @Override
    public Object fetchValue() {
        SphereObject sphere = (SphereObject) items.get(0);
        Flags4[] flags = ToolbarAction.getKeys();
        Disc disc = (Disc) items.get(1);
        SphereRegion[] regions = SphereIntersectionTool.computeSphereIntersections(sphere, disc);
        // null comes only from an invalid disc; a disc that misses the sphere yields an empty
        // array instead.
        if (regions == null) {
            return null;
        }
        int index = 0;
        // without keys the first element is handled before the bound is checked
        boolean checkBound = flags != null;
        while (true) {
            if (checkBound && index >= regions.length) {
                return regions;
            }
            SphereRegion region = regions[index];
            // Each region goes into the sphere's group and is refreshed after it is stored.
            region.addToLibrary(Library.getInstance(), sphere.getGroup());
            region.refresh();
            index++;
            checkBound = true;
        }
    }

    /**
     * Returns null for an invalid disc, an empty array when the disc misses the sphere, and
     * otherwise two regions whose heights add up to the diameter.
     */
    public static SphereRegion[] computeSphereIntersections(SphereObject sphere, Disc disc) {
        Flags4[] flags = ToolbarAction.getKeys();
        if (!disc.isValid()) {
            Log.logger.error(strings[2]);
            return null;
        }
        // Both regions are created up front in the sphere's campaign.
        SphereRegion[] regions = new SphereRegion[2];
        boolean update = true;
        Campaign target = sphere.getCampaign();
        regions[0] = new SphereRegion(AppContext3.getInstance(), target);
        regions[1] = new SphereRegion(AppContext3.getInstance(), target);
        double radius = sphere.getRadius(update);
        // The disc's position and direction are moved from the disc's campaign into the sphere's,
        // so all distances share one frame.
        DoublePoint3 pointA = AppContext4.transformPoint(new DoublePoint3(disc.getPosition()), disc.getCampaign(), target);
        DoubleVector3 dir = AppContext4.transformVector(disc.getDirection(), disc.getCampaign(), target);
        FloatPoint3 origin = sphere.getPosition();
        DoublePoint3 sphereUnits = new DoublePoint3(origin);
        DoublePoint3 closest = new DoublePoint3();
        // Both lines use the disc direction, one through the disc position and one through the
        // sphere center; the result d keeps its sign for the steps below.
        double distanceBetweenLines = Distances.lineDistance(pointA.x, pointA.y, pointA.z, dir.x, dir.y, dir.z, sphereUnits.x, sphereUnits.y, sphereUnits.z, dir.x, dir.y, dir.z, closest);
        double distanceFromSphereCenterToIntersectionLine = Math.abs(distanceBetweenLines);
        // At or beyond the radius the disc does not cut the sphere, e.g. d 5 with radius 5 gives
        // no regions.
        if (distanceFromSphereCenterToIntersectionLine >= radius) {
            return new SphereRegion[0];
        }
        // Radius of the cut circle: radius 5 and d 3 give 4.
        double radialDistanceFromIntersectionToCenter = Math.sqrt(radius * radius - distanceBetweenLines * distanceBetweenLines);
        float radialSign = 1.0f;
        int index = 0;
        // one region on each side of the line, the direction flipped for the second
        boolean checkBound = flags != null;
        while (true) {
            if (checkBound && index >= 2) {
                return regions;
            }
            SphereRegion region = regions[index];
            // Heights are the radius plus or minus d: radius 5 and d 3 give 8 and then 2, together
            // the diameter of 10.
            region.setHeightValue((float)(radius + distanceBetweenLines * (double)radialSign), update);
            region.setRadiusValue((float)radialDistanceFromIntersectionToCenter, update);
            region.setRadiusScaled((float)radius, update);
            String sourceLabel = sphere.getDisplayName();
            String diskLabel = disc.getDisplayName();
            String strDesc = sourceLabel;
            int nums = index + 1;
            // Labels are numbered 1 and 2.
            region.setLabel(strings[4] + nums + " " + strDesc + strings[6] + diskLabel, false);
            FloatPoint3 position = new FloatPoint3(origin);
            FloatVector3 vec = new FloatVector3(dir);
            // Both dir and the sign flip after each region, so the offset dir times d is the same
            // for both; with d 3 both regions sit at origin plus 3 along dir.
            FloatVector3 shifted = Distances.scaled(vec, (float)distanceBetweenLines * radialSign);
            position.add(shifted);
            region.setPosition((Coordinate) position, true);
            // scale changes dir in place, so the first region gets the reversed direction and the
            // second gets the original one back.
            dir.scale(-1.0);
            region.setRadiusFrom(dir);
            radialSign = (float)((double)radialSign * -1.0);
            ++index;
            checkBound = true;
        }
    }

    @Override
    protected Outcome processResult(Object object) {
        SphereObject sourceSphere = (SphereObject) items.get(0);
        if (sourceSphere != null) {
            // The source sphere is deselected before the superclass handles the result.
            sourceSphere.setSelected(false, true);
        }
        return super.processResult(object);
    }

    static {
        // Ten slots match the indexes 0 to 9 used in this class.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u001b';
        int offset = -1;
        int seed = 59;
        boolean lastPass = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            // each character is xored with the pass seed and a seven-entry key
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 120;
                        break;
                    case 3:
                        key = 24;
                        break;
                    case 4:
                        key = 68;
                        break;
                    case 5:
                        key = 54;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '0';
            offset = -1;
            seed = 81;
            lastPass = true;
        }
        strings = decoded;
    }
}
