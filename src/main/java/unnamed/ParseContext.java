package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What parsing a custom rules file gave: its file, its tree of rule blocks and entries, and its errors. */
public class ParseContext {
    private final File sourceFile;
    /**
     * The one root for the whole life of this context; parsing adds its blocks to it.
     */
    private final EmptyRuleList root = new EmptyRuleList();
    private final List<String> errors = new ArrayList<>();
    private GroupedLog log;

    public ParseContext(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    /** @return the top block of the rules */
    public ContainerNode getRootContainer() {
        return root;
    }

    /** Records a parse error (line number and text). */
    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        // A read-only view: errors added later show through it.
        return Collections.unmodifiableList(errors);
    }

    /** @return whether the file parsed without errors */
    public boolean isValid() {
        // True until the first error is added, so it says nothing about a parse still running.
        return errors.isEmpty();
    }

    /** Sets the log the parse report is written to; null drops it. */
    public void setLog(GroupedLog log) {
        this.log = log;
    }

    public GroupedLog getLog() {
        return log;
    }
}
