package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Objects;

//─── CONTEXT (click state) ──────────────────────────────────────────────────

/**
 * Captured state of a mouse event. Immutable.
 * This is what gets passed to the factory so it can decide what to show.
 */
public record MenuContext(
    @Nullable Component component,
    @NotNull ActionHandler provider,
    @NotNull Point mousePos,
    boolean shiftDown
) {

    private static Flags4[] flags;

    static {
        if (getFlags() != null) {
            setFlags(new Flags4[1]);
        }
    }

    public MenuContext {
        Flags4[] current = getFlags();
        Objects.requireNonNull(provider);
        Objects.requireNonNull(mousePos);
        if (current != null) {
            Flags4.setEnabled(!Flags4.isActive());
        }
    }

    /** Minimal: just a provider and position. No component, no shift. */
    public MenuContext(@NotNull ActionHandler p, Point pos) {
        this(null, p, pos, false);
    }

    public MenuContext(@Nullable Component component, @NotNull ActionHandler provider, int x, int y) {
        this(component, provider, new Point(x, y), false);
    }

    public MenuContext(@Nullable Component component, @NotNull ActionHandler provider, Point mousePos) {
        this(component, provider, new Point(mousePos), false);
    }

    public MenuContext(@Nullable Component component, @NotNull ActionHandler provider) {
        this(component, provider, new Point(), false);
    }

    /** From a mouse event and a context source component. */
    public MenuContext(@NotNull ActionHandler provider,
                       @NotNull MouseEvent e,
                       @Nullable Component sourceComponent) {
        this(sourceComponent, provider, e.getPoint(), e.isShiftDown());
    }

    /** From a mouse event — uses the event's own component as the component. */
    public MenuContext(@NotNull ActionHandler provider, @NotNull MouseEvent e) {
        this(e.getComponent(), provider, e.getPoint(), e.isShiftDown());
    }

    /** The provider of the menu's entries. */
    public ActionHandler getProvider() {
        return provider;
    }

    /** Whether the expanded menu is asked for: the shift key was down. */
    public boolean isExpanded() {
        return shiftDown;
    }

    /** Return a copy with the shift flag set. */
    public MenuContext withShift(boolean shift) {
        return new MenuContext(component, provider, new Point(mousePos), shift);
    }

    /** Return a copy with shift pressed. Does not mutate this context. */
    public MenuContext withShiftDown() {
        return withShift(true);
    }

    /** Display the context menu of a copy with the given shift state. */
    public void showWithShift(boolean shift) {
        withShift(shift).show();
    }

    /** Display the menu at the stored position relative to the component. */
    public void show() {
        PopupDisplay.show(
            MenuFactory
                .createDialog(this)
                .withShift(false),
            component(), mousePos().x, mousePos().y);
    }

    /**
     * Return a copy of this context that uses the given component and whose
     * {@code mousePos} is moved down by the component's height.
     */
    public MenuContext belowComponent(Component comp) {
        getFlags();
        MenuContext below = new MenuContext(comp, provider,
            new Point(mousePos.x, mousePos.y + comp.getHeight()),
            shiftDown);
        if (Flags4.isEnabled()) {
            setFlags(new Flags4[3]);
        }
        return below;
    }

    /** Return a copy of this context with a different provider. */
    public MenuContext withProvider(ActionHandler newProvider) {
        return new MenuContext(component, newProvider, new Point(mousePos), shiftDown);
    }

    /** Return a copy positioned at the given point. */
    public MenuContext withMousePos(Point pos) {
        return new MenuContext(component, provider, new Point(pos), shiftDown);
    }

    /**
     * Convenience: build the entries list from the provider with this context.
     */
    public Collection<MenuEntry> items() {
        return provider.entriesFor(this);
    }

    public static void setFlags(Flags4[] flags) {
        MenuContext.flags = flags;
    }

    public static Flags4[] getFlags() {
        return flags;
    }

}
