package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Builds the address of a web page: a base address, the page under it and the query parameters, each part encoded. */
public final class UrlBuilder {

	private UrlBuilder() {
	}

	/**
	 * @param base the address the page lies under
	 * @param page the page (a path below the base); null or empty for the base itself
	 * @param parameters the query parameters, in their order; null for none
	 */
	public static String build(String base, String page, Map<String, String> parameters) {
		StringBuilder url = new StringBuilder(base == null ? "" : base);
		if (page != null && !page.isEmpty()) {
			// Puts one slash between base and page unless the base already ends with one.
			if (url.length() > 0 && url.charAt(url.length() - 1) != '/')
				url.append('/');
			// Slashes are put back after encoding, so "docs/a b" becomes "docs/a%20b".
			url.append(encode(page).replace("%2F", "/"));
		}
		if (parameters != null && !parameters.isEmpty()) {
			// If the base already carries a query, the parameters are appended with '&'.
			char separator = url.indexOf("?") < 0 ? '?' : '&';
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
				separator = '&';
			}
		}
		return url.toString();
	}

	private static String encode(String text) {
		// URLEncoder writes a space as '+', which means a space only in a query; %20 works in both
		// path and query. Null counts as empty.
		return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
