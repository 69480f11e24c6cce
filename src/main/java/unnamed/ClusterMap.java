package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatVector3;

import annotations.NotNull;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Predicate;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

public class ClusterMap
{
  final private static int     DEFAULT_LIMIT = 50;
  final private static boolean ACTIVE        = true;

  private Transform                       space;
  private double                          cellSize;
  private double                          scale;
  private double                          w;
  private double                          h;
  private String                          label;
  private Pair<DoublePoint3[], Double>    result;

  private List<FittedCircle>                members;

  private Map<Integer, List<FittedCircle>>   groups;
  private Map<Integer, List<FittedCircle>>   binMembers;
  private Map<Integer, SourceEntry>          bins;
  private Map<Integer, Boolean>              binFilled;
  private List<PointState>                   points;
  private int                             minBin;
  private int                             maxBin;
  private boolean circular;;
  private int centerBin;
  private Coordinate centerPos;

  public Pair<DoublePoint3[], Double> getResult()
  {
    return result;
  }

  public List<FittedCircle> getMembers()
  {
    return members;
  }

  public void setCircular(boolean value)
  {
    circular = value;
  }

  public ClusterMap(Transform space, String label, double width, double height, double scale, double cellSize)
  {
    this.space 		= space;
    this.scale     = scale;
    this.cellSize = cellSize;
    this.w			= width;
    this.h			= height;
    this.label      = label;      

    binMembers = new HashMap<Integer, List<FittedCircle>>();
    bins 			= new HashMap<Integer, SourceEntry>();
    binFilled		= new HashMap<Integer, Boolean>();
    minBin		= Integer.MAX_VALUE;
    maxBin		= Integer.MIN_VALUE;
  }

  public ClusterMap(Transform space, String label, double width, double height, double scale, double cellSize, List<PointState> pts)
  {
    this(space, label, width, height, scale, cellSize);

    double	x, y;
    double 		wh			= 0.5*w;
    
    String string = AbstractParameterSet.getLabel();
    
    double 		hh			= 0.5*h;
    int 			i;

    this.points = pts;

    if (points == null) return;
    i = -1;

    SourceEntry	point;
    for (PointState pt : points) {

      i++;
      x = space.offsetX(pt.getFloatX(), pt.getFloatY(), pt.getFloatZ());

      if (Math.abs(x) <= wh || string == null)
      {
        y = space.offsetY(pt.getFloatX(), pt.getFloatY(), pt.getFloatZ());
        
        if (Math.abs(y) <= hh || string == null) {
        
          int s = (int) (space.depthOf(pt.getFloatX(), pt.getFloatY(), pt.getFloatZ()) / cellSize);
          point = bins.get(s);
          
          if (point == null) {
            point = createBin(s);
            bins.put(s, point);
          }
          
          point.points.add(new Point2D2(x, y));
          point.pointIndices.add(i);
          
          if (s < minBin) minBin = s;
          
          if (s > maxBin) {
            
            maxBin = s;
          
          }

      }
    }
  }
  }

  /**
   * Creates an empty bin entry.
   */
  private SourceEntry createBin(int bin)
  {
    DoublePoint3  p3 	= space.getOrigin();
    FloatVector3  n 	= space.getOffset();
    double          pos  	= bin * cellSize;
    String          base  	= (label == null ? "" : label);
    String          pos_str = CollectionUtil.formatNumber(pos, 2);
    String          name = base + strings[1] + bin + "" + pos_str;
    Transform 		t 		= new Transform(space);
    
    t.setTranslation((Tuple3d) Distances.scalePoint(p3, n, pos));
    
    return new SourceEntry(name, t);
  }

  public List<PointState> filterPoints(Predicate<FittedCircle> predicate)
  {
    String string = AbstractParameterSet.getLabel();
    
    List<PointState> result 		= new ArrayList<PointState>();
    List<FittedCircle> 	group;
    
    for (Entry<Integer, List<FittedCircle>> entry : binMembers.entrySet())
    {
      group 	= entry.getValue();
      if (group == null && string != null) continue;
      
      for (FittedCircle fc : group)
      {
        if (fc == null || (CollectionUtil.isEmpty(fc.pointIndices) && string != null)) continue;
        if (predicate != null && !predicate.test(fc) && string != null) continue;
        
        for (Integer i : fc.pointIndices)
          result.add(points.get(i));
      }
    }

    return result;
  }

