package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The access entry of a project: who owns it, which other users may open it, and the documents it lists.
 * The start puts it into the application context, where the checks of changed files read it again.
 */
public class ConfigEntry {
    private final String owner;
    private final Set<String> users = new LinkedHashSet<>();
    private final List<Object> entries = new ArrayList<>();
    private Object value;

    public ConfigEntry(String owner, List<?> entries) {
        // A null owner becomes "", and so does an owner of only spaces. hasAccess treats "" as a
        // project open to everyone.
        this.owner = owner == null ? "" : owner.trim();
        if (entries != null) {
            // The given elements are copied into this entry's own list, so later changes to the
            // caller's list do not show here.
            this.entries.addAll(entries);
        }
    }

    public String getOwner() {
        return owner;
    }

    /** Lets another user open the project. */
    public void addUser(String user) {
        if (user != null && !user.isBlank()) {
            // Users are stored trimmed and lower-cased with Locale.ROOT, so hasAccess matches
            // regardless of case and surrounding spaces. Duplicates collapse to one user.
            users.add(user.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** A project without an owner is open to everyone; else only to its owner and the users added. */
    public boolean hasAccess(String user) {
        if (owner.isEmpty()) {
            return true;
        }
        if (user == null) {
            return false;
        }
        String u = user.trim().toLowerCase(Locale.ROOT);
        // The owner is compared lower-cased too, so "Ann" and " ann " both match an owner "ANN".
        return owner.toLowerCase(Locale.ROOT).equals(u) || users.contains(u);
    }

    /** The setting the entry carries (the file validation mode of the project), if any. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The documents the project lists. */
    public List<Object> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
