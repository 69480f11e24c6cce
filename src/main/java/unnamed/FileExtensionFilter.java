package unnamed;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * A file dialog filter for the files of one extension, described by a message.
 */
public class FileExtensionFilter {
    private final Message2 description;
    private final FileExtension extension;

    public FileExtensionFilter(Message2 description, FileExtension extension) {
        this.description = description;
        this.extension = extension;
    }

    public FileExtension getExtension() {
        return extension;
    }

    /** The same filter in the form the JavaFX dialog takes ("*.ext"). */
    public ExtensionFilter toExtensionFilter() {
        // Without a description, the extension itself is the label.
        String text = description == null ? extension.getDotted() : description.toString();
        // The glob is "*" followed by the dotted extension, so the dialog matches names ending in
        // it.
        return new ExtensionFilter(text, "*" + extension.getDotted());
    }
}
