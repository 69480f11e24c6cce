/*
 * Typed paths (on Enter) and paths picked in the Swing chooser both go through offer, which asks
 * the acceptor predicate and rewrites the field only when it answers true. The JavaFX extension
 * filters are turned into Swing file filters each time the chooser opens. getPath reads the
 * trimmed field text directly, without asking the acceptor.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import javafx.stage.FileChooser.ExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * A labelled file field with a browse button: the user types a path (Enter) or picks a file with the given
 * extension filters; the path goes to the acceptor, and the field keeps the path only when the acceptor takes it.
 */
public class FileChooserPanel extends JPanel {
    private final JTextField field = new JTextField(30);
    private final List<ExtensionFilter> extensions;
    private final Predicate<Path> acceptor;

    public FileChooserPanel(Path selected, Message2 label, List<ExtensionFilter> extensions,
                            Predicate<Path> acceptor) {
        // Three columns: label, a middle column that grows and fills so the text field takes all
        // spare width, and the browse button at its preferred size.
        super(new MigLayout("insets 0", "[][grow,fill][]"));
        this.extensions = extensions;
        this.acceptor = acceptor;
        field.setText(selected == null ? "" : selected.toString());
        add(new JLabel(label == null ? "" : label.toString()));
        add(field);
        JButton browse = new JButton("...");
        browse.addActionListener(e -> browse());
        add(browse);
        // A blank field offers null rather than an empty path, so the acceptor must handle null;
        // Path.of throws InvalidPathException for text that is not a valid path.
        field.addActionListener(e -> offer(field.getText().isBlank() ? null : Path.of(field.getText().trim())));
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser();
        if (!field.getText().isBlank()) {
            // Preselecting the typed path makes the chooser open in that file's folder.
            chooser.setSelectedFile(new File(field.getText().trim()));
        }
        for (ExtensionFilter filter : extensions) {
            chooser.addChoosableFileFilter(toSwing(filter));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            offer(chooser.getSelectedFile().toPath());
        }
    }

    /**
     * A null path that is accepted clears the field.
     */
    private void offer(Path path) {
        if (acceptor.test(path)) {
            field.setText(path == null ? "" : path.toString());
        }
    }

    /** @return the path in the field, null when it is empty */
    public Path getPath() {
        return field.getText().isBlank() ? null : Path.of(field.getText().trim());
    }

    private static FileFilter toSwing(ExtensionFilter filter) {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Folders always pass so the user can still browse into them.
                if (file.isDirectory()) {
                    return true;
                }
                String name = file.getName().toLowerCase(Locale.ROOT);
                for (String pattern : filter.getExtensions()) {
                    String p = pattern.toLowerCase(Locale.ROOT);
                    // "*.*" and "*" match every file; "*.png" matches any name ending in ".png"
                    // after lowercasing, e.g. "Scan.PNG"; a pattern without a leading star matches
                    // nothing.
                    if (p.equals("*.*") || p.equals("*") || (p.startsWith("*") && name.endsWith(p.substring(1)))) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDescription() {
                return filter.getDescription();
            }
        };
    }
}
