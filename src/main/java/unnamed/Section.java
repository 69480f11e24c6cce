package unnamed;

import annotations.Nullable;

import app.resource.CacheFuture;
import app.resource.Filter;
import app.resource.ImageFactory;
import app.resource.TextureValue;

import geom.Point2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import org.jogamp.java3d.Texture;

/**
 * A named node of a section tree, with an optional preview image and texture.
 */
public class Section implements Evaluator, ItemProvider, TreeElement {

    private PropertyBag properties = new PropertyBag();


    public PropertyBag getProperties() {
        return properties;
    }

    public Object getProperty(String property) {
        return properties.getObject(property);
    }

    public String getPropertyString(String property) {
        return properties.getValue(property);
    }

    public void setProperty(String property, Object value) {
        properties.put(property, value);
    }


    public Object resolveValue(String sequence) {
        return Cache.lookup(sequence, this);
    }

    @Override
    public Object evaluate(String key, String... args) {
        // Only two keys are known; any other key yields null.
        switch (key.hashCode()) {
            case 3355:
                if (!key.equals(strings[12])) {
                    break;
                }
                return getName();
            case 3373707:
                if (!key.equals(strings[11])) {
                    break;
                }
                return getFileName();
            default:
                break;
        }
        return null;
    }

    @Override
    public SceneNode collectTree(boolean initialized) {
        SceneNode node = new SceneNode();
        node.setOwner(new NodeData(this));

        if (children != null) {
            for (Section child : children) {
                try {
                    SceneNode childNode = child.collectTree(false);
                    node.addChild(childNode);
                }
                catch (Exception e) {
                    Log.logger.error(strings[0]);
                    Log.logger.error(Log.format(e));
                }
            }
        }

        if (initialized) {
            node.size();
        }

        return node;
    }

    @Override
    public boolean isCompatible(TreeElement element) {
        return element instanceof Section;
    }

    /**
     * The {@link Context3} where this {@link Section} is contained.
     */
    private Context3 owner;

    /**
     * Returns the {@link Context3} where this {@link Section} is contained.
     *
     * @return the owner
     */
    public Context3 getOwner() {
        return owner;
    }

    /**
     * The internal name of this section.
     */
    private String name;

    /**
     * The filename of this section.
     */
    private String fileName;

    /**
     * The position of this {@link Section}, with coordinates in [0.0, 1.0].
     */
    private Point2 position;

    /**
     * The user-visible label.
     */
    private String label;

    /**
     * A link towards the section containing this section.
     */
    private Section parent;

    /**
     * A list of section belonging to this section.
     */
    private List<Section> children;

    /**
     * The {@link TextureValue} contained in this {@link Section}.
     */
    private TextureValue scene;

    /**
     * The preview image for this section.
     */
    private BufferedImage image;

    /**
     * A flag marking this {@link Section}; while set, the file name is prefixed with a star.
     */
    private boolean visible;


    /**
     * The {@link CommonProperty} attached to this {@link Section}.
     */
    private CommonProperty style;

    /**
     * Sets the {@link CommonProperty} attached to this {@link Section}.
     *
     * @param style the property to apply
     */
    public void setStyle(CommonProperty style) {
        this.style = style;
    }

    /**
     * Returns the {@link CommonProperty} attached to this {@link Section}.
     *
     * @return the property to apply
     */
    public CommonProperty getStyle() {
        return style;
    }

    /**
     * Returns the {@link TextureValue} of this section, loading it if needed.
     *
     * @return a {@link TextureValue}
     */
    public TextureValue getNode() {
        if (!scene.isLoaded()) {
            scene.register(textureHandle).getOrLoad();
        }
        return scene;
    }

    /**
     * Returns the flag marking this {@link Section}.
     * @return true if set, false otherwise.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the flag marking this {@link Section} and adds or removes the star prefix of the file name.
     * @param visible true to set the flag, false to clear it.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;

        if (this.visible) {
            setFileName('\u2605' + " " + fileName, true);
        }
        else {
            String shortName = TextUtil.lastSegment(fileName, '\u2605');
            fileName = shortName.trim();
            setFileName(fileName, true);
        }
    }

    /**
     * Constructor.
     *
     * @param owner the {@link Context3}
     */
    public Section(Context3 owner) {
        fileName = strings[7];
        this.position = new Point2(0.5, 0.5);
        style = null;
        children = null;
        parent = null;
        this.owner = owner;
    }

