/*
 * Reads a project descriptor XML into metadata fields and offset bounds, creates an Indexer as
 * content when ConverterBase accepts the file path, and starts an asynchronous task that attaches
 * a progress listener to that content. The constructor runs these steps in a fixed order: it sets
 * defaults, parses the descriptor, builds the listener, creates the content, then starts the task.
 * The status methods read loadTask and the content, and applyAsync queues callers' work behind
 * loadTask. save writes the same metadata back as XML, using the same axis mapping as load.
 */
package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import static unnamed.AppLog.logger;
import static unnamed.AppLog.stackTrace;

public class ProjectDocument
{
	/**
	 * Campaign passed to the constructor; it is handed to the Indexer when content is created.
	 */
	private Campaign host;
	private Candidate locator;
	/**
	 * Taken from the constructor's filename argument, not from the descriptor path;
	 * ConverterBase.canLoad on it decides whether any content is created.
	 */
	private Path filePath;

	private String name;
	private String description;
	private String tag;
	private String type;
	private int level;
	private boolean enabled;
		
	/**
	 * Replaced by a fresh box in each load and grown from the two offset elements; save writes its
	 * min and max corners back.
	 */
	private BoundingBox2 offset;
	private PropertyBag view;
	
	private SettingsBase content;
	private DetectionResult settings;
	
	/**
	 * Last fraction reported through the constructor's listener; getProgress reports 1 instead
	 * once loadTask has completed.
	 */
	private float progress;
	/**
	 * Assigned last in the constructor; every status check and applyAsync depends on it.
	 */
	private final CompletableFuture<Void> loadTask;
	
	/**
	 * Static and shared by all instances; getBase reads it.
	 */
	private static int mode;

	private static final String[] strings;

