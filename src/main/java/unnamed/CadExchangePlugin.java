package unnamed;

import cadex.Collada_Reader;
import cadex.DXF_Reader;
import cadex.FBX_Reader;
import cadex.IFC_Reader;
import cadex.Para_Reader;
import cadex.SLD_Reader;
import cadex.STEP_Reader;
import cadex.STL_Reader;
import cadex.VRML_Reader;

import geom.StringArrayHolder;

import annotations.Exported;
import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * this plugin has functionality for loading:
 * 	STEP
 *  IFC
 *  DXF
 *  FBX
 *  VRML
 *  STL
 *  COLLADA
 *  PARA
 *  SLD
 *
 */
@LibraryLocation(libraryDirs = {"lib/CADExchange/"}
		, libraryNames = {"Plugin_STEP/lib_64bits/CADExchange"})
@Exported
public class CadExchangePlugin implements CadPlugin
{

	private static StepPlugin stepLoader;
	private static IfcPlugin ifcLoader;
	private static FbxPlugin fbxLoader;
	private static DxfPlugin dxfLoader;
	private static StlPlugin stlLoader;
	private static VrmlPlugin vrmlLoader;
	private static ColladaPlugin colladaLoader;
	private static ParaPlugin paraLoader;
	private static SldPlugin sldLoader;

	static boolean available;
	static ClassLoader loader;

	@Exported
	public CadExchangePlugin() {}

	private static Document3 loadPlugin(FileLoader plugin, ClassLoader classLoader)
	{
		Document3 result = null;

		final File file = plugin.getFile();
		final String pluginName = plugin.getDescriptor().getName();
		final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

		boolean isOtherLoader = false;
		try
		{
			if(classLoader != null)
			{
				Thread.currentThread().setContextClassLoader(classLoader);
				isOtherLoader = true;
			}

			result = ModelLoader.loadModel(plugin);

			Log.logger.info(pluginName + strings[19] + file);
			Log.logger.info(pluginName + strings[27] + result);
		}
		catch(final Throwable t)
		{
			Log.logger.error(pluginName + strings[0] + file);
			Log.logger.error(Log.stackTrace(t));
		}
		finally
		{
			if(isOtherLoader)
			{
				Thread.currentThread().setContextClassLoader(contextClassLoader);
			}
		}

		return result;
	}


	@Override
	public boolean accepts(@Nullable final AppContext3 context, @Nullable PluginLoader pluginLoader)
	{

		try {
			// check that the native library is available
			available = ModelLoader.loadNatives() && ModelLoader.activateLicense();
			Log.logger.info(strings[12]);
		} catch (Throwable t){
			//if not, give error and quit reader initialisation
			Log.logger.error(strings[22]);
			Log.logger.error(Log.stackTrace(t));
		}

		if(!available)
		{
			Log.logger.error(strings[25]);
			return false;
		}

		// register the input readers
		try
		{
			return registerReaders();
		}
		catch(final Throwable t)
		{
			Log.logger.error(strings[8]);
			return false;
		}
	}


	// registers the readers for the formats that CADEX can import

