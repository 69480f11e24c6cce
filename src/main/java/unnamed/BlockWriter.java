package unnamed;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

/**
 * Writes the trails of the keyframe editor ({@link ManagerDialog}) as one JSON object: the format version and one
 * object per trail (each trail writes its own values, see {@link Trail#writeJson}).
 */
public class BlockWriter implements JsonPersistable {

	private final int version;
	private final List<Trail> blocks;

	public BlockWriter(int version, List<Trail> blocks) {
		this.version = version;
		this.blocks = blocks;
	}

	@Override
	public boolean writeJson(JsonObjectBuilder builder) {
		JsonArrayBuilder trails = Json.createArrayBuilder();
		// A null list writes an empty trails array.
		if (blocks != null) {
			for (Trail block : blocks) {
				JsonObjectBuilder trail = Json.createObjectBuilder();
				// A trail whose writeJson returns false is left out, so the array can be shorter
				// than the list.
				if (block.writeJson(trail)) {
					trails.add(trail);
				}
			}
		}
		builder.add("version", version).add("trails", trails);
		// Always reports success.
		return true;
	}
}