	// decodes the packed string table: each block is split into chunks whose
	// lengths are stored in front of them, every chunk XORed with a key and a 7-step mask
	static
	{
		final String[] decoded = new String[34];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// Runs during class initialisation, so mode starts at 48 and getBase returns 0 until
		// setMode(0) is called.
		setMode(48);
		int chunkLength = 19;
		int key = 61;
		boolean lastBlob = false;
		int pos = -1;
		while (!blob.isEmpty()) // the table is empty: the strings stay unset
		{
			pos++;
			final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do
			{
				final int mask;
				switch (index % 7)
				{
					case 0: mask = 65; break;
					case 1: mask = 84; break;
					case 2: mask = 78; break;
					case 3: mask = 80; break;
					case 4: mask = 114; break;
					case 5: mask = 45; break;
					default: mask = 78; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			
			if ((pos += chunkLength) < blobLength)
			{
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob)
				break;
			
			blob = "";
			blobLength = blob.length();
			chunkLength = 3;
			key = 30;
			pos = -1;
			lastBlob = true;
		}
		strings = decoded;
	}
	
	/**
	 * Descriptive model name
	 * @return name of the model
	 */
	public String getName() { return name; }
	/**
	 * Content of the model
	 * @return content
	 */
	public SettingsBase getContent() { return content; }
	/**
	 * Property container of the model
	 * @return properties container
	 */
	public PropertyBag getView() { return view; }
	
	public Campaign getHost() { return host; }

	/** The located image (scan station) whose image this document holds, or null. */
	public Candidate getLocator() { return locator; }
	
	public DetectionResult getSettings() { return settings; }
	
	public boolean isLoaded()
	{ return (getContent() == null) ? false : getContent().isEnabled(); }
	/**
	 * Before any progress report this returns 0, and after completion it returns 1 whether or not
	 * the load failed.
	 */
	public float getProgress() 
	{ return isFinished() ? 1f : progress; }
	public boolean isFinished() { return loadTask.isDone(); }
	/** Whether the document is still being loaded. */
	public boolean isLoading() { return isRunning(); }
	/** Whether the load has reported progress yet. */
	public boolean hasProgress() { return progress > 0f; }
	public boolean isRunning() { return !loadTask.isDone(); }
	
	/**
	 * Offset bounds of the model
	 * @return offset of the model
	 */
	public BoundingBox2 getOffset() { return offset; }
	
	/**
	 * Internal root representation of the data contained in the model
	 * @return data hierarchy
	 */
	@Nullable
	public ConverterBase getRecord()
	{ return (getContent() == null) ? null : getContent().getOptionsLegacy(); }
	
	/**
	 * If path is null, the XML defaults set first stay in place and name stays null; the content
	 * is built from filename only.
	 */
	public ProjectDocument(Campaign host, Path path, Path filename)
	{
		this.view = new PropertyBag();
		this.content = null;
		this.offset = new BoundingBox2();
		this.enabled = true;
		this.settings = new DetectionResult();
		this.tag = strings[4];
		this.level = 1;
		this.type = strings[19];
		
		this.host = host;		
		this.filePath = filename;
		
		if (this.filePath == null)
		{
			logger.warn(strings[14]); 
			logger.warn(stackTrace(new Throwable(strings[5])));
		}
		
		// Parsing happens before createContent so that the Indexer receives the name read from the
		// descriptor.
		if ((path != null))
			load(path);
		
		AppContext3 be = AppContext3.getInstance();
		Consumer<Float> pl;
		// With no AppContext3 instance the listener is null, so progress stays 0 and no view
		// updates are dispatched.
		if (be != null)
		{
			pl = (p) -> 
			{
				this.progress = p;
				// Each progress report stores the fraction and asks for a 3D view refresh.
				be.dispatch(ActionType.UPDATE_3DVIEW, null);
			};
		}
		else pl = null;
		
		createContent();
		// runAsync with no executor runs on the common fork-join pool, and the boolean from
		// loadContent is discarded.
		this.loadTask = CompletableFuture.runAsync(() -> loadContent(pl))
				.exceptionally((e) -> 
				{
					logger.error(strings[28]);
					logger.error(stackTrace(e));
					return null;
				});
	}
	
	/**
	 * Does nothing when no content was created; otherwise it resets the content, but loadTask
	 * stays completed.
	 */
	public void unload()
	{ if (getContent() == null)
		return;
	  getContent().reset(); }
	
	private boolean createContent()
	{ 
		// When the path is rejected, content stays null, so isLoaded, getRecord and getRecords
		// report nothing and the later task only logs an error.
		if ((ConverterBase.canLoad(this.filePath)))
		{
			logger.info(strings[7] + this.filePath + strings[9]);
			this.content = new Indexer(this.host, this.filePath, this.name, strings[31], false);
		} else logger.warn(strings[18] + this.filePath + strings[21]);
		return ((getContent() != null)); 
	}
	
	private boolean loadContent(final Consumer<Float> progress)
	{
		if (content == null)
		{ logger.error(strings[23]);
		  return false; }
		  
		// Installs the listener only; the content itself does the reporting.
		content.setProgressListener(progress);
		
		logger.info(strings[29] + this.filePath + strings[22] );
		return ( (getContent() != null) ); 
	}

	public void load(Path file)
	{
		Document mlDoc = null;
		
		try 
		{
			DocumentBuilderFactory mlFactory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs are resolved while reading
			mlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			mlFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			mlFactory.setExpandEntityReferences(false);
			DocumentBuilder mlBuilder = mlFactory.newDocumentBuilder();	
			// Parser, I/O and configuration errors are logged and leave mlDoc null, so the early
			// return below keeps the constructor's defaults.
			mlDoc = mlBuilder.parse(file.toFile());
		} catch (ParserConfigurationException|SAXException|IOException e) { logger.error(stackTrace(e)); }
	
		if (mlDoc == null)
			return;
	
		// Merges adjacent text nodes so that each child's text is read as a single value.
		mlDoc.getDocumentElement().normalize();		
		
		final Element root = mlDoc.getDocumentElement();

		final String raw1 = XmlUtils.getChildText(root, strings[6]);
		this.name = (raw1 != null) ? raw1.trim() : "";

		final String raw2 = XmlUtils.getChildText(root, strings[16]);
		this.description = (raw2 != null) ? raw2.trim() : "";
		
		final String raw3 = XmlUtils.getChildText(root, strings[24]);
		this.tag = (raw3 != null) ? raw3.trim() : "";
		
		final String raw4 = XmlUtils.getChildText(root, strings[2]);
		// A missing element gives 0; text that is not an integer throws NumberFormatException,
		// which escapes load and the constructor.
		this.level = (raw4 != null) ? Integer.parseInt(raw4.trim()) : 0;
		
		final String raw5 = XmlUtils.getChildText(root, strings[10]);
		// Unlike the fields above, this value is kept untrimmed, and a missing element falls back
		// to a table entry rather than an empty string.
		this.type = (raw5 != null) ? raw5 : strings[12];
		
		final String raw6 = XmlUtils.getChildText(root, strings[20]);
		if ((raw6 != null))
			enabled = raw6.equals("");
		
		this.offset = new BoundingBox2();
		final String raw7 = XmlUtils.getChildText(root, strings[33]);
		if ((raw7 != null))
		{
			// The three space-separated values a b c become x=-a, y=c, z=b; for example "1 2 3"
			// extends with (-1, 3, 2). Fewer than three values throw an index exception.
			final String[] o3 = raw7.trim().split(" ");
			
			this.offset.extend(
					-Float.parseFloat(o3[0].trim()), 
					Float.parseFloat(o3[2].trim()), 
					Float.parseFloat(o3[1].trim()));
		}
		
		final String raw8 = XmlUtils.getChildText(root, strings[30]);
		if ((raw8 != null))
		{
			// Same mapping as the first offset element, so the box grows to cover both points.
			final String[] o3 = raw8.trim().split(" ");
			
			this.offset.extend(
					-Float.parseFloat(o3[0].trim()), 
					Float.parseFloat(o3[2].trim()), 
					Float.parseFloat(o3[1].trim()));
		}	
	}
	
	public void save(String savePath)
	{
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement(strings[0]);
			doc.appendChild(rootElement);

			// name
			Element name = doc.createElement(strings[32]);
			// A null name is written as empty text; the other fields go through String.valueOf, so
			// a null becomes the text "null".
			name.appendChild(doc.createTextNode(String.valueOf((this.name != null) ? this.name : "")));
			rootElement.appendChild(name);

			Element description = doc.createElement(strings[8]);
			description.appendChild(doc.createTextNode(String.valueOf(this.description)));
			rootElement.appendChild(description);
			
			Element category = doc.createElement(strings[15]);
			category.appendChild(doc.createTextNode(String.valueOf(this.tag)));
			rootElement.appendChild(category);
			
			Element version = doc.createElement(strings[3]);
			version.appendChild(doc.createTextNode(String.valueOf(this.level)));
			rootElement.appendChild(version);
			
			Element type = doc.createElement(strings[1]);
			type.appendChild(doc.createTextNode(String.valueOf(this.type)));
			rootElement.appendChild(type);
			
			Element enabled = doc.createElement(strings[17]);
			enabled.appendChild(doc.createTextNode(String.valueOf( (this.enabled ? 1 : 0) )));
			rootElement.appendChild(enabled);
			
			Element offsetStart = doc.createElement(strings[13]);
			// Writes -x, z, y, which reverses the load mapping: a corner at (-1, 3, 2) is written
			// as "1 2 3".
			offsetStart.appendChild(doc.createTextNode(String.valueOf(String.valueOf(-this.offset.getMin().x) + " " + this.offset.getMin().z + " " + this.offset.getMin().y)));
			rootElement.appendChild(offsetStart);
			
			Element offsetEnd = doc.createElement(strings[26]);
			offsetEnd.appendChild(doc.createTextNode(String.valueOf(String.valueOf(-this.offset.getMax().x) + " " + this.offset.getMax().z + " " + this.offset.getMax().y)));
			rootElement.appendChild(offsetEnd);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(strings[27], strings[25]);
			transformer.setOutputProperty(strings[11], "");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(savePath));

			// Output errors surface as TransformerException and are logged only at debug level, so
			// callers get no sign that the save failed.
			transformer.transform(source, result);
		} 
		catch (ParserConfigurationException pce) { logger.debug(stackTrace(pce)); }
		catch (TransformerException tfe) { logger.debug(stackTrace(tfe)); }
	}
	
