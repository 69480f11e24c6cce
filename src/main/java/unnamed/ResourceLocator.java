package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceLocator
{

	private static final String[] TEXTS;

	private static String basePath;

	// decodes the string table and sets the initial base path
	static {
		setTraceFlags(null);
		final String[] decoded = new String[37];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 4;
		int pos = -1;
		int key = 66;
		boolean lastBlock = false;
		while (!data.isEmpty()) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 59;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 22;
			pos = -1;
			key = 95;
			lastBlock = true;
		}
		TEXTS = decoded;
		basePath = TEXTS[31];
	}

	/**
	 * Returns an opaque URL pointing to the resource path specified
	 * @param resourcePath string containing resource (path) as found within JAR
	 */
	@Deprecated
	public static URL locateUrl(final String resourcePath) {
		return locateUrlChecked(resourcePath, true);
	}
	

	private static URL verifyCaseMatch(String basePath, String resourcePath, URL url, boolean isHalfwayOk)
	{
		try
		{
			// verify case matching
			File testFile = new File(url.getFile());
			File canonical = new File(url.getFile()).getCanonicalFile();
			if (testFile.getName().equals(canonical.getName())) {
				return url;
			}
			if (isHalfwayOk) {
				Log.logger.error(TEXTS[2] + basePath + resourcePath  + TEXTS[29] + canonical.getName());
			}
			url = getAnchorClass().getClassLoader().getResource(basePath + TEXTS[27]);
		} catch (IOException e) {
			if (isHalfwayOk) {
				Log.logger.error(TEXTS[19] + basePath + resourcePath  + TEXTS[36] + e.getMessage());
			}
			url = getAnchorClass().getClassLoader().getResource(basePath + TEXTS[27]);
		}
		return url;
	}
	
	public static URL getBaseUrl() {
		return getAnchorClass().getClassLoader().getResource(basePath + TEXTS[27]);
	}
	/**
	 * @param resourcePath filesystem path of resource
	 * @return URL representing resource for use with icon loader
	 */
	@Deprecated
	public static URL resolveUrl(final String resourcePath)
	{
		final Flags4[] inLocator = getTraceFlags();
		URL url = null;
		try
		{
			if (resourcePath != null) {
				url = new File(resourcePath).toURI().toURL();
			}
		} catch (MalformedURLException e)
		{
			Log.logger.debug(Log.describe(e));
		}
		if (url != null)
		{
			if (!TEXTS[0].equals(url.getProtocol())) {
				return url;
			}
			try {
				File testFile = new File(url.getFile());
				File canonical = new File(url.getFile()).getCanonicalFile();

				if (!testFile.getName().equals(canonical.getName())) {
					Log.logger.error(TEXTS[8] + resourcePath + TEXTS[5] + canonical.getName());
					url = toUrl(basePath + TEXTS[27]);
				}
				return url;
			} catch (IOException e) {
				Log.logger.error(TEXTS[14] + resourcePath  + TEXTS[12]  + e.getMessage());
				url = toUrl(basePath + TEXTS[27]);
				if (inLocator == null) {
					return url;
				}
				Flags4.setTracing(!Flags4.isTracing());
			}
		}
		url = toUrl(basePath + TEXTS[27]);
		if (resourcePath != null) {
			Log.logger.error(TEXTS[10] + basePath + resourcePath);
		}

		return url;
	}

	public static URL resolvePath(String basePath, String logoPath) {
		return toUrl(basePath+logoPath);
	}
	
	/**
	 * @param path file path or resource path
	 * @return URL needed for javax.swing.ImageIcon
	 */
	@Nullable
	public static URL toUrl(final String path) {

		if (path == null) {
			return null;
		}
		URL url;

		var f = Paths.get(path);
		if (f.toFile().exists()) {
			try {
				url = f.toUri().toURL();
				return url;
			} catch (MalformedURLException e) {
				Log.logWithCause(e, TEXTS[30]);
			}
		}
		final URL urlOrNull = findResource(basePath + path);
		return urlOrNull;
	}
	
	/**
	 *  
	 * @return URL needed for javax.swing.ImageIcon
	 */
	public static URL getDefaultUrl() {
		final AppContext3 appContext = AppContext3.getCurrent();
		if (appContext == null) {
			return toUrl(TEXTS[7]);	
		}
		return appContext.isReady()
			?toUrl(TEXTS[28])
			:toUrl(TEXTS[23]);
	}
	/**
	 *  
	 * @return Icon built from result of getDefaultUrl()
	 */
	public static Icon getDefaultIcon()
	{
		return new ImageIcon(getDefaultUrl());
	}
	/**
	 * @param preferred chooses which of the two variants to return
	 * 
	 * @return URL needed for javax.swing.ImageIcon
	 */
	public static URL getVariantUrl(boolean preferred) {
		final AppContext3 appContext = AppContext3.getCurrent();
		if (appContext == null || !appContext.isReady()) {
			return preferred? 
					toUrl(TEXTS[4])	
					:toUrl(TEXTS[21]);
				
		}
		
		return preferred 
			?toUrl(TEXTS[13])
			:toUrl(TEXTS[34]);
	}
	
	/**
	 * @param preferred chooses which of the two variants to return
	 *  
	 * @return Icon built from result of getVariantUrl(boolean)
	 */
	public static Icon getVariantIcon(boolean preferred)
	{
		return new ImageIcon(getVariantUrl(preferred));
	}
	/**
	 *  
	 * @return URL from result of toUrl(String)
	 */
	public static URL getFallbackUrl()
	{
		return toUrl(TEXTS[1]);
	}
	/**
	 *  
	 * @return Icon from result of getFallbackUrl()
	 */
	public static Icon getFallbackIcon()
	{
		return new ImageIcon(getFallbackUrl());
	}
	/**
	 * @return a fixed text from the string table
	 */
	public static final String getTitle() {
		return TEXTS[9];
	}

	/**
	 * Emulates {@code getClass()} from instance scope.
	 * @return this class
	 */
	public static Class<ResourceLocator> getAnchorClass() {
		return ResourceLocator.class;
	}
	public static void setBasePath(String base) {ResourceLocator.basePath = base;}
	public static String getBasePath() {return ResourceLocator.basePath;}
	private static Flags4[] traceFlags;

	public static void setTraceFlags(Flags4[] localFlags) {ResourceLocator.traceFlags = localFlags;}

	public static Flags4[] getTraceFlags() {return ResourceLocator.traceFlags;}

	/**
	 * Looks the resource up as a file or class path resource and falls back to the base URL.
	 * @param old resource path
	 * @param reportErrors whether lookup failures are logged
	 * @return URL of the resource, or of the base resource if it was not found
	 * @see #locateUrl(String)
	 */
	@Deprecated
	public static URL locateUrlChecked(String old, boolean reportErrors)
	{
		String resourcePath = old;
		URL url = null;
		int i;
		Flags4[] inLocator = getTraceFlags();
		final URL urlOrNull = toUrl(resourcePath);
		lookup: {
			if (urlOrNull != null) {
				url = urlOrNull;
				url = verifyCaseMatch(basePath, resourcePath, url, reportErrors);
				if (inLocator == null) {
					break lookup;
				}
			}
			try {
				if (resourcePath != null) {
					url = new File(resourcePath).toURI().toURL();
				}
			} catch (MalformedURLException e) {
				Log.logger.debug(Log.describe(e));
			}
			if (url != null)
			{
				if (!TEXTS[15].equals(url.getProtocol())) {
					break lookup;
				}
				url = verifyCaseMatch(basePath, resourcePath, url, true);
				if (inLocator == null) {
					break lookup;
				}
			}
			url = getBaseUrl();
			if (reportErrors) {
				if (resourcePath != null) {Log.logger.error(TEXTS[20]+basePath+resourcePath);
				}
				if (resourcePath == null || inLocator != null) {
					Log.logger.error(TEXTS[22]+basePath);
				}
			}
			StackTraceElement[] s=Thread.currentThread().getStackTrace();
			int s_index = 0;
			// with trace flags set, the first frame is handled before the bounds check
			boolean firstUnchecked = inLocator != null;
			for (int size = s.length; firstUnchecked || s_index<size ; ++s_index) {
				firstUnchecked = false;
				String entry = s[s_index].toString();
				
				// trim the frame text to start at the marker
				i = entry.indexOf("");
				if (i > -1) {
					entry = entry.substring(i, entry.length());
				}
				if (Log.logger != null) {
					Log.logger.log(Log.traceLevel, TEXTS[18]+entry);
					if (inLocator != null) {
						System.err.println(TEXTS[6]+entry);
					}
				}
				else {
					System.err.println(TEXTS[6]+entry);
				}
			} // for each frame on stack
		}
		if (Flags4.isTracing()) {
			setTraceFlags(new Flags4[4]);
		}

		return url;
	}

@Nullable
public static URL findResource(String resourcePath)
{
	if (resourcePath == null) {
		return null;
	}
	if (FeatureFlags.isDebug()) {
		if (resourcePath.contains(TEXTS[25])) {
			Log.logger.error(TEXTS[16]+ resourcePath);
		}
	}
	if (resourcePath.startsWith(""))
	{
		resourcePath = resourcePath.substring(1);
	}
	final ClassLoader classLoader = getAnchorClass().getClassLoader();
	final URL image = classLoader.getResource(resourcePath);
	return image;
}
@Nullable
public static URL toUrlFromPath(Path path) {
	var s = Checks.asString(path);
	var result = toUrl(s);
	return result;
}

@Nullable
public static URL findResourceByPath(Path path) {
	var s = Checks.asString(path);

	var result = findResource(s);
	return result;
}




/** The URL of a resource of the program. */
public static URL getResource(String resourcePath) {
	return locateUrl(resourcePath);
}

/** The program's logo, large or small. */
public static Icon getLogo(boolean large) {
	return getVariantIcon(large);
}
}
