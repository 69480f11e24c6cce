/*
 * Holds the settings for one export: the target stream or file path, the format text, the indent
 * and newline strings, a pretty flag, an optional map of offsets per Document3, a RuleSetManager
 * context and Configurable options. Each setter returns the same instance, so calls can be chained
 * on one object. The format can be read raw, as a trimmed lower-case key, or parsed into
 * Dimensions by Settings2 from that key.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

/**
 * Settings for writing data to an output stream.
 */
public class Exporter2 {
	@Nullable
	protected DataOutputStream output;
	@NotNull
	protected String format = DEFAULT_FORMAT;
	@NotNull
	protected String indent = "";
	@NotNull
	protected String newline = "\n";
	@Nullable
	protected Map<Document3, Long> offsets;
	@Nullable
	protected RuleSetManager context;
	@Nullable
	protected Configurable options;
	protected boolean pretty;
	@Nullable
	protected Path file;

	/**
	 * Computed once in the static initializer below, before any instance is built.
	 */
	private static final String DEFAULT_FORMAT;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:mask=5;break;
				case 1:mask=95;break;
				case 2:mask=113;break;
				case 3:mask=55;break;
				case 4:mask=4;break;
				case 5:mask=44;break;
				default:mask=82;break;
			}
			// Each char is XORed with 39 ^ a mask picked by its index mod 7.
			chars[i] = (char) (chars[i] ^ (39 ^ mask));
		}
		DEFAULT_FORMAT = new String(chars).intern();
	}

	public Exporter2() {
	}

	@Nullable
	public DataOutputStream getOutput() {
		return this.output;
	}

	public Exporter2 setOutput(@Nullable DataOutputStream output) {
		this.output = output;
		return this;
	}

	@NotNull
	public String getFormat() {
		return this.format;
	}

	@NotNull
	public String getFormatKey() {
		// Normalizes the raw format so differently spaced or cased text gives one key, e.g. " Text
		// " becomes "text".
		return this.getFormat().trim().toLowerCase();
	}

	@NotNull
	public Dimensions getFormatType() {
		// Parsing uses the normalized key, so leading or trailing spaces and letter case in the
		// format do not change the result.
		return Settings2.parseDimensions(this.getFormatKey());
	}

	public Exporter2 setFormat(@NotNull String format) {
		// A null format throws NullPointerException here and leaves the old value, keeping the
		// field non-null.
		this.format = Objects.requireNonNull(format);
		return this;
	}

	@NotNull
	public String getIndent() {
		return this.indent;
	}

	public Exporter2 setIndent(@NotNull String indent) {
		// A null indent is ignored and the previous indent stays, unlike setFormat and setNewline,
		// which throw on null.
		if(indent != null) {
			this.indent = indent;
		}
		return this;
	}

	@Nullable
	public Map<Document3, Long> getOffsets() {
		return offsets;
	}

	public Exporter2 setOffsets(@Nullable Map<Document3, Long> offsets) {
		this.offsets = offsets;
		return this;
	}

	@Nullable
	public Long offsetOf(@Nullable Document3 itm) {
		// Gives null when the item is null, when no map is set, or when the map has no entry for
		// the item.
		return itm != null && getOffsets() != null ? getOffsets().get(itm) : null;
	}

	@Nullable
	public RuleSetManager getContext() {
		return this.context;
	}

	public Exporter2 setContext(@Nullable RuleSetManager context) {
		this.context = context;
		return this;
	}

	@NotNull
	public String getNewline() {
		return this.newline;
	}

	public Exporter2 setNewline(@NotNull String newline) {
		// Same rule as setFormat: null throws NullPointerException, so getNewline never returns
		// null.
		this.newline = Objects.requireNonNull(newline);
		return this;
	}

	@Nullable
	public Configurable getOptions() {
		return this.options;
	}

	public Exporter2 setOptions(@Nullable Configurable options) {
		this.options = options;
		return this;
	}

	public boolean isPretty() {
		return this.pretty;
	}

	public Exporter2 setPretty(boolean pretty) {
		this.pretty = pretty;
		return this;
	}

	@Nullable
	public Path getFile() {
		return file;
	}

	public Exporter2 setFile(@Nullable Path file) {
		this.file = file;
		return this;
	}

}
