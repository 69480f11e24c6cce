package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The editor display of a tool bar panel ({@link ToolBarDockable}): the objects registered with it are shown one
 * under the other, each in the view its handler makes and framed in the highlight colour, once {@link #build()} has
 * made the display's component.
 */
public class Resolver {

    /** The colour the sections are framed in; the theme sets it from the settings. */
    public static Color highlightColor = new Color(0f, 0.5882353f, 0f);

    /** Makes the view of one registered object. */
    public interface Handler {
        JComponent createView();
    }

    private final JPanel owner;
    private final Map<Object, Handler> sections = new LinkedHashMap<>();
    private JComponent component;

    /** @param owner the panel the display is shown in */
    public Resolver(JPanel owner) {
        this.owner = owner;
    }

    /**
     * Registers an object with its handler, which makes its view from the settings given (the handler holds them);
     * an object registered again is replaced.
     */
    public void register(Object object, Settings3 settings, Handler handler) {
        // The settings are not kept here. An object registered again keeps its first place in the
        // order, because a LinkedHashMap keeps a key's position, but it gets the new handler.
        sections.put(object, handler);
    }

    /** Makes the display's component afresh from the sections registered, in the order of registration. */
    public void build() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Every build asks each handler for a new view; views from an earlier build are not
        // reused.
        for (Handler handler : sections.values()) {
            JComponent view = handler.createView();
            view.setBorder(BorderFactory.createLineBorder(highlightColor));
            // A Y-axis BoxLayout lines children up by their X alignment, so all of them share it
            // to line up on the left.
            view.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(view);
        }
        // The component is replaced only once every view is made, so a handler that throws leaves
        // the earlier component in place.
        component = panel;
        owner.revalidate();
    }

    /** The component {@link #build()} made; null before. */
    public JComponent getComponent() {
        return component;
    }

    /** The state of the display: its built component, or null while it is not built yet. */
    public JComponent getState() {
        // Returns the same value as getComponent.
        return component;
    }
}
