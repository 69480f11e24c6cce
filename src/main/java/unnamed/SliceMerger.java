/*
 * A toolbar action that accepts only planar Disc entities and, when its value is fetched, combines
 * the first two selected discs into a new disc. combine expresses the second disc's axis, first
 * point and bounding box in the first disc's campaign, derives a shared axis and center, and
 * widens the first box by the second. buildEndpoints then spans that union along the new axis to
 * get the two vertex points of the result. All user-facing text is read from lookupStrings by
 * index.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Vector2;

import java.util.Collection;
import java.util.List;

import javax.swing.JToolBar;

import org.jogamp.vecmath.Tuple3d;

/**
 * Toolbar action that combines two planar discs into a new disc
 *
 */
public class SliceMerger extends ToolbarAction {

   /**
    * Each constructor only forwards to the matching ToolbarAction constructor.
    */
   public SliceMerger(List<MenuEntry> menuEntries, int preferredStroke) {
      super(menuEntries, preferredStroke);
   }

   public SliceMerger(JToolBar existingToolbar, int preferredStroke) {
      super(existingToolbar, preferredStroke);
   }

   public SliceMerger(int preferredStroke, List<ButtonFactory> alternativeFactories) {
      super(preferredStroke, alternativeFactories);
   }

   @Override
   public List<ClassBinding> buildOptions() {
      // Both options bind the same Disc class and differ only in their message and key.
      return CollectionUtil.asList(new ClassBinding[] {
              new ClassBinding(Disc.class, new Message2(lookupStrings[5]), lookupStrings[1]),
              new ClassBinding(Disc.class, new Message2(lookupStrings[3]), lookupStrings[0]) });
   }

   @Override
   public Message2 getIcon() {
      return new Message2(lookupStrings[6]);
   }

   @Override
   public String getLabel() {
      return lookupStrings[8];
   }

   @Override
   public boolean canAccept(Object entity) {
      // The base check runs first, so the Disc cast below is reached only for entities the base
      // accepted; a non-Disc there would throw ClassCastException.
      if (!super.canAccept(entity)) {
         return false;
      }
      if (!((Disc) entity).isPlanar()) {
         return false;
      }
      return true;
   }

   @Override
   public Object fetchValue() {
      // Assumes items already holds at least two discs; only the first two are combined.
      Disc firstDisc = (Disc) items.get(0);
      Disc secondDisc = (Disc) items.get(1);
      Disc resultDisc = combine(firstDisc, secondDisc);
      // A failed combine yields an empty Disc array rather than null, so callers always get a
      // non-null value.
      if (resultDisc == null) {
         return new Disc[0];
      }
      // The result carries the first disc's unit under the library default key.
      resultDisc.setProperty(Library.defaultKey(), firstDisc.getUnit());
      return resultDisc;
   }

   public static Disc combine(Disc disc1, Disc disc2) {
      // Checked again here because combine is public and static and can be called without
      // canAccept.
      if (!disc1.isPlanar() || !disc2.isPlanar()) {
         AppLog.logger.error(lookupStrings[7]);
         return null;
      }
      // All geometry is expressed in disc1's campaign, so every disc2 value is transformed into it
      // first.
      Campaign targetCampaign = disc1.getCampaign();
      DoubleVector3 axis1 = disc1.getAxis();
      DoubleVector3 axis2 = AppContext5.transformVector(disc2.getAxis(), disc2.getCampaign(), targetCampaign);
      // Point 0 of each disc serves as its location.
      DoublePoint3 location1 = new DoublePoint3(disc1.getPointAt(0, false));
      DoublePoint3 location2 = AppContext5.transformPoint(new DoublePoint3(disc2.getPointAt(0, false)), disc2.getCampaign(), targetCampaign);
      DoubleVector3 newAxis = new DoubleVector3();
      // newAxis is passed in empty and is used afterwards as the combined axis.
      DoublePoint3 newCenter = Distances.solveDirection(location1, axis1, location2, axis2, newAxis);
      BoundingBox2 bbox1 = disc1.getBoundingBox();
      BoundingBox2 bbox2 = disc2.getBoundingBox().transform(AppContext5.matrixBetween(disc2.getCampaign(), targetCampaign));
      // union starts as a new box built from bbox1 and is then widened by bbox2.
      BoundingBox2 union = new BoundingBox2(bbox1);
      union.union(bbox2);
      IndexedArrayList<FloatPoint3> cornerPoints = buildEndpoints(newAxis, newCenter, union);
      // A null or empty endpoint list aborts the merge.
      if (CollectionUtil.isEmpty((Collection<?>) cornerPoints)) {
         return null;
      }
      Disc newDisc = new Disc(AppContext3.nextLayerId(), targetCampaign);
      newDisc.setColumn(ShapeKey.VERTEX_TABLE, cornerPoints, true);
      String name1 = disc1.getName();
      String name2 = disc2.getName();
      // The new name joins both source names.
      newDisc.setName(lookupStrings[2] + name1 + lookupStrings[4] + name2, false);
      newDisc.finish();
      return newDisc;
   }

   private static IndexedArrayList<FloatPoint3> buildEndpoints(DoubleVector3 newAxis, DoublePoint3 newCenter, BoundingBox2 union) {
      // Places newCenter at the origin and newAxis along z, so each transformed z is a position
      // along the new axis.
      Transform transform = new Transform();
      transform.setTranslation((Tuple3d) newCenter);
      transform.setAxis((Vector2) newAxis, false);
      double lowZ = Double.POSITIVE_INFINITY;
      double highZ = Double.NEGATIVE_INFINITY;
      // z range of the eight box corners along the new axis
      for (int corner = 0; corner < 8; corner++) {
         DoublePoint3 transformed = transform.transform(union.getCorner(corner));
         if (transformed.z < lowZ) {
            lowZ = transformed.z;
         }
         if (transformed.z > highZ) {
            highZ = transformed.z;
         }
      }
      // Stays infinite only if no corner updated the bounds, for example when every z is NaN,
      // since comparisons with NaN are false.
      if (lowZ == Double.POSITIVE_INFINITY || highZ == Double.NEGATIVE_INFINITY) {
         AppLog.logger.error(lookupStrings[9]);
         return null;
      }
      // The range is narrowed to float here because the vertex points are FloatPoint3.
      FloatPoint3 start = transform.transformComponents(0.0F, 0.0F, (float) lowZ);
      FloatPoint3 end = transform.transformComponents(0.0F, 0.0F, (float) highZ);
      IndexedArrayList<FloatPoint3> points = new IndexedArrayList<>();
      points.add(start);
      points.add(end);
      return points;
   }

   /**
    * Text table read by index across the class and filled only by the static initializer below.
    */
   private final static String[] lookupStrings;

   static {
      String[] decoded = new String[10];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\f';
      int offset = -1;
      int seed = 46;
      boolean lastPart = false;
      while (!data.isEmpty()) { // the table is empty: the strings stay unset
         offset++;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
            case 0:
               mask = 105;
               break;
            case 1:
               mask = 81;
               break;
            case 2:
               mask = 16;
               break;
            case 3:
               mask = 30;
               break;
            case 4:
               mask = 97;
               break;
            case 5:
               mask = 95;
               break;
            default:
               mask = 93;
               break;
            }
            chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < dataLength) {
            chunkLength = data.charAt(offset);
            continue;
         }
         if (lastPart) {
            break;
         }
         // second block of strings uses another seed
         data = "";
         dataLength = "".length();
         chunkLength = '/';
         offset = -1;
         seed = 70;
         lastPart = true;
      }
      lookupStrings = decoded;
   }

}