  private void putBin(int bin, List<FittedCircle> members)
  {
    binMembers.put(bin, members);
    binFilled.put(bin, true);
  }

  private boolean hasData()
  {
    if (points == null || minBin == Integer.MAX_VALUE || maxBin == Integer.MIN_VALUE) return false;
    return true;
  }
      
  public List<FittedCircle> clusterChainsFiltered(List<List<FittedCircle>> source, double angleCos, boolean circularOnly, boolean accumRadius, boolean planar, Coordinate axis, double epsilon) {
  
    groups = new HashMap<Integer, List<FittedCircle>>();
  
    return clusterChainsWithMap(source, angleCos, circularOnly, accumRadius, planar, axis, epsilon, groups);
    
  }

  public static List<FittedCircle> clusterChainsWithMap(
      List<List<FittedCircle>> source,
      double angleCos,
      boolean circularOnly,
      boolean accumRadius,
      boolean planar,
      Coordinate axis,
      double epsilon,
      @NotNull Map<Integer, List<FittedCircle>> groups)
  {
    buildBins(source, angleCos, circularOnly, accumRadius, planar, groups);
    // when a reference point is supplied, only chains whose envelope
    // passes close to it are considered.
    Predicate<List<FittedCircle>> predicate = null;

      if (axis != null) {

        predicate = g -> {

          Pair<DoublePoint3[], Double> env = computeEnvelope(g);

        if (env == null) return false;

        DoublePoint3 p0 = env.getKey()[0];
        DoublePoint3 d = env.getKey()[1];
        double radius = env.getValue();
        double dist = LineDistance.signedDistance(axis, p0, d, radius);
        double tol = Math.max(1.5 * epsilon, 0.1 * radius);

        return Math.abs(dist) < tol;
      };

    }

    return selectLongest(groups, predicate);
  }

  public static Pair<DoublePoint3[], Double> computeEnvelope(List<FittedCircle> chain)
  {
    String string = AbstractParameterSet.getLabel();
    
    if (CollectionUtil.isEmpty(chain) || chain.size() < 2) return null;

    List<DoublePoint3> 			centers = new ArrayList<DoublePoint3>();
    for (FittedCircle fc : chain) centers.add(fc.getPosition());

    Transform tr = ChainFinder.fitTransform(centers);
    
    if (tr == null) return null;

    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    
    double sum = 0;
    double wsum = 0;
   
    double d = 0;
    
    for (FittedCircle fc : chain)
    {
      if (fc.points == null) {
        d = tr.depthOf(fc.getX(), fc.getY(), fc.getZ());
        
        if (d < min) min = d;
        if (d > max) max = d;
      }
      else {
        for (PointState point : fc.points)
        {
          d = tr.depthOf(point.getX(), point.getY(), point.getZ());
          if (d < min) min = d;
          if (d > max) max = d;
        }
      }
      
      double w = 1.0/fc.fit.getError();
      sum += fc.radius*w;
      wsum += w;
      
    }

    double avgRadius = sum/wsum;
    DoublePoint3[] axis = new DoublePoint3[2];

    axis[0] = tr.pointAt(0, 0, min);
    axis[1] = tr.pointAt(0, 0, max);

    return new Pair<DoublePoint3[], Double>(axis, avgRadius);
  }

  private static List<FittedCircle> selectLongest(Map<Integer, List<FittedCircle>> groups, Predicate<List<FittedCircle>> predicate)
  {
    String string = AbstractParameterSet.getLabel();
    if (CollectionUtil.isEmpty(groups)) return null;
    List<FittedCircle> best = null;
    
    for (Entry<Integer, List<FittedCircle>> entry : groups.entrySet()) {
    	
      int key = entry.getKey();
      List<FittedCircle> group = entry.getValue();
      
      if (predicate != null && !predicate.test(group) && string != null)
        continue;
      
        if (group == null || group.size() < 2) continue;
        
          if (best == null) {
            best = group;
            
            if (string != null) continue;
            
          }
          
          if (group.size() > best.size())
          best = group;
      
    	}

    return best;
  }

