package unnamed;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;

public interface FileTypeHandler {

    /** true if handler accepts @param exporter */
    default boolean accepts(ProjectExporter exporter) { return false; }

    boolean matches(File file, Archive path, GroupedLog log, geometry.Ray position);

    boolean isEmpty();
    /** true if handler accepts @param name */
    boolean acceptsItem(AppInfo name);
    /** true if handler accepts the file @param name */
    default boolean acceptsName(String name) { return acceptsItem(new FileExtension(name)); }
    /** true if handler accepts @param sndFile by its name */
    default boolean acceptsFile(File sndFile) { return acceptsName(sndFile.getName()); }

    TypeFileFilter combine(List<TypeFileFilter> filters, List<AppInfo> extensions);

    FileChooser.ExtensionFilter buildExtensionFilter(List<FileChooser.ExtensionFilter> filters, List<String> extensions);
}
