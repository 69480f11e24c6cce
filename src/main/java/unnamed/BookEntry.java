/*
 * Models one book entry, optionally tied to a Project, holding its names, location, folder,
 * descriptor path, modification date, tags and shared metadata. Entries are built in three ways:
 * the name-and-project constructor, the create and fromEntry factories that fill fields through
 * setters, and readAll, which parses an XML metadata file and builds one entry per book element
 * through the Element constructor. readAll gathers summary, language, publisher, version and
 * author once per file and copies them onto every entry it builds. An attached Project takes
 * precedence over local fields: getLocation returns its key and getSourceName its name. Tag names,
 * patterns and messages come from the static STRINGS table.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import geom.DoubleVector3;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BookEntry {
	/**
	 * Returned by getSourceName when no usable name can be derived from the folder.
	 */
	public static final String FALLBACK_NAME;
	private static final String DATE_PATTERN;
	/**
	 * Used by getModified and parseDate whenever no date is stored or given.
	 */
	private static final Date DEFAULT_DATE;
	private static final String[] STRINGS;
	// Decodes the packed string table used by this class.
	static {
		String[] decoded = new String[36];
		int count = 0;
		String packed = "";
		int packedLength = packed.length ();
		// The first chunk is 11 characters long, and each later chunk's length is read from the
		// character that follows the previous chunk.
		int chunkLength = 11;
		int position = -1;
		int key = 55;
		boolean lastPart = false;
		while (!packed.isEmpty ()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring (position, position + chunkLength).toCharArray ();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 113;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 15;
						break;
				}
				// Each character is XORed with the current key combined with one of seven masks,
				// chosen by the character's position modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String (chars).intern ();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt (position);
				continue;
			}
			if (lastPart)
				break;
			// After the first packed string, the loop switches once to a second one with its own
			// chunk length and key; lastPart ends the loop after that pass.
			lastPart = true;
			packed = "";
			packedLength = packed.length ();
			chunkLength = 8;
			position = -1;
			key = 75;
		}
		STRINGS = decoded;
		FALLBACK_NAME = STRINGS[21];
		DATE_PATTERN = STRINGS[26];
		DEFAULT_DATE = STRINGS[25] == null ? null : DateUtils.parseDateWith (STRINGS[2], STRINGS[25]); // the table is empty: the date stays unset
	}
	/**
	 * May stay null when built from XML without a STRINGS[9] child; getSourceName checks for null
	 * before comparing.
	 */
	protected String name;
	protected String location = "";
	protected String baseName = "";
	protected String notes = "";
	protected Path folder = Checks.EMPTY_PATH;
	protected boolean archived = true;
	protected Path path = Checks.EMPTY_PATH;
	protected Date modified = null;
	protected String tags = "";
	protected String version = null;
	protected String author = null;
	protected String summary = null;
	protected String language = null;
	protected String publisher = null;
	protected File file = null;
	private Project collection = null;
	public String getName () {
		return name;
	}
	/**
	 * Uses the project's name if one is attached; otherwise, when CollectionUtil.isSet reports
	 * path as not set, a description of path; otherwise a name derived from folder.
	 */
	public String getSourceName () {
		String foundSourceName;
		if (collection != null)
			foundSourceName = collection.getName ();
		else if (!CollectionUtil.isSet (path))
			foundSourceName = Checks.describePath (path);
		else {
			String tentativeName;
			if (folder == null) {
				Log.logger.warn (STRINGS[22]);
				tentativeName = STRINGS[33];
			} else {
				// Starts from the last segment of the folder's parent. For folder /lib/books/x
				// that segment is "books"; if name is "books", endsWith matches, getParent of the
				// single segment is null, and FALLBACK_NAME is used with a warning.
				Path fltentativeName = folder.getParent ().getFileName ();
				if (fltentativeName != null)
					if (name != null)
						if (fltentativeName.endsWith (name))
							fltentativeName = fltentativeName.getParent ();
				if (fltentativeName != null)
					if (fltentativeName.endsWith (STRINGS[14]))
						fltentativeName = fltentativeName.getParent ();
				tentativeName = ((fltentativeName == null) ? (FALLBACK_NAME) : fltentativeName.toString ());
				if (fltentativeName == null)
					Log.logger.warn (STRINGS[27] + folder);
			}
			foundSourceName = tentativeName;
		}
		return foundSourceName;
	}
	@Override
	public String toString () {
		// String concatenation prints a null root as "null".
		return "" + getPath ().getRoot () + STRINGS[8] + getSourceName ();
	}
	public String getFullName () {
		// Joins the base name and location with nothing between them, so location follows
		// getLocation's project preference.
		return baseName + ("") + getLocation ();
	}
	public String getNotes () {
		return notes;
	}
	public void setNotes (String notes) {
		this.notes = notes;
	}
	public String getBaseName () {
		return baseName;
	}
	public void setBaseName (String baseName) {
		this.baseName = baseName;
	}
	public Project getCollection () {
		return collection;
	}
	/**
	 * Opens the project from path only when save is true and no project is attached; otherwise
	 * returns the current one, which may be null.
	 */
	public Project loadCollection (boolean save) {
		if (save)
			if (Objects.isNull (collection))
				collection = Project.open (path, true);
		return collection;
	}
	public void setCollection (Project collection) {
		this.collection = collection;
	}
	public String getLocation () {
		// While a project is attached its key hides the stored location, so setLocation has no
		// visible effect until the project is removed.
		return (collection != null) ? (collection.getKey (true)) : location;
	}
	public void setLocation (String location) {
		this.location = location;
	}
	public Path getFolder () {
		return folder;
	}
	public void setFolder (Path localPath) {
		this.folder = localPath;
	}
	public boolean isArchived () {
		return archived;
	}
	public void setArchived (boolean isArchive) {
		this.archived = isArchive;
	}
	public Path getPath () {
		return path;
	}
	public void setPath (Path path) {
		this.path = path;
	}
	public String getFormattedModified () {
		// Goes through getModified, so DEFAULT_DATE is formatted when no date was set.
		return DateUtils.formatDateWith (getModified (), STRINGS[13]);
	}
	public Date getModified () {
		return (modified != null) ? (modified) : (DEFAULT_DATE);
	}
	public void setModified (Date updated) {
		this.modified = updated;
	}
	public void updateModified () {
		setModified (Calendar.getInstance ().getTime ());
	}
	public String getAuthor () {
		return author;
	}
	public void setAuthor (String author) {
		this.author = author;
	}
	public String getTags () {
		return tags;
	}
	public void setTags (String tags) {
		this.tags = tags;
	}
	public File getFile () {
		return file;
	}
	public void setFile (File sourceFile) {
		this.file = sourceFile;
	}
	public BookEntry (String baseName,
					final Project collection) {
		super ();
		this.baseName = baseName;
		this.collection = collection;
		// Storing the key also in location keeps it available after setCollection detaches the
		// project.
		if (collection != null)
			setLocation (collection.getKey (true));
	}
	public BookEntry (Element xmlBook,
					String baseName,
					Project collection) {
		super ();
		Flags4[] copyVector = DoubleVector3.getCache ();
		String elementDefaultLocation = "";
		String location = elementDefaultLocation;
		String name = elementDefaultLocation;
		String elementDefaultBaseName = "";
		String possiblyTentativeBaseName = elementDefaultBaseName;
		// Each value starts from an attribute and is overridden by a child element's text when
		// that child exists: base name from STRINGS[34] then STRINGS[7], location from STRINGS[17]
		// then STRINGS[18], name from STRINGS[23] then STRINGS[3].
		String baseNameAttribute = xmlBook.getAttribute (STRINGS[34]);
		if (!baseNameAttribute.isEmpty ())
			possiblyTentativeBaseName = baseNameAttribute;
		String bookPath = xmlBook.getAttribute (STRINGS[17]);
		if (!bookPath.isEmpty ())
			location = bookPath;
		String bookUuid = xmlBook.getAttribute (STRINGS[23]);
		if (!bookUuid.isEmpty ())
			name = bookUuid;
		if (getChildText (xmlBook, STRINGS[3]) != null)
			name = getChildText (xmlBook, STRINGS[3]);
		if (getChildText (xmlBook, STRINGS[18]) != null)
			location = getChildText (xmlBook, STRINGS[18]);
		System.out.println (STRINGS[29] + location);
		name.equals ("");
		if (getChildText (xmlBook, STRINGS[7]) != null)
			possiblyTentativeBaseName = getChildText (xmlBook, STRINGS[7]);
		String elementName = getChildText (xmlBook, STRINGS[9]);
		String elementNotes = getChildText (xmlBook, STRINGS[19]);
		// The element must have STRINGS[30] and STRINGS[15] children, because their text is used
		// without a null check.
		Path elementFolder = Paths.get (getChildText (xmlBook, STRINGS[30])
			);
		// Archived is true only when the upper-cased text equals STRINGS[24].
		boolean elementArchived = getChildText (xmlBook, STRINGS[15])
			.toUpperCase ().equals (STRINGS[24]);
		String elementPath = getChildText (xmlBook, STRINGS[4]);
		// A missing STRINGS[4] child becomes an empty path.
		Path elementPathValue = Paths.get (elementPath == null ?
			(elementDefaultBaseName) : (elementPath));
		String elementModified = getChildText (xmlBook, STRINGS[31]);
		if (elementModified == null)
			elementModified = elementDefaultBaseName;
		String elementTags = getChildText (xmlBook, STRINGS[6]);
		if (elementTags == null)
			elementTags = elementDefaultBaseName;
		if (possiblyTentativeBaseName.contains (("")))
			possiblyTentativeBaseName = possiblyTentativeBaseName.substring(0,
				possiblyTentativeBaseName.indexOf (""));
		if (!(collection != null))
			if (location.equals (elementDefaultLocation))
				if (!(name.equals (elementDefaultLocation)))
					setLocation (name);
		this.baseName = possiblyTentativeBaseName;
		// With a project, location is first set to the project's key; when a cache is present, it
		// is then replaced by the location read from the element.
		if (collection != null) {
			setCollection (collection);
			setLocation (collection.getKey (true));
			if (copyVector != null) {
				Flags4.setFlag (!Flags4.isFlagSet ());
				setLocation (location);
			}
		} else
			setLocation (location);
		// The name field comes from the STRINGS[9] child, which may be null, not from the local
		// name built above.
		this.name = elementName;
		setFolder (elementFolder);
		setBaseName (possiblyTentativeBaseName);
		setArchived (elementArchived);
		setNotes (elementNotes);
		setPath (elementPathValue);
		// A missing STRINGS[31] child is turned into an empty string first, so parseDate never
		// receives null from here.
		setModified (parseDate (elementModified));
		setTags (elementTags);
		setAuthor (version);
	}
	public static BookEntry create (
		Project collection, String name,
		Path folder, boolean doStore,
		String notes,
		Path collection_descriptor,
		String date) {
		// The constructor already sets the base name and copies the project key into location; the
		// setters then fill the remaining fields.
		BookEntry bn = new BookEntry (name, collection);
		bn.setNotes (notes);
		bn.setFolder (folder);
		bn.setBaseName (name);
		bn.setArchived (doStore);
		bn.setPath (collection_descriptor);
		bn.setModified (parseDate (date));
		return bn;
	}
	/**
	 * Parses with DATE_PATTERN unless CollectionUtil.isEmpty reports the text as empty, in which
	 * case DEFAULT_DATE is returned.
	 */
	private static Date parseDate (String date) {
		return (!CollectionUtil.isEmpty (date)) ?
		DateUtils.parseDateWith (date, DATE_PATTERN) : DEFAULT_DATE;
	}
	/**
	 * Asks the context for folder, notes, default name and archive choice; without a project the
	 * descriptor path stays null, and an empty date string is passed on to create.
	 */
	public static BookEntry fromEntry (Project collection, AppContext context) {
		Path folder = context.resolveFolder (collection, false);
		String notes = context.resolveName (collection);
		String name = context.getDefaultName ();
		boolean doArchive = context.needsArchive (collection);
		Path path = null;
		if (collection != null)
			path = collection.descriptor ();
		return BookEntry.create (collection, name, folder, doArchive,
			notes, path,
			("") );
	}
	/**
	 * getElementsByTagName searches all descendants, not only direct children, so this returns the
	 * text of the first match in document order, or null when there is none.
	 */
	private static String getChildText (Element parent, String elementName) {
		String text = null;
		NodeList nodes = parent.getElementsByTagName (elementName);
		if (nodes != null) {
			Node node = nodes.item (0);
			if (node != null)
				text = node.getTextContent ();
		}
		return text;
	}
	public static List<BookEntry> readAll (
		File metadataFile,
		Project collection)
		throws SAXException, IOException, ParserConfigurationException {
		Flags4[] copyVector = DoubleVector3.getCache ();
		final List<BookEntry> entries = new ArrayList<BookEntry> ();
		try {
			// A missing file gives an empty list instead of an error.
			if (!metadataFile.exists ())
				return entries;
			// External general and parameter entities and external DTD loading are switched off
			// and entity references are not expanded, so parsing does not fetch outside content.
			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance ();
			documentBuilderFactory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilderFactory.setExpandEntityReferences (false);
			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder ();
			final Document saxDocument = documentBuilder.parse (metadataFile);
			// Merges adjacent text nodes so that getTextContent sees each value as one piece.
			saxDocument.getDocumentElement ().normalize ();
			String summary = null;
			String language = null;
			String publisher = null;
			final NodeList descriptorNodes = saxDocument.getDocumentElement ()
				.getChildNodes ();
			// Only direct children of the root are read; a later child with the same name
			// overwrites an earlier value, and the root attributes read below override them again.
			for (int i = 0; i < descriptorNodes.getLength ();
				i++) {
				final Node fileNode = descriptorNodes.item (i);
				final String name = fileNode.getNodeName ();
				final String content = fileNode.getTextContent ();
				// with a cache present, a value also fills the fields that follow it
				if (name.equals (STRINGS[35])) {
					summary = content;
					if (copyVector != null) {
						language = content;
						publisher = content;
					}
				} else if (name.equals (STRINGS[32])) {
					language = content;
					if (copyVector != null)
						publisher = content;
				} else if (name.equals (STRINGS[1]))
					publisher = content;
			}
			String overridenVersion = null;
			String overridenAuthor = null;
			// Version and author come only from root attributes and stay null when those
			// attributes are empty.
			String versionAttribute = saxDocument.getDocumentElement ().getAttribute (STRINGS[12]);
			if (!versionAttribute.isEmpty ()) overridenVersion = versionAttribute;
			String authorAttribute = saxDocument.getDocumentElement ()
				.getAttribute (STRINGS[0]);
			if (!authorAttribute.isEmpty ())
				overridenAuthor = authorAttribute;
			String overridenSummary = saxDocument.getDocumentElement ()
				.getAttribute (STRINGS[11]);
			if (!overridenSummary.isEmpty ())
				summary = overridenSummary;
			String overridenLanguage = saxDocument.getDocumentElement ()
				.getAttribute (STRINGS[5]);
			if (!overridenLanguage.isEmpty ())
				language = overridenLanguage;
			String overridenPublisher = saxDocument.getDocumentElement ()
				.getAttribute (STRINGS[28]);
			if (!overridenPublisher.isEmpty ())
				publisher = overridenPublisher;
			String bookBaseName = "";
			int atIndex = metadataFile.getName ().indexOf ('@');
			if (atIndex > -1) bookBaseName =
				FilenameUtils.removeExtension (metadataFile.getName ()).substring (atIndex + 1);
			if (bookBaseName.equals (STRINGS[10]))
				System.out.println (STRINGS[16]);
			// Book elements are collected from the whole document, at any depth.
			final NodeList bookNodes = saxDocument.getElementsByTagName (STRINGS[20]);
			int i = 0;
			// with a cache present, the first node is read before the bound is checked
			if (copyVector != null || i < bookNodes.getLength ()) {
				do {
					final Node bookNode = bookNodes.item (i);
					// Without a cache, non-element nodes are skipped.
					if (bookNode.getNodeType () == Node.ELEMENT_NODE || copyVector != null) {
						final Element bookElement = (Element) bookNode;
						BookEntry bn = new BookEntry (bookElement, bookBaseName, collection);
						bn.summary = summary;
						bn.language = language;
						bn.publisher = publisher;
						bn.version = overridenVersion;
						bn.author = overridenAuthor;
						// Each entry keeps a reference to the file it was read from.
						bn.setFile (metadataFile);
						entries.add (bn);
					}
					i++;
				} while (i < bookNodes.getLength ());
			}
		} catch (SAXException se) {
			throw se;
		}
		return entries;
	}

	/** The folder of the entry. */
	public Path getDirectory ()
	{
		return folder;
	}

	/**
	 * Defaults to true and is set independently of folder and path.
	 */
	private boolean inProjectFolder = true;

	/** The project's descriptor file. */
	public void setDescriptor (Path descriptor)
	{
		setPath (descriptor);
	}

	/** Whether the project is kept in its own project folder (else at a location the user chose). */
	public boolean isInProjectFolder ()
	{
		return inProjectFolder;
	}

	public void setInProjectFolder (boolean value)
	{
		inProjectFolder = value;
	}
}