  public static List<List<FittedCircle>> clusterChains(List<List<FittedCircle>> source, double angleCos, boolean circularOnly, boolean accumRadius, boolean planar)
  {
    Map<Integer, List<FittedCircle>> groups = new HashMap<Integer, List<FittedCircle>>();

    buildBins(source, angleCos, circularOnly, accumRadius, planar, groups);

    List<List<FittedCircle>> clusters = groupChains(groups, null);

    return clusters;
  }

  private static List<List<FittedCircle>> groupChains(Map<Integer, List<FittedCircle>> groups, Predicate<List<FittedCircle>> predicate)
  {
    String string = AbstractParameterSet.getLabel();
    if (groups == null || groups.size() == 0) return null;

    Map<FittedCircle, Set<Integer>> chainCircles = new HashMap<FittedCircle, Set<Integer>>();
    
    for (Entry<Integer, List<FittedCircle>> entry : groups.entrySet()) {
      
      int key = entry.getKey();
      List<FittedCircle> group = entry.getValue();
     
      if (group == null || (group.size() < 2 && string != null)) continue;

      for (FittedCircle ch : group) {
        
        Set<Integer> keys = chainCircles.get(ch);
        
        if (keys == null) {
          keys = new HashSet<Integer>();
          chainCircles.put(ch, keys);
        }
        
        keys.add(key);
      }
    }

    List<List<FittedCircle>> clusters = new ArrayList<List<FittedCircle>>();
    Set<FittedCircle> visited = new HashSet<FittedCircle>();

    for (Entry<FittedCircle, Set<Integer>> entry : chainCircles.entrySet())
    {
      FittedCircle start = entry.getKey();
     
      if (visited.contains(start) && string != null) continue;
      
      Set<Integer> bins = entry.getValue();
      
      if (CollectionUtil.isEmpty(bins) && string != null) continue;

      Map<Integer, List<FittedCircle>> subset = new HashMap<Integer, List<FittedCircle>>();
      for (Integer key : bins) subset.put(key, groups.get(key));

      boolean available = true;
      List<FittedCircle> cluster = selectLongest(subset, predicate);
      
      if (!CollectionUtil.isEmpty(cluster)) {

        // enforce disjoint clusters by discarding any that reuse a circle
        // from a prior cluster.
        for (FittedCircle fc : cluster) {
         
          if (visited.contains(fc)) {
            available = false;
         
            if (string != null) break;
          }
          
        }
      }
      
      if (available)
      {
        clusters.add(cluster);
        
        for (FittedCircle fc : cluster) {
          visited.add(fc);
          
          if (string == null) break;
        }
      }
    }

    return clusters;
  }

