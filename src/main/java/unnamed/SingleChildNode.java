package unnamed;

import annotations.Contract;
import annotations.NotNull;
import annotations.Nullable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

public abstract class SingleChildNode extends Node7 {
    @Nullable
    protected Node7 child;
    protected geom.Matrix4 localTransform, childTransform;
    protected float boundRadius;
    public final static String CHILD_END, CHILD_BEGIN;
    private final static String[] tags;

    // Decodes the encoded tag strings.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0013';
        int offset = -1;
        outer:
        while (true) {
            if (data.isEmpty()) { tags = decoded; CHILD_END = tags[13]; CHILD_BEGIN = tags[3]; break; } // the table is empty: the strings stay unset
            int key = 36;
            offset++;
            String part = data.substring(offset, offset + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int pos = 0;
                do {
                    int salt;
                    switch (pos % 7) {
                        case 0:
                            salt = 111;
                            break;
                        case 1:
                            salt = 52;
                            break;
                        case 2:
                            salt = 72;
                            break;
                        case 3:
                            salt = 10;
                            break;
                        case 4:
                            salt = 109;
                            break;
                        case 5:
                            salt = 25;
                            break;
                        default:
                            salt = 99;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ salt));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            break;
                        }
                        tags = decoded;
                        CHILD_END = tags[13];
                        CHILD_BEGIN = tags[3];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        partLength = '\u0002';
                        offset = -1;
                        break;
                }
                key = 86;
                offset++;
                part = data.substring(offset, offset + partLength);
                mode = 0;
            }
        }
    }

    protected boolean showsShape() {
        return true;
    }

    private geom.Matrix42 computeLocalTransform() {
        if (child == null)
            return null;
        return Transforms.multiply(new geom.Matrix42[]{getLocalTransform(), child.getLocalTransform()});
    }

    private geom.Matrix42 computeChildTransform() {
        if (child == null)
            return null;
        return Transforms.multiply(new geom.Matrix42[]{child.getLocalTransform(), getLocalTransform()});
    }

    protected void updateTransforms() {
        geom.Matrix42 tmp;
        tmp = computeLocalTransform();
        localTransform = tmp == null ? null : new geom.Matrix4(tmp);
        tmp = computeChildTransform();
        childTransform = tmp == null ? null : new geom.Matrix4(tmp);
    }

    protected SingleChildNode() {
        super(null, null);
    }

    protected SingleChildNode(@Deprecated @Nullable AppContext3 ac, @Deprecated @Nullable Campaign c) {
        super(ac, c);
        setFlag(0L, false);
        setAlpha(0.2f, false);
    }

    @Override
    public void refreshNodes() {
        super.refreshNodes();
        if (child != null)
            child.refreshNodes();
    }

    protected final void setChild(@Nullable Node7 n) {
        child = n;
        if (child != null)
            child.setAlpha(0.2f, false);
        setTransform(child == null ? null : child.getLocalTransform());
    }

    public static Pair<Node7, geom.Matrix42> splitChildAndTransform(@NotNull AbstractMapFeature af) {
        Node7 root = af.asMap();
        if (root == null)
            return null;
        geom.Matrix42 t = null;
        if (root instanceof SingleChildNode)
            t = ((SingleChildNode) root).computeLocalTransform();
        return new Pair<>(root, t);
    }

    @Override
    public boolean allowsPicking() {
        return false;
    }

    @Override
    public BoundingBox2 getBounds() {
        if (!hasValidChild())
            return null;
        return super.getBounds();
    }

    @Override
    public boolean hasValidChild() {
        if (child != null && child.hasValidChild())
            return true;
        return false;
    }

    @Override
    public void updateBounds() {
        setTransform(getLocalTransform());
        boolean range = ProgressScheduler.isCurveMode();
        geom.Matrix42 local = getLocalTransform();
        if (!hasValidChild())
            return;
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();
        if (child != null) {
            child.resetState();
            child.updateBounds();
            localBounds.set(child.getBoundsLocal());
            worldBounds = localBounds.transform(local == null ? null : new geom.Matrix4(local));
        }
        if (child == null || range) {
            geom.FloatPoint3 m = new geom.FloatPoint3(0.0F, 0.0F, 0.0F);
            localBounds.extend(m);
            local.transform(m);
            worldBounds.extend(m);
        }
        if (BoundingBox2.isValid(localBounds))
            boundRadius = 1.1F * getScale() * (float) Math.min(
                    localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
        updateTransforms();
    }

    @Override
    public void refresh() {
        updateBounds();
        setDirty(true);
    }

    @Override
    public float getScale() {
        return child != null ? child.getScale() : 1;
    }

    @Override
    public BranchGroup buildBranchGroup(AppearanceFactory af) {
        if (af == null || child == null)
            return null;
        geom.Matrix42 t0 = (child instanceof SingleChildNode s0 && s0.childTransform != null ? new geom.Matrix42(s0.childTransform) : child.getLocalTransform());
        geom.Matrix42 t1 = Transforms.invert(childTransform != null ? childTransform : getLocalTransform()), tr = Transforms.multiply(new geom.Matrix42[]{t1, t0});
        BranchGroup bg = new BranchGroup();
        TransformGroup tg = SceneGraphFactory.createModelGroup(tr, false);
        tg.setUserData(this);
        bg.addChild(tg);
        if (showsShape()) {
            Shape3D s = createModelShape(child, af);
            if (s != null)
                tg.addChild(s);
        }
        return bg;
    }

    @Override
    public void drawAxes(AppearanceFactory af, Graphics2D g) {
        boolean selected = isSelected();
        ConstraintHandles constraints = ConstraintHandles.getInstance();
        boolean pick = constraints.pickEnabled;
        if (isVisible() && constraints.mode == TransformMode.DEFAULT && BoundingBox2.isValid(localBounds)) {
            geom.Matrix4 local = getLocalTransform();
            geom.DoublePoint3 da = new geom.DoublePoint3(0.5 * localBounds.getSizeX(), 0, 0);
            geom.DoublePoint3 dna = new geom.DoublePoint3(-0.5 * localBounds.getSizeX(), 0, 0);
            geom.DoublePoint3 db = new geom.DoublePoint3(0, 0.5 * localBounds.getSizeY(), 0);
            geom.DoublePoint3 dnb = new geom.DoublePoint3(0, -0.5 * localBounds.getSizeY(), 0);
            geom.DoublePoint3 dc = new geom.DoublePoint3(0, 0, 0.5 * localBounds.getSizeZ());
            geom.DoublePoint3 dnc = new geom.DoublePoint3(0, 0, -0.5 * localBounds.getSizeZ());
            float lw = selected ? 1.5f : 0.5f;
            int cap = BasicStroke.CAP_BUTT, join = BasicStroke.JOIN_MITER;
            float ms = 5, dash = 5, phase = 0;
            BasicStroke stroke = new BasicStroke(lw, cap, join, ms, new float[]{ dash }, phase);
            Composite opacity = null;
            if (!pick) {
                geom.DoublePoint3 da2 = Transforms.transformPoint(dna, local), dc2 = Transforms.transformPoint(da, local);
                FeatureFlags2.drawSegment(da2.x, da2.y, da2.z, dc2.x, dc2.y, dc2.z, false, false, 0.0, true, true, Color.RED, Color.RED, null, stroke, null, opacity, af, g);
            }
            if (!pick) {
                geom.DoublePoint3 db2 = Transforms.transformPoint(dnb, local), dd2 = Transforms.transformPoint(db, local);
                FeatureFlags2.drawSegment(db2.x, db2.y, db2.z, dd2.x, dd2.y, dd2.z, false, false, 0.0, true, true, Color.GREEN, Color.GREEN, null, stroke, null, opacity, af, g);
            }
            if (!pick) {
                geom.DoublePoint3 dc2 = Transforms.transformPoint(dnc, local), de2 = Transforms.transformPoint(dc, local);
                FeatureFlags2.drawSegment(dc2.x, dc2.y, dc2.z, de2.x, de2.y, de2.z, false, false, 0.0, true, true, Color.BLUE, Color.BLUE, null, stroke, null, opacity, af, g);
            }
        }
        super.drawAxes(af, g);
    }

    @Override
    public void loadFromLines(List<String> lines, Context3 ip) {
        geom.Matrix42 t = Transforms.identity();
        child = null;
        List<String> sub = new ArrayList<>();
        boolean ch = false;
        for (String line : lines) {
            String[] split = line.split(tags[12]);
            String key = split[0];
            if (key.equals(tags[3])) {
                ch = true;
            } else if (key.equals(tags[9]) || key.equals(tags[2]) || key.equals(tags[6]) || key.equals(tags[11])) {
                // transform lines inside the child block are skipped
                if (!ch)
                    Transforms.parseTransform(split, t);
            } else if (key.equals(tags[13])) {
                ch = false;
                child = DiagramReader.read(sub, campaign);
            } else if (ch) {
                sub.add(line);
            }
        }
        setTransform(t);
        updateBounds();
        setDirty(true);
    }

    @Override
    public List<String> toLines() {
        List<String> lines = Transforms.formatLines(getTransform());
        if (child != null) {
            lines.add(tags[5]);
            String s = String.valueOf(child.getFlags());
            lines.add(tags[1].concat(s));
            lines.add(tags[4]);
            List<String> childLines = child.toLines();
            if (childLines != null)
                lines.addAll(childLines);
            lines.add(tags[10]);
            lines.add(tags[0]);
        }
        return lines;
    }

    @Override
    public void writeData(@NotNull Exporter2 ew) {
        try {
            DataOutputStream dos = ew.getOutput();
            boolean root = false;
            try {
                Transforms.writeMatrix(new Transform(getLocalTransform()), dos, ew.getFormat(), ew.getNewline());
                dos.writeFloat(getWeight());
                root = child != null;
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            dos.writeBoolean(root);
            if (child != null)
                child.writeNode(ew);
        } catch (Exception ex) {
            Logger logger = Log.logger;
            String message = Log.describe(ex);
            logger.error(tags[8] + message);
        }
    }

    @Override
    public boolean readData(DataInputStream dis, String root, String name) {
        try {
            geom.Matrix42 t = Transforms.readMatrix(dis, false);
            try {
                if (t != null)
                    setTransform(t);
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            try {
                setWeight(dis.readFloat(), false);
                child = null;
                boolean hasChild = dis.readBoolean();
                if (hasChild) {
                    setChild(DiagramReader.read(dis, campaign, root, name, null));
                    child.setDepth(getDepth(), false, false);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            updateBounds();
            setDirty(true);
            return true;
        } catch (Exception ex) {
            Logger logger = Log.logger;
            String message = ex.toString();
            logger.error(tags[7].concat(message));
            Log.logger.error(Log.describe(ex));
            return false;
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public boolean acceptsChildren() {
        return true;
    }

    @Override
    public boolean containsPoint(double x, double y, double z) {
        if (child == null)
            return false;
        double tx = Transforms.transformX(x, y, z, 1, localTransform);
        double ty = Transforms.transformY(x, y, z, 1, localTransform);
        double tz = Transforms.transformZ(x, y, z, 1, localTransform);
        return child.containsPoint(tx, ty, tz);
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        if (child == null)
            return Double.POSITIVE_INFINITY;
        double tx = Transforms.transformX(x, y, z, 1, localTransform);
        double ty = Transforms.transformY(x, y, z, 1, localTransform);
        double tz = Transforms.transformZ(x, y, z, 1, localTransform);
        return child.distanceTo(tx, ty, tz);
    }

    @Override
    public boolean intersectsBox(BoundingBox2 b) {
        if (child == null || !BoundingBox2.isValid(b))
            return false;
        b = b.transform(localTransform);
        return child.intersectsBox(b);
    }

    @Override
    public Record intersectRay(geom.DoublePoint3 pos, geom.DoubleVector3 dir) {
        if (child == null)
            return null;
        pos = new geom.DoublePoint3(pos);
        dir = new geom.DoubleVector3(dir);
        if (localTransform != null) {
            localTransform.transform(pos);
            localTransform.transform(dir);
        }
        return child.intersectRay(pos, dir);
    }

    @Nullable
    @Contract
    public geom.Matrix4 getWorldTransform() {
        return child == null ? null
                : Transforms.compose(new Object[]{child.getLocalTransform(), childTransform, child.getLocalTransform()});
    }

    @Override
    public boolean isValid() {
        return hasValidChild();
    }

    @Override
    public float getBoundRadius() {
        return boundRadius;
    }

    private static Exception wrapException(Exception ex) {
        return ex;
    }
}
