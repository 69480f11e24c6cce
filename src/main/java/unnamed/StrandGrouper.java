package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class StrandGrouper {
    private static final double SPACING_FACTOR = 0.1;
    private static final double TOLERANCE = 0.1;
    
    private Settings3 groups;
    
    public StrandGrouper() {
        groups = new Settings3();
    }
    
    public StrandGrouper(List<Cylinder2> segments) {
        groups = new Settings3();
        
        if(CollectionUtil.isEmpty(segments)) return;
        
        for(Cylinder2 segment : segments) {
            addSegment(segment);
        }
    }
    
    public void addSegment(Cylinder2 segment) {
        if(segment == null) return;
        FloatPoint3 center = segment.getCenter(false);
        FloatPoint3 min = segment.getFloatEndpoint(0, false);
        FloatPoint3 max = segment.getFloatEndpoint(1, false);
        FloatVector3 direction = segment.getFloatDirection(false);
        
        double radius = segment.getDiameter(false) / 2.0f;
        
        if(center == null || min == null || max == null || direction == null) return;
        
        boolean added = false;
        final Transform frame = new Transform(segment.getTransform());
        for(Object element : groups.entries()) {
            final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
            final Transform frameMatch = (Transform) entry.getKey();
            final Settings3 group = (Settings3) entry.getValue();
            final List<Cylinder2> segments = (ArrayList<Cylinder2>)group.get(keys[4]);
            final double spacing = group.getDouble(keys[10], 0);
            final Transform localFrame = (Transform)group.get(keys[7]);
            localFrame.update();
            final FloatVector3 position = localFrame.getTranslation();
            if(!Stats.approxEqual(spacing, radius)) continue;
            if(Math.abs(Distances.dot(position, direction)) < 0.8) continue;
            final List<FloatPoint3> points = new ArrayList<>();
            points.add(min);
            points.add(max);
            for(Cylinder2 arc : segments) {
                points.add(arc.getFloatEndpoint(0, false));
                points.add(arc.getFloatEndpoint(1, false));
            }
            SolverState eq = EllipsoidFitter.fit(points, (short[]) null);
            if(eq == null || eq.roots == null || eq.index <= 0 || eq.index >= 3) continue;
            final DoubleVector3 root = eq.roots[eq.index];
            if(root == null) continue;
            final DoublePoint3 offset = eq.finder;
            if(offset == null) continue;
            boolean fitsAll = true;
            for(FloatPoint3 item : points) {
                final double itemDistance = Distances.distanceTo(item, offset, root);
                if(itemDistance > SPACING_FACTOR * spacing) {
                    fitsAll = false;
                    break;
                }
            }
            if(!fitsAll) continue;
            segments.add(segment);
            double radiusAverage = 0;
            for(Cylinder2 arc : (Iterable<Cylinder2>)segments) {
                radiusAverage += arc.getDiameter(false) * 0.5;
            }
            radiusAverage /= segments.size();
            group.put(keys[9], radiusAverage);
            Transform optimizedFrame = new Transform();
            optimizedFrame.setTranslation((Tuple3d) offset);
            optimizedFrame.setDirection(root, false);
            group.put(keys[8], optimizedFrame);
            added = true;
            break;
        }
        if(!added) {
            Settings3 group = new Settings3();
            List<Cylinder2> segments = new ArrayList<>();
            segments.add(segment);
            group.put(keys[1], segments);
            group.getDouble(keys[9], radius);
            group.put(keys[8], frame);
            groups.put(frame, group);
        }
    }
    
    public List<Settings3> buildStrands() {
        List<Settings3> strands = new ArrayList<>();
        for(Object element : groups.entries()) {
            final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
            final Transform frame = (Transform) entry.getKey();
            final Settings3 group = (Settings3) entry.getValue();
            final List<Cylinder2> segments = (ArrayList<Cylinder2>)group.get(keys[1]);
            group.getDouble(keys[9], 0.0);
            final Transform localFrame = (Transform)group.get(keys[8]);
            localFrame.update();
            localFrame.getTranslation();
            List<Cylinder2> orderedSegments = new ArrayList<>();
            List<Double> orderedSegmentDistances = new ArrayList<>();
            for(Cylinder2 segment : segments) {
                DoublePoint3 min = segment.getEndpoint(0, false);
                DoublePoint3 max = segment.getEndpoint(1, false);
                final DoubleVector3 direction = segment.getDirection(false);
                final double sign = localFrame.evaluateSigned(direction.x, direction.y, direction.z);
                if(sign < 0) {
                    // flip the segment so it points along the frame
                    segment.setEndpoints(max, min, 0.5 * segment.getDiameter(false));
                    segment.normalize();
                    min = segment.getEndpoint(0, false);
                    max = segment.getEndpoint(1, false);
                    segment.getDirection(false);
                }
                final double lDistance = Math.min(localFrame.project(min.x, min.y, min.z), localFrame.project(max.x, max.y, max.z));
                int insertionIndex = -1;
                
                for(int i = 0; i < orderedSegments.size(); i++) {
                    if(lDistance < orderedSegmentDistances.get(i)) {
                        insertionIndex = i;
                        break;
                    }
                }
                
                if(insertionIndex == -1) {
                    orderedSegments.add(segment);
                    orderedSegmentDistances.add(lDistance);
                } else {
                    orderedSegments.add(insertionIndex, segment);
                    orderedSegmentDistances.add(insertionIndex, lDistance);
                }
            }
            
            int i = 1;
            Settings3 localGroups = new Settings3();
            Cylinder2 previous = orderedSegments.get(0);
            List<Cylinder2> localGroup = new ArrayList<>();
            localGroup.add(previous);
            localGroups.put(i++, (Object)localGroup);
            for(int j = 1; j < orderedSegments.size(); j++) {
                final Cylinder2 arc = orderedSegments.get(j);
                final DoublePoint3 previousEnd = previous.getEndpoint(1, false);
                final DoublePoint3 arcStart = arc.getEndpoint(0, false);
                final double previousDelta = localFrame.project(previousEnd.x, previousEnd.y, previousEnd.z);
                final double arcDelta = localFrame.project(arcStart.x, arcStart.y, arcStart.z);
                final double delta = arcDelta - previousDelta;
                if(delta < TOLERANCE) {
                    localGroup.add(arc);
                } else {
                    localGroup = new ArrayList<Cylinder2>();
                    localGroup.add(arc);
                    localGroups.put(i++, (Object)localGroup);
                }
                previous = arc;
            }
            
            final List<Settings3> localStrands = new ArrayList<>();
            group.put(keys[0], localStrands);
            for(Object localElement : localGroups.entries()) {
                final List<Cylinder2> arcs = (ArrayList<Cylinder2>)((Map.Entry<?, ?>) localElement).getValue();
                final DoublePoint3 start = arcs.get(0).getEndpoint(0, false);
                final DoublePoint3 end = arcs.get(arcs.size() - 1).getEndpoint(1, false);
                double radiusAverage = 0;
                for(Cylinder2 arc : arcs) radiusAverage += 0.5 * arc.getDiameter(false);
                radiusAverage /= arcs.size();
                Settings3 strand = new Settings3();
                strand.put(keys[3], radiusAverage);
                strand.put(keys[2], start);
                strand.put(keys[6], end);
                strand.put(keys[5], arcs);
                localStrands.add(strand);
                strands.add(strand);
            }
        }
        return strands;
    }
    
    private static final String[] keys;
    // Decodes the lookup keys from length-prefixed, xor-masked chunks
    static {
        String[] decoded = new String[11];
        int num = 0;
        String current = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        int xor = 54;
        boolean lastBlock = false;
        while (!current.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            final char[] chars = current.substring(pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0: mask = 70; break;
                    case 1: mask = 77; break;
                    case 2: mask = 33; break;
                    case 3: mask = 86; break;
                    case 4: mask = 56; break;
                    case 5: mask = 73; break;
                    default: mask = 118; break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (xor ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[num++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = current.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            current = "";
            length = "".length();
            chunkLength = '\u000b';
            pos = -1;
            xor = 53;
            lastBlock = true;
        }
        keys = decoded;
    }
}
