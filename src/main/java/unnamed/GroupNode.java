package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import geom.Matrix4;
import geom.Matrix42;

/**
 * A scene object that groups what one source of the session holds (the source its key names, see
 * {@link ChoiceSource#resolve}), or one built from a model file: {@link SceneEditor#attachNode}
 * hands a group to {@link NodeFactory}, which makes the group that goes into the scene, bound to the source's row.
 * Its members move with it (their transforms are taken after the group's).
 */
public class GroupNode implements SceneNode3 {

    /**
     * Shared by all groups. Ids start at 1 and stay unique for the run, even across threads.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    private final long id = nextId.getAndIncrement();
    private final String name;
    private final String sourceKey;
    private final File model;
    private final List<SceneNode3> members = new ArrayList<>();
    private final Matrix42 transform = new Matrix42();
    /**
     * Not final: applyTransform keeps the caller's settings object itself, while copyPlacement
     * makes its own copy.
     */
    private Settings3 state = new Settings3();
    private final Settings3 attributes = new Settings3();
    private int mode;
    private NodeData data;
    private GroupNode parent;

    /**
     * @param name the name the group is shown and saved under
     * @param sourceKey the key of the source the group shows (the name of a session's track)
     * @param model the model file the group is built from, or null
     */
    public GroupNode(String name, String sourceKey, File model) {
        this.name = name;
        this.sourceKey = sourceKey;
        this.model = model;
    }

    /** The key of the source the group shows. */
    public String getSourceKey() {
        return sourceKey;
    }

    /** The model file the group is built from, or null. */
    public File getModel() {
        return model;
    }

    /** The row of the source the group is bound to (null until it is made for the scene). */
    public NodeData getData() {
        return data;
    }

    /**
     * Sets the source row and the mode together; detach clears the row but leaves the mode.
     */
    void bind(NodeData data, int mode) {
        this.data = data;
        this.mode = mode;
    }

    /** Lets go of the members and of the source: the group shows nothing until it is bound again. */
    public void detach() {
        // Only group members carry a parent link. Other members are dropped from the list without
        // being told.
        for (SceneNode3 member : members) {
            if (member instanceof GroupNode group) {
                group.parent = null;
            }
        }
        members.clear();
        data = null;
    }

    /** Takes the place, mode and state of the other group. */
    void copyPlacement(GroupNode other) {
        // Copies values, so the two groups share neither a matrix nor settings afterwards.
        transform.set(other.transform);
        state = new Settings3(other.state);
        mode = other.mode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Settings3 getSettings() {
        return state;
    }

    @Override
    public String getSettingsKey() {
        return getKey();
    }

    @Override
    public Settings3 getAttributes() {
        return attributes;
    }

    /** The box around the members' boxes (empty without members). */
    @Override
    public BoundingBox2 getBounds() {
        // Members with no box are skipped, so an empty member neither widens nor spoils the
        // result.
        BoundingBox2 bounds = new BoundingBox2();
        for (SceneNode3 member : members) {
            BoundingBox2 box = member.getBounds();
            if (BoundingBox2.exists(box)) {
                bounds.include(box);
            }
        }
        return bounds;
    }

    @Override
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public List<MapObject> getPoints() {
        return getObjects();
    }

    /** The transform into the world: the parent's, then the group's own. */
    @Override
    public Matrix42 getTransform() {
        // A fresh matrix on every call, so changing the result never moves the group. The parent's
        // world transform is rebuilt up the chain each time.
        Matrix42 world = new Matrix42(transform);
        if (parent != null) {
            world.mul(parent.getTransform(), transform);
        }
        return world;
    }

    @Override
    public Matrix42 getMatrix() {
        return getTransform();
    }

    @Override
    public Matrix42 getLocalTransform() {
        // A copy, so callers cannot move the group through it.
        return new Matrix42(transform);
    }

    @Override
    public void setTransform(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified) {
        applyTransform(transform, settings, sendEvent, markModified, false);
    }

    @Override
    public Matrix42 applyTransform(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified,
            boolean relative) {
        // A null settings keeps the current state.
        if (settings != null) {
            state = settings;
        }
        // the transform is the group's whole placement (relative or not): identity resets it
        this.transform.set(transform);
        // sendEvent, markModified and relative are not read: no event is sent and nothing is
        // marked here. The caller gets a copy of the new local transform.
        return getLocalTransform();
    }

    @Override
    public Settings3 apply(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified) {
        return apply(transform, settings, sendEvent, markModified, false);
    }

    @Override
    public Settings3 apply(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified,
            boolean relative) {
        applyTransform(transform, settings, sendEvent, markModified, relative);
        // The live state object, not a copy.
        return state;
    }

    @Override
    public String getKey() {
        // getSettingsKey returns this too, so settings are keyed by the group's name, not by its
        // id.
        return name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public SceneNode3 getParent() {
        return parent;
    }

    /** The settings items of the members. */
    @Override
    public List<Item2> getItems() {
        // A fresh list on every call, filled from the members in order.
        List<Item2> items = new ArrayList<>();
        for (SceneNode3 member : members) {
            items.addAll(member.getItems());
        }
        return items;
    }

    /** The map objects of the members. */
    @Override
    public List<MapObject> getObjects() {
        List<MapObject> objects = new ArrayList<>();
        for (SceneNode3 member : members) {
            objects.addAll(member.getObjects());
        }
        return objects;
    }

    @Override
    public Settings3 getCurrentState() {
        return state;
    }

    /** A group is placed by no timeline node of its own: the top of its chain is its parent's. */
    @Override
    public SceneNode4 getRoot() {
        // Null for a group without a parent.
        return parent != null ? parent.getRoot() : null;
    }

    @Override
    public Matrix42 getCurrentTransform() {
        return getTransform();
    }

    @Override
    public Matrix42 applyMatrix(Matrix4 matrix, Settings3 state, boolean relative, boolean notify) {
        return applyTransform(matrix, state, notify, false, relative);
    }

    @Override
    public void a(String key, String value, boolean notify) {
        // notify is not read; the value goes straight into the attributes.
        attributes.put(key, value);
    }

    @Override
    public Object b(String key) {
        return attributes.get(key);
    }

    @Override
    public String an() {
        // The id as text, e.g. "1" for the first group made.
        return String.valueOf(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
