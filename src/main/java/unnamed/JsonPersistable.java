package unnamed;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * An object saved as JSON (an animation track and its keyframes). An implementer writes its values in
 * {@code toJson} or {@code writeJson} and reads them in {@code fromJson} or {@code readJson}; the other name of
 * each pair hands on to the one it implements.
 */
public interface JsonPersistable {

	/** Adds this object's values to the builder; false when nothing was written. */
	default boolean toJson(JsonObjectBuilder builder) {
		return writeJson(builder);
	}

	/** Reads this object's values; false when the object does not hold them. */
	default boolean fromJson(JsonObject json) {
		return readJson(json);
	}

	/**
	 * An implementer must override one name of each pair. With neither, the two defaults call each
	 * other until StackOverflowError.
	 */
	default boolean writeJson(JsonObjectBuilder builder) {
		return toJson(builder);
	}

	default boolean readJson(JsonObject json) {
		return fromJson(json);
	}
}