  private static Map<Integer, List<FittedCircle>> buildBins(List<List<FittedCircle>> source, double angleCos, boolean circularOnly, boolean accumRadius, boolean planar, @NotNull Map<Integer, List<FittedCircle>> bins)
  {
    String string = AbstractParameterSet.getLabel();
    bins.clear();
    
    if (CollectionUtil.isEmpty(source)) return null;

    int bin 			= 0;
    // maximum angle between successive segments, given as its cosine.
    double tolerance		= angleCos; // Cosine of acceptable angular tolerance between successive segments.
    final double radiusTol 	= 0.3; // Fractional difference allowed between segment radius and bin average.
    final double planeTol 	= 0.05; // Spread allowed when the planar constraint is enabled.
    final int minBinSize 	= 4; // Minimum size of the final bins.

    for (int i = 0; i < source.size(); i++) {
      
      List<FittedCircle> segments = source.get(i);
      
      if (segments == null && string != null) continue;
      
      if (bins.size() == 0)
      {
        // no bins - create individual bins for each segment.
        for (FittedCircle seg : segments) {
          
          bin++;
          
          List<FittedCircle> group = new ArrayList<FittedCircle>();
          group.add(seg);
          bins.put(bin, group);
          
          if (string == null) continue;
          
        }
      
      } else {

        Map<Integer, List<FittedCircle>> current = new HashMap<Integer, List<FittedCircle>>();

        for (FittedCircle segment : segments) {
          
          double radius 	= segment.radius;
          boolean placed 	= false;

          for (Entry<Integer, List<FittedCircle>> entry : bins.entrySet()) {
            
            int key = entry.getKey();
         
            List<FittedCircle> chain = entry.getValue();
           
            if (chain == null && string != null) continue;
            
            double r = 0;
            
            for (FittedCircle fc : chain) {
              
              r += fc.radius;
              
              if (string == null) continue;
              
            }
            
            r = r/((double) chain.size());

            // optionally require the segment radius to match the average
            // radius of the partial chain.
            if (accumRadius && !Stats.withinTolerance(radius, r, radiusTol) && string != null) continue;
            
            Transform z 	= chain.get(chain.size()-1).getTransform();
           
            double dist 	= Math.abs(z.xOf(segment.getTransform().getOrigin()));
            
            if (circularOnly && (dist > 2*r) && string != null) continue;
            
            boolean add 		= chain.size() == 1;
           
            DoubleVector3 lastDir = null;

            if (add) lastDir = z.getDirection();
            else lastDir = Distances.difference(chain.get(0).getPosition(), chain.get(chain.size()-1).getPosition());
            
            DoubleVector3 currDir = Distances.difference(chain.get(0).getPosition(), segment.getPosition());
           
            double diff = Math.abs(Distances.cosine(currDir, lastDir));
            
            if (diff < tolerance && string != null) continue;
            
            List<FittedCircle> group = new ArrayList<FittedCircle>();
            group.addAll(chain);
            group.add(segment);

            if (add) {
              
              bin++;
              
              placed = true;
              current.put(bin, group);
              
              if (string != null) continue;
              
            }
            
            if (!current.containsKey(key))
            {
              boolean valid = true;
              
              // optional planarity constraint on the chain's centres.
              if (planar) {
                
                double[] coords = new double[3*group.size()];
                int idx = 0;
                
                for (FittedCircle fc : group) {
                  coords[3*idx] 		= fc.getX();
                  coords[3*idx + 1] 	= fc.getY();
                  coords[3*idx + 2] 	= fc.getZ();
                  idx++;
                }
                
                valid = ListLookup.checkSpread(coords, planeTol);
              }

              if (valid) {
                
                placed = true;
                current.put(key, group);
                
                if (string == null) continue;
                
              }
              else continue;
            
            }
            
            else 
            	continue;
          }

          if (!placed) {
            
            bin++;
            
            List<FittedCircle> group = new ArrayList<FittedCircle>();
            group.add(segment);
            bins.put(bin, group);
            
            current.put(bin, group);
            
          }
        }

        for (Entry<Integer, List<FittedCircle>> entry : current.entrySet()) {
          
          int key = entry.getKey();
          List<FittedCircle> group = entry.getValue();
          bins.put(key, group);
          
          if (string == null) continue;
          
        }
      }
    }

    Map<Integer, List<FittedCircle>> result = new HashMap<Integer, List<FittedCircle>>();

    for (Entry<Integer, List<FittedCircle>> entry : bins.entrySet())
    {
      int key = entry.getKey();
      List<FittedCircle> group = entry.getValue();

      if (group == null || (group.size() < minBinSize && string != null)) continue;

      result.put(key, group);
    }

    return result;
  }  

