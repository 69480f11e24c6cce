/*
 * Pairs a file type source with a JavaFX chooser extension filter.
 */
package unnamed;

import javafx.stage.FileChooser;

public class ExportFileOption {

    public FileTypeSource settings;

    public FileChooser.ExtensionFilter filter;

}
