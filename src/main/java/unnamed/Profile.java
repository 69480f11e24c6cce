/*
 * Profile keeps a book of BookEntry records in a map keyed by each entry's upper-cased full name,
 * plus descriptive fields such as title, short name, author, edition and flags. Entries arrive
 * through getOrAddEntry, which builds one from an AppContext record, or through importDirectory
 * and importFileFor, which parse XML files found on disk. exportXml writes all entries, or one of
 * them, back to an XML file whose name comes from the title. Every element name, file-name part
 * and log message comes from the static string table, so the static block must run before any of
 * these methods.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import geom.DoubleVector3;

public final class Profile implements ShareObserver
{
	/**
	 * Orders entries by BookEntry.getModified in reverse, so the most recently modified entry
	 * comes first; assigned in the static block.
	 */
	private final static Comparator<BookEntry> entryOrder;

	/**
	 * File filter passed to Checks.listFiles when a directory is scanned, and also logged when a
	 * scan finds nothing.
	 */
	public final static AppInfo context;

	/**
	 * Copies the map values into a new list before sorting, so the map itself is never reordered;
	 * the caller may change the returned list freely.
	 */
	public List<BookEntry> sortedEntries()
	{
		List<BookEntry> list = new ArrayList<>(this.entries.values());
		list.sort(entryOrder);
		return list;
	}

	/**
	 * Keys are the upper-cased BookEntry.getFullName written by put; findEntryByName builds its
	 * own keys, which must match these for a lookup to hit.
	 */
	private Map<String, BookEntry> entries;

	/**
	 * Starts false in the constructor and changes only through setDirty; nothing else in this
	 * class sets it.
	 */
	private boolean dirty;
	private UUID uuid;
	private String title;
	private String shortName;
	private String description;
	private String author;
	private String version;
	private String category;
	private boolean visible;
	private boolean locked;
	private boolean special;
	private LicenseEdition type;

	/**
	 * Builds fifteen profiles through the constructor that copies the title into the short name,
	 * filling slots 0 to 14. The last five calls repeat the arguments of the five before them, so
	 * those profiles have equal fields and differ only in their random UUIDs.
	 */
	private static Profile[] createDefaults()
	{
		int index = 0;
		Profile[] defaults = new Profile[15];
		defaults[index++] = new Profile(
				strings[28],
				strings[7],
				strings[18],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[36],
				strings[37],
				strings[43],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[44],
				strings[40],
				strings[9],
				"",
				"",
				true,
				LicenseEdition.EDFAVANCEE);
		defaults[index++] = new Profile(
				strings[48],
				strings[0],
				strings[22],
				"",
				"",
				false,
				LicenseEdition.EDFAVANCEE);
		defaults[index++] = new Profile(
				strings[41],
				strings[10],
				strings[6],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[14],
				strings[49],
				strings[29],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[3],
				strings[42],
				strings[15],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[20],
				strings[1],
				strings[34],
				"",
				"",
				true,
				LicenseEdition.EDFAVANCEE);
		defaults[index++] = new Profile(
				strings[38],
				strings[23],
				strings[8],
				"",
				"",
				false,
				LicenseEdition.EDFAVANCEE);
		defaults[index++] = new Profile(
				strings[45],
				strings[39],
				strings[16],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[14],
				strings[49],
				strings[29],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[3],
				strings[42],
				strings[15],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		defaults[index++] = new Profile(
				strings[20],
				strings[1],
				strings[34],
				"",
				"",
				true,
				LicenseEdition.EDFAVANCEE);
		defaults[index++] = new Profile(
				strings[38],
				strings[23],
				strings[8],
				"",
				"",
				false,
				LicenseEdition.EDFAVANCEE);
		defaults[index] = new Profile(
				strings[45],
				strings[39],
				strings[16],
				"",
				"",
				false,
				LicenseEdition.EDFSTANDARD);
		return defaults;
	}

	/**
	 * The short name is passed as both short name and description; author, version and category
	 * start empty, the profile is not visible, and the edition is UNDEFINED.
	 */
	public Profile(String title, String shortName)
	{
		this(
				title,
				shortName,
				shortName,
				"",
				"",
				"",
				false,
				LicenseEdition.UNDEFINED);
	}

	/**
	 * Passes the title twice, so the short name becomes the normalized form of the title.
	 */
	private Profile(
			String title,
			String description,
			String author,
			String version,
			String category,
			boolean visible,
			LicenseEdition type)
	{
		this(
				title,
				title,
				description,
				author,
				version,
				category,
				visible,
				type);
	}

	/**
	 * Every field is first reset to its default so that none is unset when the setters run. The
	 * UUID is generated after the setters, and the entries map is created last, so no setter may
	 * touch entries.
	 */
	private Profile(
			String title,
			String shortName,
			String description,
			String author,
			String version,
			String category,
			boolean visible,
			LicenseEdition type)
	{
		this.dirty = false;
		this.uuid = null;
		this.title = "";
		this.shortName = "";
		this.description = "";
		this.author = "";
		this.version = "";
		this.category = "";
		this.visible = false;
		this.locked = false;
		this.special = false;
		setShortName(shortName);
		setTitle(title);
		setDescription(description);
		setAuthor(author);
		setVersion(version);
		setCategory(category);
		setVisible(visible);
		setType(type);

		this.uuid = UUID.randomUUID();
		this.entries = new HashMap<>();
	}

	public void setLocked(boolean set)
	{
		this.locked = set;
	}

	public boolean getLocked()
	{
		return this.locked;
	}

	public void setSpecial(boolean set)
	{
		this.special = set;
	}

	public boolean getSpecial()
	{
		return this.special;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getShortName()
	{
		return this.shortName;
	}

	/**
	 * Stores only the AppContext.normalize form; getShortName returns that, never the raw text.
	 */
	public void setShortName(String text)
	{
		shortName = AppContext.normalize(text);
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getAuthor()
	{
		return this.author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getVersion()
	{
		return this.version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getCategory()
	{
		return this.category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public LicenseEdition getType()
	{
		return this.type;
	}

	public void setType(LicenseEdition type)
	{
		this.type = type;
	}

	public boolean isDirty()
	{
		return this.dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public UUID getUuid()
	{
		return this.uuid;
	}
	public void setUuid(UUID value)
	{
		this.uuid = value;
	}

	public String fileName(Options2 options)
	{
		return buildFileName(this.title, options);
	}

	/**
	 * Normalizes the title, then appends the suffix from options.getSuffix(true) and one table
	 * entry; with null options a different table entry is appended instead. The empty-string
	 * concatenation adds nothing.
	 */
	public static String buildFileName(String title, Options2 options)
	{
		String fileName = AppContext.normalize(title);
		if (options != null)
		{
			return (fileName + "" + options.getSuffix(true) + strings[5]);
		}
		return fileName + strings[11];
	}

	/**
	 * Only checks the file system; nothing is created or read.
	 */
	public static boolean fileExists(Path path, String title, Options2 options)
	{
		return path.
				resolve(Profile.buildFileName(title, options)).
				toFile().
				exists();
	}

	/**
	 * A null project searches with an empty project id, which falls back to a lookup by name
	 * alone.
	 */
	public BookEntry findEntry(
			String name,
			Project project)
	{
		return (project != null ?
				findEntryByName(
						name,
						project.getIdentifier(true))
				: findEntryByName(
						name,
						""));
	}

	/**
	 * With an empty id the key is the upper-cased name; otherwise it is the name as given joined
	 * to the id. If that key is absent, the value stored under the raw name is returned, or null.
	 * Example: name "abc" with id "" gives key "ABC", then falls back to get("abc").
	 */
	public BookEntry findEntryByName(
			String name,
			String projectID)
	{
		String key = name.toUpperCase();
		if (!CollectionUtil.isEmptyString(projectID))
		{
			key = name + "" + projectID;
		}
		BookEntry entry = this.entries.get(name);
		return this.entries.getOrDefault(key, entry);
	}

	/**
	 * Returns the existing entry when findEntry finds one. Otherwise it builds a new entry from
	 * the record's name, modified time, notes and path for the collection, stores it with put and
	 * returns it.
	 */
	public BookEntry getOrAddEntry(
			AppContext record,
			Project collection)
	{
		BookEntry entry = findEntry(record.getName(), collection);
		if (entry == null)
		{
			String name = record.getName();
			entry = new BookEntry(name, collection);
			entry.setModified(record.getModified(collection, true));
			entry.setNotes(record.getNotes(collection));
			entry.setBaseName(name);
			Path path = record.getPath(collection);
			entry.setPath(path);
			put(entry);
		}
		return entry;
	}

	/**
	 * A new entry replaces any entry whose full name matches without regard to case. The argument
	 * is returned, not the replaced entry.
	 */
	public BookEntry put(BookEntry entry)
	{
		BookEntry previous = this.entries.put(entry.getFullName().toUpperCase(), entry);
		return entry;
	}

	/**
	 * Scans only the top level of the application directory.
	 */
	public void importFrom(AppContext app)
	{
		importDirectory(
				app.getDirectory(),
				false);
	}

	/**
	 * Returns early on an empty path, and logs and returns when no file passes the context filter.
	 * Each file found is imported with no project.
	 */
	public void importDirectory(
			Path path,
			boolean recurse)
	{
		boolean useCache = DoubleVector3.getCache() != null;
		if (CollectionUtil.isEmpty(path))
		{
			return;
		}
		List<File> files =
				Checks.listFiles(path.toFile(), context, recurse);
		if (CollectionUtil.isEmpty(files))
		{
			Log.logger.info(
					strings[33],
					context,
					path);
			return;
		}
		for (var file : files)
		{
			importFile(file);
		}
	}

	public void importFile(File file)
	{
		importFileFor(
				file,
				null);
	}

	/**
	 * A parse failure is logged at debug level and leaves the book unchanged. On success the short
	 * name is overwritten by the first entry's name, so when a directory holds several files the
	 * last file read decides it. Each entry gets the collection and is stored with put, so entries
	 * with a matching key replace earlier ones.
	 */
	public void importFileFor(File file, Project collection)
	{
		boolean useCache = DoubleVector3.getCache() != null;
		List<BookEntry> lastRead = null;
		try
		{
			lastRead = BookEntry.readAll(file, null);
		}
		catch (SAXException | IOException | ParserConfigurationException ex)
		{
			Log.logger.debug(Log.format(ex));
		}
		if (lastRead == null)
		{
			return;
		}
		if (!CollectionUtil.isEmpty(lastRead))
		{
			String name = lastRead.get(0).getName();
			setShortName(name);
		}
		for (var generatedBook : lastRead)
		{
			generatedBook.setCollection(collection);
			put(generatedBook);
		}
	}

	/**
	 * Builds a DOM document whose root carries the build version and build date. With all set,
	 * every entry is written, newest first. Otherwise only the entry found by name and collection
	 * is written; a missing entry is warned about only when a collection was given, and the file
	 * is still written with an empty root. Parser and transformer failures are logged at debug
	 * level and nothing is thrown.
	 */
	public void exportXml(
			Project collection,
			boolean all,
			String name,
			Path path)
	{
		try
		{
			Document xmlDocument = DocumentBuilderFactory
					.newInstance()
					.newDocumentBuilder()
					.newDocument();

			Element rootElement =
					xmlDocument.createElement(strings[13]);
			xmlDocument.appendChild(rootElement);
			rootElement.
					setAttribute(
							strings[47],
							BuildInfo.getVersionText());
			rootElement.
					setAttribute(
							strings[4],
							BuildInfo.getBuildDate());
			boolean useCache = DoubleVector3.getCache() != null;

			if (all)
			{
				List<BookEntry> list = sortedEntries();
				for (var entry : list)
				{
					appendEntry(xmlDocument, rootElement, entry, "");
				}
			}
			else
			{
				BookEntry singleEntry = findEntry(name, collection);
				if (singleEntry == null)
				{
					if (collection != null)
					{
						Log.warn(
								strings[2],
								collection.getIdentifier(
										true));
					}
				}
				else
				{
					appendEntry(xmlDocument, rootElement, singleEntry, "");
				}
			}

			Transformer transformer =
					TransformerFactory
							.newInstance()
							.newTransformer();
			// Both output properties are set before transform runs, so they apply to the whole
			// written file.
			transformer.setOutputProperty(
					strings[27],
					strings[17]);
			transformer.setOutputProperty(
					strings[35],
					"");
			DOMSource source = new DOMSource(xmlDocument);

			// The target file is named from this profile's title together with the collection, not
			// from the entry.
			File file = AppUtils.resolveFile(path, fileName(collection));
			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);
		}
		catch (final ParserConfigurationException |
					 TransformerException ex)
		{
			Log.logger.debug(Log.format(ex));
		}
	}

	/**
	 * Creates one child element holding a single text node with the value.
	 */
	private void appendTextElement(
			final Document doc,
			final Element parentElement,
			final String elementName,
			final String value)
	{
		final Element productTitleElement = doc.createElement(elementName);
		final Text productTitleText = doc.createTextNode(value);
		productTitleElement.appendChild(productTitleText);
		parentElement.appendChild(productTitleElement);
	}

	/**
	 * Adds one element per entry, with the base name and location as attributes and seven text
	 * children. The profile's short name is repeated inside every entry. The enclosing directory
	 * is the path argument, or the AppContext data directory when path is null or empty; exportXml
	 * always passes an empty path.
	 */
	protected void appendEntry(
			Document doc,
			Element rootElement,
			BookEntry entry,
			String path)
	{
		var productElement =
				doc.createElement(strings[24]);
		boolean useCache = DoubleVector3.getCache() != null;
		rootElement.appendChild(productElement);
		productElement.setAttribute(
				strings[32],
				entry.getBaseName());
		productElement.setAttribute(
				strings[19],
				entry.getLocation());
		appendTextElement(
				doc,
				productElement,
				strings[12],
				getShortName());
		appendTextElement(
				doc,
				productElement,
				strings[30],
				entry.getNotes());
		appendTextElement(
				doc,
				productElement,
				strings[25],
				entry.getFolder().toString());
		appendTextElement(
				doc,
				productElement,
				strings[31],
				String.valueOf(entry.isArchived()));
		appendTextElement(
				doc,
				productElement,
				strings[46],
				entry.getPath().toString());
		appendTextElement(
				doc,
				productElement,
				strings[26],
				entry.getFormattedModified());
		String enclosingDirectory =
				path != null && !path.equals("") ? path :
				AppContext.
						getInstance().
						getDataDirectory().toString();
		appendTextElement(
				doc,
				productElement,
				strings[50],
				enclosingDirectory);
		if (!Flags4.isCached()) DoubleVector3.setCache(new Flags4[3]);
	}

	static
	{
		// Decodes the packed string table: length-prefixed segments, each XOR-ed with a key and a 7-entry mask.
		String[] decoded = new String[51];
		int decodedIdx = 0;
		String packed = "";
		int packedLen = packed.length();
		int segLen = 7;
		int parseIdx = -1;
		int key = 124;
		boolean lastPart = false;
		while (!packed.isEmpty())
		{
			String seg = packed.substring(++parseIdx, parseIdx + segLen);
			char[] buf = seg.toCharArray();
			int k = 0;
			do
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 94;
						break;
					case 2:
						mask = 84;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 61;
				}
				buf[k] = (char) (buf[k] ^ (key ^ mask));
				k++;
			}
			while (k < buf.length);
			decoded[decodedIdx++] = new String(buf).intern();
			// The character right after each segment gives the length of the next one.
			parseIdx += segLen;
			if (parseIdx < packedLen)
			{
				segLen = packed.charAt(parseIdx);
				continue;
			}
			// When the first packed string runs out, parsing restarts once on the second with a
			// new key and segment length, then the loop stops.
			if (lastPart)
			{
				break;
			}
			packed = "";
			packedLen = packed.length();
			segLen = 9;
			parseIdx = -1;
			key = 84;
			lastPart = true;
		}
		// Must be assigned before context is built, because that line reads the table.
		strings = decoded;
		entryOrder = Comparator.
				comparing(BookEntry::getModified).
				reversed();
		context = new FileExtension(Profile.strings[21]);
	}
	/**
	 * Shared by every method for element names, attribute names, file-name parts and log messages;
	 * filled only by the static block.
	 */
	private static final String[] strings;

	/** The file name the project is booked under. */
	public String locateFile(Project project)
	{
		// Looks up with an empty name, so with a project the key is only the project id. The
		// entry's file name is used when it has a path; otherwise the name comes from the title
		// and the suffix used when no options are given.
		BookEntry entry = findEntry("", project);
		return entry != null && entry.getPath() != null && entry.getPath().getFileName() != null
				? entry.getPath().getFileName().toString()
				: fileName(null);
	}

	/** The book's projects, sorted. */
	public List<BookEntry> getEntries()
	{
		return sortedEntries();
	}

	/** The entry of the project in the book, added when it has none yet. */
	public BookEntry getEntry(
			AppContext context,
			Project project)
	{
		return getOrAddEntry(context, project);
	}

	/**
	 * Changes only the title; the short name stays as it was, while fileName changes with the
	 * title.
	 */
	public void setName(String name)
	{
		setTitle(name);
	}
}