    /**
     * Adds a child {@link Section} to this node.
     *
     * @param child the node to add
     */
    public void addChild(Section child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
        child.setParent(this);
    }

    private static final String defaultTitle;

    /**
     * Returns the type name of this {@link ItemProvider}.
     */
    public String getType() {
        return strings[4];
    }

    /**
     * Returns the internal name of this {@link ItemProvider}.
     */
    public String getName() {
        return name;
    }

    /**
     * Checks if this {@link ItemProvider} matches the specified name.
     *
     * @param name the name to match against
     * @return true if the name matches, false otherwise
     */
    public boolean matchesName(String name) {
        // Trivial case: if this object has no name, we only match
        // when the argument is also empty.
        if (CollectionUtil.isEmpty(this.name)) {
            return CollectionUtil.isEmpty(name);
        }

        // Normalize both names before comparing.
        String actual = normalizeName(this.name);
        String expected = normalizeName(name);

        // Compare both values.
        if (0 == actual.compareToIgnoreCase(expected)) {
            return true;
        }

        return false;
    }

    /**
     * Normalizes a resource name.
     *
     * @param name The name to normalize.
     * @return The normalized name.
     */
    private String normalizeName(String name) {
        File file = new File(name);

        if (!CollectionUtil.isEmpty(Checks.parentPath(file))) {
            file = Checks.resolve(file);
        }

        return Checks.baseName(file.getName()).toString();
    }

    /**
     * Searches for a descendant with the specified name.
     *
     * @param name The name to match against.
     * @return The first matching descendant, or null if none of the descendants match the name.
     */
    @Nullable
    public Section findChild(String name) {
        // Check if this node has any children.
        if (children == null) {
            return null;
        }

        if (children.isEmpty()) {
            return null;
        }

        for (Section child : children) {
            // Check whether this child matches the name.
            if (child.matchesName(name)) {
                return child;
            }

            // If not, recursively inspect any children.
            Section found = child.findChild(name);

            if (found != null) {
                return found;
            }
        }

        // No matches.
        return null;
    }

    /**
     * Returns the filename of this {@link Section}.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the path of this {@link ItemProvider}, built from the file names of its ancestors.
     */
    public Path getPath() {
        if (getParent() == null) {
            return Paths.get("");
        }
        return getParent().getPath().resolve(getParent().getFileName());
    }

    /**
     * Returns the user-visible label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the {@link Section} containing this section.
     *
     * @return the parent section
     */
    public Section getParent() {
        return parent;
    }

    /**
     * The property whose value is asked of the user for an item created in this section; null when there is none.
     */
    private Property key;

    /**
     * Returns the property asked for an item created in this section (its default value is the placeholder).
     */
    public Property getKey() {
        return key;
    }

    /**
     * Returns a list containing the children of this {@link ItemProvider}.
     *
     * @return a list of {@link Section}s
     */
    public List<Section> getChildren() {
        return children != null ? children : Collections.emptyList();
    }

    /**
     * Returns the preview image for this section.
     * May-be null.
     *
     * @return an icon
     */
    public Icon getIcon() {
        if (image == null) {
            return null;
        }
        return new ImageIcon(image);
    }

