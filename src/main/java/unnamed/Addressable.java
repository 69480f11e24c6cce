package unnamed;

import java.util.Collection;
import java.util.stream.Stream;

// A tree payload that can be browsed: its labelled properties, a property lookup by name and its menu links.
public interface Addressable extends NodePayload
{
    Stream<PropertyKey> streamChildren();

    String getLabel();

    /**
     * context is varargs, so callers may pass none and get an empty array.
     */
    Object lookupProperty(String key, String... context);

    Collection<MenuEntry> findLinks(MenuContext context);
}
