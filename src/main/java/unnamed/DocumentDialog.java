/*
 * Dialog bound to a document path: the constructor restores the last path stored under
 * getTypeName, and openPath replaces it, calls prepare and stores it again. The button row is
 * fixed to validate/cancel, and the validating button is enabled only while the file exists and
 * ReportExporter.unitSurfaceGC accepts its path. Each refresh calls prepare before the buttons are
 * rebuilt.
 */
package unnamed;

import annotations.NotNull;

import java.io.File;
import java.nio.file.Path;

public abstract class DocumentDialog extends ButtonDialog {

    @NotNull
    protected ChangeSource document;
    protected String title;
    protected File baseFile;

    protected DocumentDialog() {
        // getTypeName runs during superclass construction, before the subclass's field
        // initializers.
        document = FileChooserField.loadPath(getTypeName());
    }

    public abstract String getTypeName();

    public Path getPath() {
        return document.getPath();
    }

    public boolean openPath(Path filePath) {
        ChangeSource filePath1 = new ChangeSource(filePath);
        document = filePath1;
        prepare();
        // The path is stored under the type name only after prepare has run for the new document.
        FileChooserField.savePath(getTypeName(), filePath1.getPath());
        return true;
    }

    public String getName() {
        return title;
    }

    public File getFile() {
        return baseFile;
    }

    public boolean setName(String name) {
        this.title = name;
        return true;
    }

    @Override
    protected ButtonType getButtonType() {
        return ButtonType.VALIDATE_CANCEL;
    }

    @Override
    protected void refresh() {
        // prepare runs before the buttons are rebuilt, so isActionEnabled sees its result.
        prepare();
        super.refresh();
    }

    @Override
    protected abstract boolean canDismiss();

    @Override
    protected boolean isActionEnabled() {
        return fileExists() && ReportExporter.unitSurfaceGC.accepts(document.getPath());
    }

    protected abstract void prepare();

    protected boolean fileExists() {
        return !CollectionUtil.isNullOrEmpty(document) && document.getFile().exists();
    }


}
