/*
 * Creates Java 3D group nodes with fixed capability bits and a name in their user data. It also
 * drives show/hide state for transform groups whose child 0 is a Switch: the Switch's child 0 is
 * the shown state, child 1 is hidden, and the Switch's user data holds the object on display.
 * applyObject and update build or fetch an Archive and hand it to applyState, which either sets
 * the group's transform or hides it. describe produces an indented text dump of a node tree, and
 * generate builds a NodeSlot, logging errors instead of throwing them.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.Matrix4;
import geom.Matrix42;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

public class SceneGraphFactory {

    /**
     * Returns a BranchGroup with the given pickability, the same six capability bits as
     * createTransformGroup, and the name stored as user data.
     */
    public static BranchGroup createBranchGroup(String name, boolean pick) {
        BranchGroup newGroup = new BranchGroup();
        newGroup.setPickable(pick);
        newGroup.setCapability(17);
        newGroup.setCapability(12);
        newGroup.setCapability(13);
        newGroup.setCapability(14);
        newGroup.setCapability(3);
        newGroup.setCapability(4);
        newGroup.setUserData(name);
        return newGroup;
    }

    public static TransformGroup createTransformGroup(String name, boolean pick) {
        TransformGroup newGroup = new TransformGroup();
        newGroup.setPickable(pick);
        newGroup.setCapability(17);
        newGroup.setCapability(12);
        newGroup.setCapability(13);
        newGroup.setCapability(14);
        newGroup.setCapability(3);
        newGroup.setCapability(4);
        newGroup.setUserData(name);
        return newGroup;
    }

    /**
     * Starts from the group that Transforms.toTransformGroup builds for xform. Besides the common
     * capabilities it also sets bit 18, and it stores no name.
     */
    public static TransformGroup createModelGroup(Matrix42 xform, boolean pick) {
        TransformGroup newGroup = Transforms.toTransformGroup(xform);
        newGroup.setPickable(pick);
        newGroup.setCapability(17);
        newGroup.setCapability(12);
        newGroup.setCapability(13);
        newGroup.setCapability(14);
        newGroup.setCapability(3);
        newGroup.setCapability(4);
        newGroup.setCapability(17);
        newGroup.setCapability(18);
        return newGroup;
    }

    /**
     * Sets only three of the capability bits used by createBranchGroup.
     */
    public static BranchGroup createNamedBranchGroup(String name, boolean pick) {
        BranchGroup newGroup = new BranchGroup();
        newGroup.setPickable(pick);
        newGroup.setCapability(17);
        newGroup.setCapability(13);
        newGroup.setCapability(14);
        newGroup.setUserData(name);
        return newGroup;
    }

    /**
     * Returns null for a null factory, and also for a null node after logging an error. An
     * exception from buildSlot is logged with the node's name, its id and the factory label, and
     * null is returned.
     */
    public static NodeSlot generate(Node7 node, AppearanceFactory bf) {

        if(bf==null) {
            return null;
        }

        if(node==null) {

            Log.logger.error(strings[8]);
            return null;
        }

        NodeSlot ret = null;

        try {

            ret = node.buildSlot(bf, node);

        } catch (Exception e) {

            Log.logger.error(strings[3] + node.getName() + strings[2] + node.getId() + strings[6] + bf.getLabel());
            Log.logger.error(Log.stackTrace(e));
        }

        return ret;
    }

    /**
     * Precondition: viz has a Switch as child 0. The method hides viz and returns false when data
     * is null, when doObject is set and data is not visible in cs, or when data is not ready.
     * Otherwise it sets the transform, shows child 0 and returns true.
     */
    private static boolean applyState(Archive data, TransformGroup viz, boolean doObject, CaptureSource cs) {

        Transform3D xform = data != null ? new Transform3D(data.getTransform().toMatrix()) : null;

        if(xform==null || (doObject && !data.isVisibleIn(cs))) {

            hide(viz);
            return false;
        }

        if(!data.isReady()) {

            hide(viz);
            return false;
        }

        // When enabled options exist for data, the options matrix is multiplied on the left of the
        // archive's transform (oo = post × o) before the result is applied.
        Options2 settings = AppContext4.getOptions(data);
        if(settings!=null && settings.isEnabled()) {

            Matrix4 post = settings.getMatrix(false);
            Matrix4 o = new Matrix4();
            xform.get(o);

            Matrix4 oo = new Matrix4(post);
            oo.mul(o);

            xform.set(oo);
        }

        Switch swi = (Switch) viz.getChild(0);
        // The Switch's user data is set to data here, and callers such as applyObject may replace
        // it.
        swi.setUserData(data);

        viz.setTransform(xform);
        swi.setWhichChild(0);

        return true;
    }

    /**
     * Wraps bounds in an Archive translated to the bounds' center, using half-extents as sizes: a
     * box of size 4 by 2 by 6 gives 2, 1 and 3. Visibility in cs is not checked here, because
     * doObject is false. On success the Switch's user data becomes o instead of the archive.
     */
    public static boolean applyObject(BoundingBox2 bounds, Campaign matrix, TransformGroup viz, CaptureSource cs, Object o) {

        if(!BoundingBox2.isValid(bounds)) {

            hide(viz);
            return false;
        }

        Transform xform = new Transform();
        xform.setTranslation((Tuple3d) bounds.getCenter());

        Archive cd;

        cd = Analysis.buildArchive(xform,matrix,bounds.getSizeX()*0.5,bounds.getSizeY()*0.5,bounds.getSizeZ()*0.5);

        if(!applyState(cd,viz,false,cs)) return false;

        Switch swi = (Switch) viz.getChild(0);
        swi.setUserData(o);
        return true;
    }

    /**
     * Returns the object stored by applyState or applyObject, or null after hide.
     */
    public static Object getUserData2(TransformGroup tg) {

        Switch swi = (Switch) tg.getChild(0);
        return swi.getUserData();
    }

    /**
     * newData's source object is preferred over newTrail's. tg2 is hidden first, so it stays
     * hidden unless that source object is visible in cs. tg then shows newData, or is hidden when
     * newData is null, not visible or not ready.
     */
    static void update(@Nullable Archive newData, @Nullable Document3 newTrail, @NotNull TransformGroup tg, @NotNull TransformGroup tg2, @Nullable CaptureSource cs) {

        Archive oThing = null;

        if (newData != null) {
            oThing = (Archive) newData.getSourceObject();
        } else if (newTrail != null) {
            oThing = (Archive) newTrail.getSourceObject();
        }

        hide(tg2);
        if (oThing != null && oThing.isVisibleIn(cs)) {
            applyObject(oThing.getBounds(), oThing.getCampaign(), tg2, cs, oThing);
        }

        applyState(newData,tg, true, cs);

    }

    /**
     * Clears the Switch's user data, so getUserData2 returns null, and selects child 1.
     */
    public static void hide(TransformGroup tg) {


        Switch swi = (Switch) tg.getChild(0);
        swi.setUserData(null);
        swi.setWhichChild(1);
    }


    /**
     * Returns one line for node followed by one line per described descendant. It returns null
     * when the showTransforms, bgSize or tgBounds flags filter out node's user-data label, and a
     * null result drops the whole subtree because the parent skips it.
     */
    public static String describe(Node node, boolean showTransforms, boolean bgSize, boolean tgBounds, boolean userData, int steps) {

        String a = "";

        String[] names = CaptureSource.getNames();
        String b = strings[0];

        //indent if not top node; without capture names one indent is always added
        int step = 0;
        if (names == null) {
            a = a + b;
            step++;
        }
        // Each depth level adds one strings[0], so with capture names a node at steps 2 gets two
        // copies.
        for (; step < steps; step++) {
            a = a + b;
        }

        String name = node.toString();
        if (name.contains("")) {
            name = name.substring(name.indexOf(""));
        }

        a += node.getClass().getSimpleName() + "" + name + strings[12];

        Object oUserData = node.getUserData();
        boolean recurse = true;
        String sUserData = "";

        if (oUserData != null) {

            //without capture names an unlisted type check falls through to the next one
            boolean named = false;

            // For Candidate or Node7 user data the label is that object's name, and the children
            // are not listed unless userData is true.
            if (oUserData instanceof Candidate) {

                sUserData = ((Candidate) oUserData).getName();
                if (!userData) recurse = false;
                named = userData || names != null;
            }

            if (!named && oUserData instanceof Node7) {

                sUserData = ((Node7) oUserData).getName();
                if (!userData) recurse = false;
                named = userData || names != null;
            }

            if (!named && oUserData instanceof Node7) {

                sUserData = ((Node7) oUserData).getName();
                if (!userData) recurse = false;
                named = userData || names != null;
            }

            // Any other user data is labelled by its simple class name, except a String, which is
            // used as text when capture names exist.
            if (!named) {

                if (oUserData instanceof String) {

                    sUserData = oUserData.toString();
                    if (names == null) sUserData = oUserData.getClass().getSimpleName();

                } else {
                    sUserData = oUserData.getClass().getSimpleName();
                }
            }

            a += sUserData;
        }

        if (oUserData == null || names == null) {

            a += "";
        }


        // The label is compared against fixed entries of strings to decide whether this node is
        // drawn, and any other label is always drawn.
        boolean doDraw = true;
        if (sUserData.equals(strings[10])) {
            doDraw = showTransforms;
        } else if (sUserData.equals(strings[14])) {
            doDraw = bgSize;
        } else if (sUserData.equals(strings[4]) || sUserData.equals(strings[11]) || sUserData.equals(strings[1])
                || sUserData.equals(strings[13]) || sUserData.equals(strings[9]) || sUserData.equals(strings[7])
                || sUserData.equals(strings[5])) {
            doDraw = tgBounds;
        }

        if (!doDraw) return null;

        // A node whose user-data name was taken without the userData flag is listed but not
        // descended into.
        if (!recurse) return a;

        // Only the children of a BranchGroup or a TransformGroup are visited, each one level
        // deeper.
        if (node instanceof BranchGroup) {

            BranchGroup bg = (BranchGroup) node;

            //without capture names the first child is read before the count is checked
            boolean first = names == null;
            for (int ag = 0; first || ag < bg.numChildren(); ag++) {

                first = false;
                String agg = describe(bg.getChild(ag), showTransforms, bgSize, tgBounds, userData, steps + 1);
                if(agg!=null) a += "\n" + agg;
            }

        }

        if (node instanceof TransformGroup) {

            TransformGroup bg = (TransformGroup) node;

            boolean first = names == null;
            for (int ag = 0; first || ag < bg.numChildren(); ag++) {

                first = false;
                String agg = describe(bg.getChild(ag), showTransforms, bgSize, tgBounds, userData, steps + 1);
                if(agg!=null) a += "\n" + agg;
            }
        }


        return a;


    }

    /**
     * Entries are looked up by index for indentation, log message parts and the labels that
     * describe filters on.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int partLength = 3;
        int pos = -1;
        int key = 89;
        boolean lastPart = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            // Takes the next part of partLength characters, starting after the length character at
            // pos.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            //every part decodes at least its first character
            do {
                int mask;
                // The mask cycles through seven values by the character's position within the
                // part, and each character is XORed with key combined with that mask.
                switch (n % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                // The character that follows a part gives the length of the next part.
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = 20;
            pos = -1;
            key = 90;
            lastPart = true;
        }
        strings = decoded;
    }


}
