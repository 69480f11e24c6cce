package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Custom file filter to only include recognized file extensions.
 */
public class TypeFileFilter extends FileFilter {

    protected String description;
    protected AppInfo[] types;
    protected FileTypeSource owner;

    public TypeFileFilter(String description, AppInfo... types) {
        this(null, description == null ? types[0].toString() : description);
        this.types = types.clone();
    }

    public TypeFileFilter(FileTypeSource owner, String description) {
        super();
        this.owner = owner;
        if (owner != null) {
            this.types = owner.getTypes();
        }
        // Apply default description of the first type if not provided
        this.description = description == null ? types[0].toString(): description;
    }

    public FileTypeSource getOwner() {
        return owner;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public AppInfo[] getTypes() {
        return types;
    }

    @Override
    public boolean accept(File f) {
        // Accept directories
        if (f.isDirectory()) {
            return true;
        }
        // Check for file type by extension
        FileExtension fileType = FileExtension.fromName(f.getName());
        // Iterate through included types to see if the file is valid
        for (int i = 0, bound = types.length; i < bound; i++) {
            if (fileType.equals(types[i])) {
                return true;
            }
        }
        // Reject all other files
        return false;
    }
}
