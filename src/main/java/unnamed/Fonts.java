package unnamed;

import java.awt.Font;

import javax.swing.UIManager;

/** Fonts of the program's own components. */
public final class Fonts {
    /** Font of the entries of the context menus ({@link AbstractMenu}): the look and feel's menu font. */
    public static Font menuFont = UIManager.getFont("Menu.font");

    /**
     * No instances. menuFont is read once, when the class loads.
     */
    private Fonts() {
    }
}
