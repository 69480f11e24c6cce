/*
 * Creates a borderless frame and shows it at once, then centres it on screen and sets its icon,
 * keeping its owning App.
 */
package unnamed;

import java.awt.Image;

import javax.swing.JFrame;

class UndecoratedFrame
    extends JFrame {

    final App owner;

    UndecoratedFrame(App owner,
                     String title, Image icon) {
        super(title);
        this.owner = owner;
        setUndecorated(true);
        setVisible(true);
        setLocationRelativeTo(null);
        setIconImage(icon);
    }
}
