package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the tree of documents (Document3) of a project: each builder holds one document, the builder it was made
 * under, the builders made under it and the campaign the document belongs to. The create methods make the document,
 * name it and hang it under its parent.
 */
public class ElementBuilder implements TreeElement {

    /** The builders made without a parent: the roots of the trees. */
    private static final List<ElementBuilder> roots = new CopyOnWriteArrayList<>();

    private Document3 document;
    private ElementBuilder parent;
    private final List<ElementBuilder> children = new CopyOnWriteArrayList<>();
    private Campaign campaign;
    private boolean linkMode;
    private Object linkTarget;
    private boolean hidden;
    private Date created = new Date();
    private Settings3 settings;
    private Object data;
    private Color color;
    /** Told of each item read into the builder's document (a snapshot's pages), none until set. */
    private ItemPlacer handler;

    public ElementBuilder(Document3 document) {
        this.document = document;
        // Without a document the builder has no campaign yet. The document is told its builder so
        // the link goes both ways.
        if (document != null) {
            this.campaign = document.getCampaign();
            document.setBuilder(this);
        }
    }

    /** A builder of the project's campaign whose document is set afterwards (setDocument). */
    public ElementBuilder(ProjectSettings project) {
        this((Document3) null);
        // The project's campaign is set after the document-less constructor, which leaves it null.
        this.campaign = project.getCampaign();
    }

    // ---- making builders ----

    /** The builder of an existing document, under parent (a root when parent is null). */
    public static ElementBuilder create(ElementBuilder parent, boolean linkMode, Object linkTarget, Campaign campaign,
            Document3 root) {
        ElementBuilder builder = new ElementBuilder(root);
        builder.linkMode = linkMode;
        builder.linkTarget = linkTarget;
        // A given campaign replaces the one taken from the document and is pushed into the
        // document. Null keeps the document's own campaign.
        if (campaign != null) {
            builder.campaign = campaign;
            if (root != null) {
                root.setCampaign(campaign);
            }
        }
        builder.attachTo(parent);
        return builder;
    }

    /**
     * A new document named name in the context: under parent when it is a builder, else a root whose owner is
     * parent's text.
     */
    public static ElementBuilder create(AppContext3 context, String name, Object parent, boolean linkMode,
            boolean hidden, Date created) {
        Document3 document = new Document3(context);
        document.setName(name, false);
        ElementBuilder builder = new ElementBuilder(document);
        builder.linkMode = linkMode;
        builder.hidden = hidden;
        if (created != null) {
            builder.created = created;
        }
        // Only a builder parent gives a place in a tree. Any other non-null parent just becomes
        // the document's owner text, and the builder is a root.
        if (parent instanceof ElementBuilder parentBuilder) {
            if (parentBuilder.campaign != null) {
                builder.campaign = parentBuilder.campaign;
                document.setCampaign(parentBuilder.campaign);
            }
            builder.attachTo(parentBuilder);
        } else {
            if (parent != null) {
                document.setOwner(String.valueOf(parent));
            }
            builder.attachTo(null);
        }
        return builder;
    }

    /** A new document of a campaign's scene, named name, with its settings, data and colour, under sink. */
    public static ElementBuilder create(Campaign campaign, Settings3 settings, AppContext3 context, String name,
            Object data, Color color, ElementBuilder sink, boolean linkMode, boolean hidden) {
        Document3 document = new Document3(context);
        document.setName(name, false);
        // The campaign is set on the document before the builder is made, so the builder's
        // constructor reads it back. It is then set on the builder even when null.
        if (campaign != null) {
            document.setCampaign(campaign);
        }
        ElementBuilder builder = new ElementBuilder(document);
        builder.campaign = campaign;
        builder.settings = settings;
        builder.data = data;
        builder.color = color;
        builder.linkMode = linkMode;
        builder.hidden = hidden;
        builder.attachTo(sink);
        return builder;
    }

    /**
     * Leaves the old list (parent's children, or roots) before joining the new one, so a builder
     * is in exactly one of those lists. On first attach it is in neither, and the remove does
     * nothing.
     */
    private void attachTo(ElementBuilder newParent) {
        if (parent != null) {
            parent.children.remove(this);
        } else {
            roots.remove(this);
        }
        parent = newParent;
        if (newParent == null) {
            roots.add(this);
            return;
        }
        newParent.children.add(this);
        // The documents are linked only when both exist. The builders are linked either way.
        if (newParent.document != null && document != null) {
            newParent.document.addChild(document);
        }
    }

    /** The root builders as they stand now. */
    public static List<ElementBuilder> snapshot() {
        // A copy, so later attaches and removals do not change the returned list.
        return Collections.unmodifiableList(new ArrayList<>(roots));
    }

    // ---- the tree ----