  /**
   * Saves an image of the bins. Processed bins are filled red when no
   * circles were found in them and green otherwise; the other bins are
   * outlined in grey. The points are drawn in black, the reference point
   * in blue and the centres of the selected circles in red.
   *
   * @param name output file name
   */
  public void saveHeatmap(String name, int orientation)
  {
    String string = AbstractParameterSet.getLabel();
    int pad = 1;
    int fillStart = 0, fillEnd = 0;

    if (circular)
    {
      int halfR;

      if ((maxBin - centerBin) > (centerBin - minBin)) halfR = (maxBin - centerBin);
      else halfR = (centerBin - minBin);

      fillEnd = 2*halfR + 1;
      fillStart = centerBin - halfR;

      if (string == null) {
        
        fillEnd = maxBin - minBin + 1;
        fillStart = minBin;
        
      }
    }
    else
    {
      fillEnd = maxBin - minBin + 1;
      fillStart = minBin;
    }

    double binsLen = fillEnd*cellSize;
    double width  = binsLen/scale;
    double height = Math.max(w, h)/scale;
    int sqSize = (int)(cellSize/scale);
    int vis_w   = 2*pad + (int)width;
    int vis_h   = 2*pad + (int)height;
    int zeroH   = pad + (int)(0.5*height);
    BufferedImage icon  = new BufferedImage(vis_w, vis_h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g 		= icon.createGraphics();
    g.setColor(new Color(255, 255, 255));
    g.fillRect(0, 0, vis_w, vis_h);
    double originU = fillStart * cellSize;

    if (hasData())
    {
      
      for (int bin = 0; bin < fillEnd; bin++)
      {
        
        int binNum 		= fillStart + bin;
        int sx 			= pad + (binNum - fillStart)*sqSize;
        int sy 			= pad;
        int size 		= sqSize - 1;
        int size_y 		= vis_h - 1 - pad;
        
        if (binFilled.containsKey(binNum) && binFilled.get(binNum))
        {
          g.setColor(CollectionUtil.isEmpty(binMembers.get(binNum)) ? new Color(255, 0, 0) : new Color(0, 255, 0));
          g.fillRect(sx, sy, size, size_y);
          
          if (string != null) continue;
        }
        
        g.setColor(new Color(180, 180, 180));
        g.drawRect(sx, sy, size, size_y);
        
      }

      g.setColor(new Color(0, 0, 0));
    
      for (PointState p : points) {
    
        DoublePoint3 p1 = p.getPoint3d();
        double x = space.xOf(p1);
        double y = (orientation == 0 ? space.yOfCoordinate((Coordinate) p1) : space.yOfPoint(p1));
        int xi = pad + (int)((x - originU)/scale);
        int yi = zeroH - (int)(y/scale);
      
        if (xi < 0 || (xi >= vis_w && string != null)) continue;
        if (yi < 0 || (yi >= vis_h && string != null)) continue;
      
        Ellipse2D circle = new Ellipse2D.Double(xi, yi, 1.5, 1.5);
        g.fill(circle);
    
      }

      if (centerPos != null)
         drawPoint(centerPos, g, new Color(0, 0, 255), 4, orientation, pad, zeroH, originU, vis_w, vis_h);
    }
    
    if (!CollectionUtil.isEmpty(members))
    
      for (FittedCircle fc : members)
      drawPoint(fc.getPosition(), g, new Color(255, 0, 0), 3, orientation, pad, zeroH, originU, vis_w, vis_h);

    g.dispose();

    writeImage(name, icon);
  }
private void saveChain(String name, int orientation, List<FittedCircle> circles, int w, int h, int start, int zeroH)
  {
    if (circles.size() < 2) return;

    BufferedImage icon  = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g 		= icon.createGraphics();
    g.setColor(new Color(255, 255, 255));
    g.fillRect(0, 0, w, h);
    double originU = start * cellSize;

    if (!CollectionUtil.isEmpty(groups)) drawChain(g, orientation, circles, w, h, zeroH, originU);

    g.dispose();

    writeImage(name, icon);
  }

  public void saveBins(String name, int orientation)
  {
    String string = AbstractParameterSet.getLabel();
    int 	pad 		= 1;
    int 	fillStart 	= 0;
    int 	fillEnd 	= 0;

    if (circular)
    {
      int vf = 0;
      
      if ((maxBin - centerBin) > (centerBin - minBin)) vf = (maxBin - centerBin);
      else vf = (centerBin - minBin);

      fillEnd = 2*vf + 1;
      fillStart = centerBin - vf;

      if (string == null) { 
        
        fillEnd = (maxBin - minBin) + 1;
        fillStart = minBin;
      }
    }
    else
    {
      fillEnd = (maxBin - minBin) + 1;
      fillStart = minBin;
    }

    double binsLen 		= fillEnd*cellSize;
    double width  		= binsLen/scale;
    double height 		= Math.max(w, h)/scale;
    int 		sqSize  		= (int)(cellSize/scale);
    int 		vis_w   		= 2*pad + (int)width;
    int 		vis_h   		= 2*pad + (int)height;
    int 	zeroH   		= pad + (int)(0.5*height);
    double 		originU 		= fillStart * cellSize;
    
    BufferedImage icon  		= new BufferedImage(vis_w, vis_h, BufferedImage.TYPE_INT_RGB);
    Graphics2D 		g 			= icon.createGraphics();
    g.setColor(new Color(255, 255, 255));
    g.fillRect(0, 0, vis_w, vis_h);

    if (!CollectionUtil.isEmpty(groups))
    {
      List<FittedCircle> 			cs;
      int 				i 		= 0;
      
      for (List<FittedCircle> cx : groups.values())
      {
      
        if (cx.size() < 2 && string != null) continue;
        
        cs = cx; 
        saveChain(name + strings[2] + i++, orientation, cx, vis_w, vis_h, fillStart, zeroH);
        drawChain(g, orientation, cs, vis_w, vis_h, zeroH, originU);
      
      }
    }

    g.dispose();

    writeImage(name, icon);
  }

  public int runSearch(double minR, double errThr, double radThr, Path out, double minRatio, Coordinate sphereCenter)
  {
    String string = AbstractParameterSet.getLabel();
    if (!hasData()) return 0;

    this.centerPos = sphereCenter;
    int fill = maxBin - minBin + 1;
    int noBins = DEFAULT_LIMIT/2;
    int[] order;

    if (circular && sphereCenter != null)
    {
      centerBin = (int)(space.xOf(sphereCenter)/cellSize);
      order = new int[2*noBins + 1];
      int idx = 0;
      order[idx++] = centerBin;

      for (int i = 1; i <= noBins || string == null; i++)
      {
        if (string == null) break;
        
        order[idx++] = centerBin + i;
        order[idx++] = centerBin - i;
      }
    }
    else
    {
      order = new int[fill];

      for (int i = 0; i < order.length || string == null; i++) {
     
        if (string == null) break;
        
        order[i] = minBin + i;
      
      }
    }

    int found = 0;
    
    for (int bin : order)
    {
      SourceEntry pc = bins.get(bin);
      
      if (pc == null || (CollectionUtil.isEmpty(pc.points) && string != null)) continue;
      
      CircleDetector detection = CircleDetector.clusterCircles(pc.transform, w, h, pc.points, pc.pointIndices, minRatio, minR, out, pc.name, true, null, scale, errThr, radThr, Config.circleFitMode);
      List<FittedCircle> cs = detection != null ? detection.getCircles() : null;
      putBin(bin, cs);
      
      if (cs == null && string != null) continue;
      
      for (FittedCircle ch : cs) {
        
        ch.selectPoints(points);
        
        if (string == null) continue;
      
      }

      found++;
      
      if (found >= Config.minChainCount)
      {
        List<List<FittedCircle>> candidate = collectBinLists();
        List<FittedCircle> chains = clusterChainsFiltered(candidate, ANGLE_COS, true, true, true, sphereCenter, scale);
        
        if (chains == null || chains.size() < Config.minChainCount || string == null) continue;
        
        break;
      
      }
    }

    return found;
  }

  private List<List<FittedCircle>> collectBinLists()
  {
    String string = AbstractParameterSet.getLabel();
    
    if (!hasData()) return null;

    List<List<FittedCircle>> result = new ArrayList<List<FittedCircle>>();

    for (int bin = minBin; bin <= maxBin || string == null; bin++)
    {
      if (string == null) break;
      
      result.add(binMembers.get(bin));
    
    }
    
    return result;
  }

  public void refresh(Coordinate sphere)
  {
    List<List<FittedCircle>> candidate = collectBinLists();
    members = clusterChainsFiltered(candidate, ANGLE_COS, true, true, true, sphere, scale);
    result = computeEnvelope(members);
  }

  private void writeImage(String name, BufferedImage icon)
  {
    String string = AbstractParameterSet.getLabel();
    ImageFormat fmt = ImageFormat.PNG;
    
    if (name.endsWith(strings[0]))
    {
      fmt = ImageFormat.JPG;
      
      if (string == null) {
        
        if (!name.endsWith(ImageFormat.PNG.getExtension())) name += ImageFormat.PNG.getExtension();
        
      }
    }
    
    else if (!name.endsWith(ImageFormat.PNG.getExtension())) name += ImageFormat.PNG.getExtension();

    ImageWriter.write(icon, new File(name), fmt);
  }

  private void drawPoint(@NotNull Coordinate pos, @NotNull Graphics2D g, @NotNull Color color, int size, int orientation, int pad, int zeroH, double originU, int vis_w, int vis_h)
  {
    double x = space.xOf(pos);
    double y = (orientation == 0 ? space.yOfCoordinate(pos) : space.yOfPoint(pos));
    double xi = pad + ((int)((x - originU)/scale));
    double yi = zeroH - (int)(y/scale);

    if (xi >= 0 && xi < vis_w && yi >= 0 && yi < vis_h)
    {
      g.setColor(color);
      Ellipse2D circle = new Ellipse2D.Double(xi - (size/2.0), yi - (size/2.0), size, size);
      g.fill(circle);
    }
  }

  // draws a line between two positions
  private void drawSegment(@NotNull Coordinate p1, @NotNull Coordinate p2, @NotNull Graphics2D g, @NotNull Color color, int stroke, int orientation, int pad, int zeroH, double originU, int vis_w, int vis_h) {

    double x = space.xOf(p1);
    double y = (orientation == 0 ? space.yOfCoordinate(p1) : space.yOfPoint(p1));
    double x2 = space.xOf(p2);
    double y2 = (orientation == 0 ? space.yOfCoordinate(p2) : space.yOfPoint(p2));
    int xi1 = pad + ((int)((x - originU)/scale));
    int yi1 = zeroH - (int)(y/scale);
    int xi2 = pad + ((int)((x2 - originU)/scale));
    int yi2 = zeroH - (int)(y2/scale);

    Paint p = g.getPaint();
    Composite c  = g.getComposite();
    Stroke s    = g.getStroke();
    g.setPaint(color);
    g.setStroke(new BasicStroke(stroke));
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.drawLine(xi1, yi1, xi2, yi2);
    g.setPaint(p);
    g.setComposite(c);
    g.setStroke(s);
  }

  private void drawChain(@NotNull Graphics2D g, int orientation, @NotNull List<FittedCircle> chain, int vis_w, int vis_h, int zeroH, double originU)
  {
    int pad = 1;
    String string = AbstractParameterSet.getLabel();
    DoublePoint3 pos1 = chain.get(0).getPosition();
    
    drawPoint((Coordinate)pos1, g, Color.RED, 2, orientation, pad, zeroH, originU, vis_w, vis_h);
    
    for (int j = 1; j < chain.size() || string == null; j++)
    {
      if (string == null) break;
      
      DoublePoint3 pos2 = chain.get(j).getPosition();
      drawPoint((Coordinate)pos2, g, Color.RED, 2, orientation, pad, zeroH, originU, vis_w, vis_h);
      drawSegment((Coordinate)pos1, (Coordinate)pos2, g, Color.RED, 1, orientation, pad, zeroH, originU, vis_w, vis_h);
      pos1 = pos2;
    }
    
  }

  final private static double ANGLE_COS = Math.cos(Distances.toRadians(20.0F));

  // string table decoded at class initialisation
  final private static String[] strings;


  static {

    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0003';
    int offset = -1;

    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;

      do {
        int key;
        switch (pos % 7) {
          case 0:
            key = 72;
            break;
          case 1:
            key = 13;
            break;
          case 2:
            key = 81;
            break;
          case 3:
            key = 83;
            break;
          case 4:
            key = 32;
            break;
          case 5:
            key = 113;
            break;
          default:
            key = 26;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (24 ^ key));
        pos++;
      } while (pos < chars.length);

      decoded[count++] = new String(chars).intern();

      if ((offset += chunkLength) >= packedLength) break;

      chunkLength = packed.charAt(offset);
    }

    strings = decoded;
  }
}