	/**
	 * Once loading has finished, flow runs on the common pool. Otherwise it is chained after
	 * loadTask and runs when that completes. Because failures are swallowed there, flow also runs
	 * after a failed load.
	 */
	public <T> CompletableFuture<T> applyAsync(final Function<ProjectDocument, T> flow)
	{
		if (isFinished()) 
			return CompletableFuture.supplyAsync(() -> this)
					.thenApply(flow);
		return this.loadTask
				.thenApply((v) -> this)
				.thenApply(flow);
	}
	
	/**
	 * Reports true for a loadable path even if no content exists yet.
	 */
	public boolean isEditable()
	{ return ((getContent() instanceof Indexer) || ConverterBase.canLoad(this.filePath)); }
	public Document2<ConverterBase> getRecords()
	{ final SettingsBase mc = getContent(); return (mc instanceof Indexer) ? ((Indexer)mc).getDocument() : null; }
		
	/**
	 * Returns null when there is no content or the content yields no record; otherwise it wraps
	 * the record and builds a fresh SceneNode tree on each call.
	 */
	public SceneNode exportView(final boolean wrapped)
	{
		if (getRecord() == null)
			return null;
		
		TagTreeWrapper w = new TagTreeWrapper();
		w.setPayload(getRecord());
		SceneNode n = w.buildTree(false);
		if (wrapped) 
			n.size();
		return n;
	}

	public static void setMode(int x)
	{ mode=x; }
	public static int getMode()
	{ return mode; }	
	/**
	 * Mode 0 gives 0x48 (72); any other mode, including the initial 48, gives 0.
	 */
	public static int getBase()
	{ return (getMode() == 0) ? 0x48 : 0; }
}