    /**
     * Returns the preview image for this section, scaled to the specified size.
     * May-be null.
     *
     * @param size the desired image size (in pixels)
     * @return an icon
     */
    public Icon getScaledIcon(int size) {
        if (image == null) {
            return null;
        }
        if (image.getHeight() <= size) {
            return getIcon();
        }
        return new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /**
     * Returns the position of this {@link Section}.
     */
    public Point2 getPosition() {
        return position;
    }

    /**
     * Sets the name of this {@link Section}.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the user-visible label.
     *
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets (or updates) the reference to the parent {@link Section}.
     *
     * @param parent the parent section
     */
    public void setParent(Section parent) {
        this.parent = parent;
        label = this.parent != null ? this.parent.name : "";
    }

    /**
     * Sets a new position for this {@link Section}.
     *
     * @param x the abscissa ([0.0, 1.0])
     * @param y the ordinate ([0.0, 1.0])
     */
    public void setPosition(double x, double y) {
        position.x = CollectionUtil.clamp(x, 0.0, 1.0);
        position.y = CollectionUtil.clamp(y, 0.0, 1.0);
    }

    /**
     * Sets the filename of this section.
     *
     * @param fileName the filename
     * @param fire     whether to notify the visitors of the owner
     */
    public void setFileName(String fileName, boolean fire) {
        this.fileName = fileName;

        if (!fire) {
            return;
        }

        // Notify all listeners.
        SectionEvent event = null;

        for (NodeVisitor listener : owner.getVisitors()) {
            if (event == null) {
                event = new SectionEvent(this, null);
            }
            listener.apply(event);
        }
    }

    /**
     * Sets up the resources of this {@link Section}.
     *
     * @param future the individual section resource
     * @param fire   whether to notify the visitors of the owner
     */
    public void loadImage(CacheFuture future, boolean fire) {
        image = future.getImage();
        if (this.scene != null) {
            this.scene.removeFilter(textureHandle);
        }

        // Register the texture handle on the new scene.
        this.scene = ImageFactory.factory.create(future).register(textureHandle);
        this.scene.activate();

        if (fire) {
            // Notify all listeners.
            SectionEvent event = null;

            for (NodeVisitor listener : owner.getVisitors()) {
                if (event == null) {
                    event = new SectionEvent(this, null);
                }
                listener.attach(event);
            }
        }
    }

    /**
     * Returns true if this node has any children.
     *
     * @return a flag indicating the node has any children
     */
    public boolean hasChildren() {
        return CollectionUtil.notEmpty(children);
    }

    /**
     * The handle registered on the texture of each {@link Section}.
     */
    private static final Filter<Texture> textureHandle;

    /**
     * Shows this {@link Section} in the panel stored in the specified {@link Settings3}.
     *
     * @param g the group of properties
     */
    public void initialize(Settings3 g) {
        Settings3 pg = new Settings3();
        pg.put(strings[9], g);
        pg.put(strings[1], this);

        // The panel stored in the settings.
        BasePanel pw = (BasePanel) g.get(strings[3]);
        Cache cache = new Cache(strings[5], pw);

        // Synchronize layout for the panel.
        if (cache.find(pw, pg) != null) {
            cache.build(pg);
        }
        else {
            // Otherwise, show the file name in the existing field.
            JTextField field = (JTextField) g.get(strings[13]);
            field.setText(getFileName());
        }
    }

    public static JPanel createPanel(Settings3 g, BasePanel pw) {
        // Reuse a panel built from the cache, if any.
        JPanel panel = (JPanel) new Cache(strings[6], pw).build(g);

        if (panel != null) {
            return panel;
        }

        // Otherwise, build the panel.
        panel = new JPanel();
        BoxLayout layout = new BoxLayout(panel, BoxLayout.PAGE_AXIS);
        panel.setLayout(layout);
        panel.setOpaque(true);

        final int panelWidth = 300;
        final int panelHeight = 100;
        panel.setPreferredSize(new Dimension(panelWidth, panelHeight));

        Object margins = null;

        // The properties form.
        JPanel properties = new JPanel(new GridBagLayout());
        properties.setOpaque(true);
        panel.add(properties);

        // Titled border with a 5-pixel inner margin.
        TitledBorder titled = BorderFactory.createTitledBorder(strings[2]);
        Border empty = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        CompoundBorder compound = BorderFactory.createCompoundBorder(titled, empty);
        properties.setBorder(compound);

        // Name of the Section.
        final int label_x = 0;
        final int label_y = 0;
        GridBagConstraints lc = SwingHelper.createConstraints(label_x, label_y);
        JLabel nameLabel = new JLabel(strings[10], JLabel.LEFT);
        properties.add(nameLabel, lc);

        final int name_x = 1;
        final int name_y = 0;
        GridBagConstraints tc = SwingHelper.createConstraints(name_x, name_y);
        JTextField fileNameInput = new JTextField(15);
        properties.add(fileNameInput, tc);
        g.put(strings[11], fileNameInput);

        return panel;
    }

    private static final String strings[];

    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 39;
        int offset = -1;
        int key = 101;
        boolean lastPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // Each character is XOR-ed with the part key and a rotating mask.
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switch to the second packed part.
            packed = "";
            packedLength = "".length();
            chunkLength = 2;
            offset = -1;
            key = 48;
            lastPart = true;
        }
        strings = decoded;
        defaultTitle = strings[8];
        textureHandle = Filter.defaultFilter();
    }

}