	public static boolean registerReaders()
	{
		final String[] blacklist = StringArrayHolder.getValues();
		if(stepLoader == null)
		{
			Log.logger.info(strings[2]);
			stepLoader = new StepPlugin();
			FileDialogs2.GROUP.register(stepLoader);
			CadImporter.registerReader(strings[21], STEP_Reader.class);
			CadImporter.registerReader(strings[15], STEP_Reader.class);
		}

		if(ifcLoader == null)
		{
			Log.logger.info(strings[1]);
			ifcLoader = new IfcPlugin();
			FileDialogs2.GROUP.register(ifcLoader);
			CadImporter.registerReader(strings[23], IFC_Reader.class);
		}

		if(stlLoader == null)
		{
			Log.logger.info(strings[20]);
			stlLoader = new StlPlugin();
			FileDialogs2.GROUP.register(stlLoader);
			CadImporter.registerReader(strings[18], STL_Reader.class);
		}

		if(vrmlLoader == null  )
		{
			Log.logger.info(strings[4]);
			vrmlLoader = new VrmlPlugin();
			FileDialogs2.GROUP.register(vrmlLoader);
			CadImporter.registerReader(strings[16], VRML_Reader.class);
		}

		if(colladaLoader == null)
		{
			Log.logger.info(strings[24]);
			colladaLoader = new ColladaPlugin();
			FileDialogs2.GROUP.register(colladaLoader);
			CadImporter.registerReader(strings[14], Collada_Reader.class);
		}

		if(paraLoader == null )
		{
			Log.logger.info(strings[3]);
			paraLoader = new ParaPlugin();
			FileDialogs2.GROUP.register(paraLoader);
			CadImporter.registerReader(strings[9], Para_Reader.class);
			CadImporter.registerReader(strings[6], Para_Reader.class);
		}

		if(sldLoader == null	)
		{
			Log.logger.info(strings[30]);
			sldLoader = new SldPlugin();
			FileDialogs2.GROUP.register(sldLoader);
			CadImporter.registerReader(strings[11], SLD_Reader.class);
			CadImporter.registerReader(strings[26], SLD_Reader.class);
		}
		if(fbxLoader == null )
		{
			Log.logger.info(strings[17]);
			fbxLoader = new FbxPlugin();
			FileDialogs2.GROUP.register(fbxLoader);
			CadImporter.registerReader(strings[28], FBX_Reader.class);
		}

		if(dxfLoader == null)
		{
			Log.logger.info(strings[13]);
			dxfLoader = new DxfPlugin();
			FileDialogs2.GROUP.register(dxfLoader);
			CadImporter.registerReader(strings[29], DXF_Reader.class);
		}

		Log.logger.info(strings[5]);

		if(blacklist != null){
			Flags4.setFlag(!Flags4.isFlag());
		}

		return true;
	}

	@Override
	public boolean acceptsFile(File file) {
		return false;
	}


	@Override
	public Dimensions getInputFlags()  {
		return new Dimensions(0, 1);
	}

	@Override
	public Dimensions getOutputFlags() {
		return new Dimensions(1, 4, 2, 0);
	}

	public static void main(final String[] args)
	{
		System.out.println(strings[7]);
		System.out.println(strings[10]);
		try
		{
			System.in.read();
		}
		catch(final IOException e)
		{
			Log.logger.debug(Log.stackTrace(e));
		}
	}

	public static final FileExtension[] readerGroupA;
	public static final FileExtension[] readerGroupB;
	public static final FileExtension[] readerGroupC;
	public static final FileExtension[] readerGroupD;
	public static final FileExtension[] readerGroupE;
	public static final FileExtension[] readerGroupF;
	public static final FileExtension[] readerGroupG;
	public static final FileExtension[] readerGroupH;
	public static final FileExtension[] readerGroupI;


	private static final String[] strings;

	// decodes the string table from two encoded blocks of length-prefixed parts
	static {
		String[] decoded = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0017';
		int pos = -1;
		int key = 9;
		boolean lastBlock = false;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			final String part = encoded.substring(++pos, pos + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 102;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 17;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			partLength = '\u0003';
			pos = -1;
			key = 13;
			lastBlock = true;
		}
		strings = decoded;
		readerGroupA = new FileExtension[]{ScoreReport.stepExtA, ScoreReport.stepExtB};
		readerGroupB = new FileExtension[]{ScoreReport.ifcExt};
		readerGroupC = new FileExtension[]{ScoreReport.stlExt};
		readerGroupD = new FileExtension[]{ScoreReport.vrmlExt};
		readerGroupE = new FileExtension[]{ScoreReport.colladaExt};
		readerGroupF = new FileExtension[]{ScoreReport.paraExtA, ScoreReport.paraExtB};
		readerGroupG = new FileExtension[]{ScoreReport.sldExtA, ScoreReport.sldExtB};
		readerGroupH = new FileExtension[]{ScoreReport.fbxExt};
		readerGroupI = new FileExtension[]{ScoreReport.dxfExt};
	}

	@Override
	public void setClassLoader(ClassLoader classLoader) {
		loader = classLoader;
	}


	@Override
	public void bind(Object cadModel, List<MenuEntry> entries) {
	}

	@Override
	public boolean isLoaded() {
		return available;
	}
}
