package unnamed;

import java.util.HashMap;

/** Named values handed to {@link TreeListener2}s. */
public class ChangeEvent2 extends HashMap<String, Object> {
}