    /** Puts child under this builder (its document is hung under this one's by the caller). */
    public void addChild(ElementBuilder child) {
        // Same bookkeeping as attachTo: out of the old list first, so the child is never in two
        // lists.
        if (child.parent != null) {
            child.parent.children.remove(child);
        } else {
            roots.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** The names of the documents from the root builder's children down to this one, joined by "/". */
    public String getPath() {
        StringBuilder path = new StringBuilder();
        // Stops at the root builder, so the root's own name is never included and a root gives "".
        // Example: root R > A > B; B.getPath() is "A/B". A builder without a document adds an
        // empty name.
        for (ElementBuilder b = this; b != null && b.parent != null; b = b.parent) {
            String name = b.document != null ? b.document.getName() : "";
            path.insert(0, path.length() == 0 ? name : name + "/");
        }
        return path.toString();
    }

    /** Takes the builder, with the builders below it, out of its tree. */
    public void remove() {
        // The builder becomes a root and keeps its children under it.
        attachTo(null);
    }

    public ItemPlacer getHandler() {
        return handler;
    }

    public Document3 getDocument() {
        return document;
    }

    /** The layer (document) the group's shapes go into. */
    public Document3 getLayer() {
        return getDocument();
    }

    public void setDocument(Document3 document) {
        this.document = document;
        if (document != null) {
            document.setBuilder(this);
        }
        // A campaign already held is kept. Only a builder without one takes the new document's
        // campaign.
        if (document != null && campaign == null) {
            campaign = document.getCampaign();
        }
    }

    /** The built document (the same as getDocument). */
    public Document3 getItem() {
        return document;
    }

    /** The kind id of the built document (see ItemKind.fromId). */
    public int getTypeId() {
        // 0 when there is no document.
        return document != null ? document.getKindId() : 0;
    }

    /** A property of the built document, or null. */
    public Object getProperty(String key) {
        return document != null ? document.getMetadata(key) : null;
    }

    /** Shows the built element again (an animation that targets it was enabled). */
    public void start() {
        hidden = false;
    }

    /** Hides the built element (an animation that targets it was disabled). */
    public void stop() {
        hidden = true;
    }

    public Document3 getElement() {
        return document;
    }

    public ElementBuilder getParent() {
        return parent;
    }

    /** The document of the builder this one was made under (its parent group), or null. */
    public Document3 getParentNode() {
        return parent == null ? null : parent.getDocument();
    }

    /**
     * The builder at the path of document names below this one, or null when a step is missing and not made. Each
     * step is matched on the name, ignoring case with ignoreCase and surrounding spaces with trim; empty names are
     * skipped with skipEmpty; a missing step is made (a document under the step before) with create.
     */
    public ElementBuilder resolvePath(String[] names, boolean create, boolean ignoreCase, boolean trim,
            boolean skipEmpty) {
        ElementBuilder current = this;
        for (String step : names) {
            // Trimming comes before the empty check, so with trim a step of spaces counts as empty
            // and can be skipped.
            String name = trim ? step.trim() : step;
            if (skipEmpty && name.isEmpty()) {
                continue;
            }
            ElementBuilder next = null;
            // The first child whose document name matches wins. Children without a document never
            // match.
            for (ElementBuilder child : current.children) {
                String label = child.document != null ? child.document.getName() : null;
                if (label != null && (ignoreCase ? label.equalsIgnoreCase(name) : label.equals(name))) {
                    next = child;
                    break;
                }
            }
            if (next == null && create) {
                // New steps use this builder's document context and link mode, whatever step they
                // are made under. They are made visible and take the campaign of the builder they
                // go under.
                next = create(document != null ? document.context : null, name, current, linkMode, false, null);
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        // With no steps, or only skipped ones, this builder itself is returned.
        return current;
    }

    /** Who tells of changes to the built tree: the builder itself (see fire). */
    public ElementBuilder getEvents() {
        return this;
    }

    /** Tells the built document (with deep, its documents below too) that the tree changed in the way of kind. */
    public void fire(ChangeKind kind, ElementBuilder source, boolean deep, Object detail) {
        if (document != null) {
            document.fireChange(kind, deep);
        }
    }

    public List<ElementBuilder> getChildren() {
        return children;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    /** The model-to-world matrix of the element: its campaign's placement, or null without a campaign. */
    public geom.Matrix4 getMatrix() {
        return campaign != null ? campaign.getMatrix(false) : null;
    }

    public boolean isLinkMode() {
        return linkMode;
    }

    public Object getLinkTarget() {
        return linkTarget;
    }

    /** The link target when it is something the views can localize (the session shows it as its provider), else null. */
    public LocalizableTarget getTarget() {
        return linkTarget instanceof LocalizableTarget target ? target : null;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Date getCreated() {
        return created;
    }

    public Settings3 getSettings() {
        return settings;
    }

    /** What the element was read with, or null when it has nothing. */
    public ElementData getData() {
        // A new wrapper on each call around the same content.
        return data != null ? new ElementData(data) : null;
    }

    /** Whether the element stands out in the tree: its document is the selected one. */
    public boolean isHighlighted() {
        return document != null && document.isSelected();
    }

    public Color getColor() {
        return color;
    }
}
