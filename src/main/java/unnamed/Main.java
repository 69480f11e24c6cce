/*
 * Starts the application: main builds a Main, records it as the single instance and passes it to
 * the launcher base, whose createContext, execute and onExit hooks this class overrides. The
 * public execute loads build information and handles two early switches; the private execute then
 * parses the options, may hand off to an already running instance, sets up the lock file, checks
 * directories, fixes the locale, resolves a licence, builds and validates the project, backs it up
 * and finally runs the app. Static state links the steps: the decoded text table, lockFile,
 * ipcClient, skipUploadFlag and remoteCheckEnabled. Because of this, parseArgs must run before
 * isRunAllowed reads remoteCheckEnabled, and acquireLock must run before deleteLockFile has a file
 * to remove.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.benchmark.BufferUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;

/**
 * Main class of the application.
 * Handles program startup and initialization
 *
 */
public class Main extends LauncherBase
{


    /**
     * Every public key below is copied from a fixed slot of the decoded text table in the static
     * initializer, and parseArgs uses these keys in the options map it builds.
     */
    public static final String projectKey;
    public static final String outputKey;

	public static final String configKey;

	public static final String debugKey;

	public static final String localeKey;


	public static final String batchKey;

	public static final String nameKey;
	public static final String pathKey;
	public static final String helpKey;
	public static final String versionKey;
	public static final String forceKey;
	public static final String licenceKey;
	public static final String serverKey;
	public static final String modeKey;
	public static final String sessionKey;
	public static final String tokenKey;
	public static final String templateKey;

	/**
	 * Serves both as the options key for the debug flag in the private execute and as the
	 * substring that parseListOption looks for in a marker argument.
	 */
	private static final String debugFlagKey;

	/**
	 * The decoded texts, addressed by index throughout the class; decoding segments in a different
	 * order would shift every index used below.
	 */
	private static final String[] strings;

	static
	{
		// the texts are stored as length-prefixed segments, each XOR-encoded with a key and a rotating mask
		String[] decoded = new String[195];
		// Index of the next free slot; the array has 195 slots, so a 196th segment would throw
		// ArrayIndexOutOfBoundsException.
		int count = 0;
		String data = "";
		// Only the first segment length is fixed here; every later length is read from the
		// character just before its segment.
		int segmentLength = 20;
		int key = 126;
		boolean secondBlock = false;
		int start = 0;
		while (!data.isEmpty())
		{
			char[] chars = data.substring(start, start + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				// The mask depends on the position inside the segment modulo 7, so position 7
				// reuses the mask of position 0, position 8 that of position 1, and so on.
				switch (k % 7)
				{
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 87;
						break;
					default:
						mask = 29;
						break;
				}
				// XOR undoes itself, so applying key ^ mask again to the result would give back
				// the stored character.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			// Interning lets identical texts share one instance; the comparisons elsewhere still
			// use equals.
			decoded[count++] = new String(chars).intern();
			start += segmentLength;
			// When data remains, the character at start is a length prefix; it is read and skipped
			// so that start points at the next segment.
			if (start < data.length())
			{
				segmentLength = data.charAt(start);
				start++;
			}
			else if (!secondBlock)
			{
				// the remaining texts follow in a second block with another key
				data = "";
				// Switches to the second block by resetting the position, the first length and the
				// key; secondBlock makes the next run-out of data end the loop through the break
				// below.
				segmentLength = 2;
				key = 81;
				start = 0;
				secondBlock = true;
			}
			else
			{
				break;
			}
		}
		strings = decoded;
		helpKey = strings[127];
		licenceKey = strings[88];
		outputKey = strings[125];
		templateKey = strings[106];
		projectKey = strings[75];
		modeKey = strings[82];
		forceKey = strings[169];
		configKey = strings[27];
		nameKey = strings[183];
		sessionKey = strings[150];
		pathKey = strings[57];
		tokenKey = strings[187];
		serverKey = strings[139];
		versionKey = strings[8];
		batchKey = strings[62];
		debugFlagKey = strings[144];
		debugKey = strings[120];
		localeKey = strings[79];
		// Path fragment that checkFileExists appends to the project directory and also searches
		// for in a system property.
		fileSuffix = ResourceLocator.getBasePath();
		// Off by default; the private execute sets it from forceKey, and backupProject returns
		// early while it is true.
		skipUploadFlag = false;
		// Its dotted extension names the lock file in lockFilePath and selects the files that
		// cleanStaleFiles considers.
		extensionProvider = new FileExtension(strings[56]);
	}

	/**
	 * Creates the shared RemoteClient on first use; isRunAllowed, the success path of execute and
	 * shutdown all reuse this one client.
	 */
	protected static RemoteClient getClient()
	{
		if (ipcClient == null)
		{
			ipcClient= new RemoteClient();
		}
		return ipcClient;
	}

	/**
	 * Stores the object in the static instance so that handleContextReady and shutdown can reach
	 * it; main constructs it before launch.
	 */
	protected Main() {
		instance = this;
	}

	public static void main(String[] args) {
        Main main = new Main();
        launch(main,args);
	}

	/**
	 * A successful run returns without ending the JVM, while every other code ends it with the
	 * constant's ordinal as the process status, so reordering ExitCode changes the exit statuses.
	 * The lock file is deleted first only for user abort, licence rejection and the admin refusal.
	 */
	@Override
	protected void onExit(ExitCode code)
	{
		if (code != ExitCode.SUCCESS)
		{
			if (code == ExitCode.USER_ABORT ||
					code == ExitCode.LICENCE_REJECTED ||
					code == ExitCode.NOTALLOAWED_BYADMIN)
			{
				deleteLockFile();
			}
			System.exit(code.ordinal());
		}
	}

	/**
	 * Prepares the log directory before anything else so file logging exists early. Arguments that
	 * match a DefaultContext name get a DefaultContext; otherwise the factory's supplier is used,
	 * falling back to a plain AppContext3 when the factory returns null.
	 */
	@Override
	protected AppContext3 createContext(String[] args)
	{
		prepareLogDirectory();
		if(DefaultContext.matchesAnyName( args))
			return new DefaultContext();
		else
		{
			Supplier<AppContext3> def = AppContext3::new;
			Supplier<AppContext3> def2 = ContextFactory.create(args);
			if(def2!=null) return def2.get();
			else return def.get();
		}
	}

	/**
	 * With Checks enabled, build information comes from three classpath property resources;
	 * otherwise it comes from the manifest of the jar that holds Main. IOException and
	 * URISyntaxException are only logged at debug level, so startup goes on without build
	 * information.
	 */
	@Override
	protected ExitCode execute(App2 app, String[] args)
	{
		app.prepare();

		Path projectPath = null;

		if (Checks.isEnabled())
		{
			try
			{
				Properties propsConfig = new Properties();
				propsConfig.load(this.getClass().getClassLoader().getResourceAsStream(strings[90]));
				Properties propsVersion = new Properties();
				propsVersion.load(App2.class.getClassLoader().getResourceAsStream(strings[29]));
				Properties propsJavacc = new Properties();
				propsJavacc.load(this.getClass().getClassLoader().getResourceAsStream(strings[155]));
				BuildInfo.loadProperties(propsVersion, propsConfig, propsJavacc);
			}
			catch (IOException ioex)
			{
				Log.logger.debug(Log.stackTraceOf(ioex));
			}
		}
		else
		{
			try
			{
				// The code source location points at the jar or directory that Main was loaded
				// from; if it is not a jar, the JarFile constructor throws IOException, which is
				// caught below.
				URI codePath = Main.class.getProtectionDomain().getCodeSource().getLocation().toURI();
				System.out.println(strings[46] + codePath);
				File jarFile = Paths.get(codePath).toFile();
				System.out.println(strings[25] + jarFile + "");
				try (JarFile jar = new JarFile(jarFile))
				{
					Manifest manifest = jar.getManifest();
					BuildInfo.loadManifest(manifest);
				}
				catch (IOException e)
				{
					Log.logger.debug(Log.stackTraceOf(e));
				}
			}
			catch (URISyntaxException e)
			{
				Log.logger.debug(Log.stackTraceOf(e));
			}
		}

		System.out.println(strings[105] + String.join(strings[159], args));
		// Early pass over the raw arguments, compared in lower case. One switch takes the next
		// argument as the project path, made absolute, and stays null when that switch is last.
		// Another switch prints version and build date and returns SUCCESS at once, skipping all
		// later startup.
		if (args != null && args.length > 0)
		{
			for (int i = 0; i < args.length; i++)
			{
				String arg = args[i].toLowerCase();
				if (arg.equals(strings[124]))
				{
					System.out.println(strings[13]);
					if (i < args.length - 1)
					{
						projectPath = Paths.get(args[++i]).toAbsolutePath();
					}
				}
				else if (arg.equals(strings[103]))
				{
					String appName = BuildInfo.getVersionText();
					String buildDate = BuildInfo.getBuildDate();
					System.out.println(strings[164] + appName + strings[153] + buildDate);
					return ExitCode.SUCCESS;
				}
			}
		}

		System.out.println(strings[24]);
		// Start time that the private execute later passes to logElapsed before resetting it for
		// the run phase.
		Log.startMillis = Log.nowMillis();
		try
		{
			// Any exception from the private execute is logged, or written to stderr when no
			// logger exists yet, shown in an error alert, and turned into FAILED, which onExit
			// makes the process status.
			return execute(app, args, projectPath);
		}
		catch (Exception ex)
		{
			if (Log.logger != null) Log.logger.error(Log.stackTraceOf(ex));
			else
				System.err.println(Log.stackTraceOf(ex));
			app.showAlert(new Messages(strings[180], Log.stackTraceOf(ex)),
					new Messages(strings[113]), LogLevel.ERROR, null);
			return ExitCode.FAILED;
		}
	}



	/**
	 * Startup sequence. Each failing check returns its own ExitCode; once a licence session
	 * exists, the returns go through finish so the session's hosted state is reset.
	 */
	private ExitCode execute(App2 app, String[] args, Path projectPath)
	{
		// parseArgs also sets static flags and features while it reads the options, so it must run
		// before isRunAllowed and the other feature checks.
		Map<String, String> options = parseArgs(args);

		AppContext context = AppContext.getInstance();

		if (options.containsKey(debugFlagKey))
		{
			// Boolean.parseBoolean gives true only for "true" in any case; every other value turns
			// the debug flag off.
			app.setDebugFlag(Boolean.parseBoolean(options.get(debugFlagKey)));
		}

		if (options.containsKey(sessionKey))
		{
			context.setSessionId(options.get(sessionKey));
		}

		// Defaults are set from the project option only when the template and project options are
		// both present and the arguments match a DefaultContext name.
		if (options.containsKey(templateKey) && options.containsKey(projectKey) && DefaultContext.matchesAnyName( args))
			Document.setDefaults(  Paths.get( options.get( projectKey ) ), Project3.class,Project3.DEFAULT_DIR);

		BundledMessage.initialize();

		AppearanceFactory.init();

		Log.logger.info(strings[96]);

		// When another instance takes over, this one stops with SUCCESS so that onExit does not
		// end the JVM with an error status.
		if (!isRunAllowed(options))
		{
			Log.logger.info(strings[55]);
			return ExitCode.SUCCESS;
		}

		// The boolean result is not used here; startup goes on whether or not the lock file path
		// was accepted.
		acquireLock(context, app);
		LookAndFeelManager.applyThemeByName(LookAndFeelManager.getThemeName());
		// setProjectDirectory uses the parent of the path from the early argument scan as the base
		// directory.
		setProjectDirectory(projectPath, context);

		context.setPathValue(context.getWorkPath(), strings[48]);
		if (Checks.isEnabled())
		{
			context.setPathValue(context.getWorkPath(), strings[89]);
		}

		// A lock path that is configured but does not exist ends the run with the admin-refusal
		// code, for which onExit also deletes the lock file.
		if (!checkProjectPath(app, context))
			return ExitCode.NOTALLOAWED_BYADMIN;

		if (!checkFileExists(app, context))
			return ExitCode.FAILED;

		context.init();

		// The language is asked for only when no locale is saved yet. Interactive runs show a
		// dialog and save only if the user saved. Other runs save the combo box code chosen for
		// the system language.
		if (CollectionUtils.isEmpty(AppPaths.savedLocale()))
		{
			Locale defLocale = Locale.getDefault();
			String lang = defLocale.getLanguage();

			if (context.isInteractive())
			{
				SettingsDialog loc = new SettingsDialog(
						null,
						null,
						lang);
				loc.setVisible(true);
				if (loc.saved)
				{
					AppPaths.saveLocale(loc.locale);
				}
			}
			else
			{
				ChoiceComboBox box = new ChoiceComboBox();
				box.selectByCode(lang);
				AppPaths.saveLocale(box.getCode());
			}
		}

		// The saved language code becomes the JVM default locale and the locale of the message
		// bundles and of UserLocale; CollectionUtils is reset between the two UserLocale calls.
		Locale loc = new Locale(AppContext.getLanguageCode());
		Locale.setDefault(loc);
		BundledMessage.applyLocale(loc);
		UserLocale.setLocale(loc);
		CollectionUtils.reset();
		UserLocale.setDefaultLocale(loc);

		System.out.println(strings[39] + loc.getLanguage());
		String applName = context.getProductName();
		System.out.println(strings[30] + applName);
		System.out.println(strings[66] + context.getVersionText());
		String commandName = context.getCommandName();
		System.out.println(strings[168] + commandName);
		System.out.println(strings[59] + System.getenv(strings[181]));
		System.out.println(strings[16] + context.getCommandName());

		String userName = context.getUserName();
		Profile document = new Profile(applName, userName);
		bindProject(context, document);
		LicenseManager3 s = resolveLicence(context, options);

		final Level logLevel;
		// This rejection returns directly rather than through finish, so resetHosted is not called
		// on a session that exists but is not fully valid.
		if (s == null || !s.isFullyValid())
		{
			return ExitCode.LICENCE_REJECTED;
		}
		else
		{
			Document  workspace = null;
			// Trial mode uses TrialWorkspace, whose paths parseListOption may already have set;
			// other modes ask the app to create the workspace.
			if ( App2.getMode().isTrial())
				workspace = new TrialWorkspace();
			else
				workspace = app.createWorkspace(options, context, document);
			// A null workspace counts as a user abort; onExit then deletes the lock file.
			if ( workspace == null )
			{
				Log.logger.warn(strings[140]);
				return finish(ExitCode.USER_ABORT, s);
			}

			if (options.containsKey(forceKey))
			{
				// Boolean.valueOf is true only for "true" in any case; parseKeyOption stores a
				// fixed text under forceKey together with the project option.
				skipUploadFlag = Boolean.valueOf(options.get(forceKey));
			}

			// The resolved document must be a Project3, which the pattern binds to project;
			// anything else, null included, ends with NO_PROJECT.
			if (!(AppContext5.resolve(workspace, context, document) instanceof Project3 project))
			{
				Log.logger.info(strings[36]);
				Log.logger.error(strings[91]);
				app.showAlert(new Messages(strings[52]), new Messages(strings[152]), LogLevel.ERROR, null);
				return finish(ExitCode.NO_PROJECT, s);
			}

			ConfigEntry projectEntry = project.getEntry();

			// A project with no config entry, or whose entry denies the current user, ends with
			// PROJECT_SECURITY.
			if (projectEntry == null)
			{
				app.showAlert(new Messages(strings[93]), new Messages(strings[14]), LogLevel.ERROR, ResourceLocator.getDefaultIcon());
				return finish(ExitCode.PROJECT_SECURITY, s);
			}
			else
			{
				if (!projectEntry.hasAccess(context.getUserName()))
				{
					app.showAlert(new Messages(strings[167]), new Messages(strings[68]), LogLevel.ERROR, ResourceLocator.getFallbackIcon());
					return finish(ExitCode.PROJECT_SECURITY, s);
				}
			}
			context.put(strings[145], projectEntry);// propagate entry to AppContext

			List documentEntries = projectEntry.getEntries();
			context.put(strings[137], documentEntries);// propagate list to AppContext
			context.put(project.getLastAccessValue(), strings[31]);
			// When the profile has an entry for the command name, that entry gets the descriptor
			// path and a fresh modified time, and the project's last access time is set to match.
			BookEntry wsEntry = document.findEntry(commandName, project);
			if (wsEntry != null)
			{
				wsEntry.setPath(project.getDescriptorPath());
				wsEntry.updateModified();
				project.setLastAccess(wsEntry.getModified());
			}
			// Only the exact text in strings[100] turns on verbose DEBUG logging; a missing option
			// defaults to strings[77], and every other value gives INFO.
			if (options.getOrDefault(licenceKey, strings[77]).equals(strings[100]))
			{
				App2.verbose = true;
				logLevel = Level.DEBUG;
			}
			else
				logLevel = Level.INFO;
			App2.setLogLevel(logLevel);

			// The report path returned here replaces the context output path in prepareProject
			// when it is not empty.
			Path snapshotPath = SystemReport.exportReport(document, context, project, logLevel);

			Log.logger.info(strings[51] + String.join(strings[35], args));
			Log.logger.info(strings[143] + App2.getWorkDirectory().toString());
			applyOptions(options);
			logCommandInfo(options);
			prepareProject(context, document, project, snapshotPath);

			Path temp = context.getOutputPath();
			document.exportXml(project, false, context.getCommandName(), temp);
			CustomFileChooser.setDefaultDirectory(context.describeProject(project, false).toFile());
			backupProject(args, context, document, project);

			DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.getDefault());
			sym.setDecimalSeparator('.');
			sym.setGroupingSeparator(' ');

			// Another running process for the same project description ends this run with
			// DUPLICATE_PROJECT.
			if (AppContext.isProcessRunning(context.describe(false)))
			{
				app.showAlert(new Messages(strings[163]), new Messages(strings[102]), LogLevel.ERROR, ResourceLocator.getDefaultIcon());
				return finish(ExitCode.DUPLICATE_PROJECT, s);
			}

			ExitCode tempCode = checkLicence(app, context, s, project);
			if (tempCode != ExitCode.SUCCESS)
			{
				return finish(tempCode, s);
			}

			Log.logger.info(strings[76]);
			// Logs the time spent since startMillis and starts a new measurement for the run
			// phase.
			Log.logElapsed(strings[0], Log.startMillis);
			Log.startMillis = Log.nowMillis();

			ExitCode exitCodeApp = app.runApp(context, workspace, options);
			if (exitCodeApp == ExitCode.SUCCESS)
			{
				// The remote client gets a handler only when the app is also an AppContext3 and
				// the run succeeded.
				if(app instanceof AppContext3 appContext3)
				getClient().setHandler( appContext3.current() );
			}
			return exitCodeApp;
		}
	}

	/**
	 * Tries three sources in order: a token in a file in the work path, then the token option or a
	 * second token file, then a new licence session. An empty but non-null token from the options
	 * still goes to createLicenceFromKey, and createLicence may return null.
	 */
	private LicenseManager3 resolveLicence(AppContext context, Map<String, String> options)
	{
		LicenseManager3 s = null;
		//Get the token from the project file

		String token = readProjectFile(context);
		if (!CollectionUtils.isEmpty(token))
		{
			s = new LicenseManager3(context, token);
			context.setProfile(s);
		}
		//Token is invalid or could not be read. Try a different method.
		if (s == null || !s.isFullyValid())
		{
			//Get the token from the options or the token file
			token = readFromPath(context, options);
			if (token != null)
			{
				s = createLicenceFromKey(context, token);
			}
			else
			{
				//No token could be read. Create a new licence session.
				s = createLicence(context);
			}
		}
		return s;
	}

	/**
	 * Returns the first line of a file in the work path, or null when the context is null or
	 * reading fails; the log call replaces the token with asterisks.
	 */
	private String readProjectFile(AppContext context)
	{

		if (context != null)
		{
			Path foundationPath = context.getWorkPath().resolve(strings[23]);
			try
			{
				String token = FileUtils2.readFirstLine(foundationPath);
				Log.logger.info(strings[80], "***");
				return (token);
			}
			catch (IOException e)
			{
				Log.logger.debug(e.getMessage());
				return null;
			}
		}
		return null;

	}

	/**
	 * Resets the hosted state of the licence session, if there is one, and passes the exit code
	 * through unchanged.
	 */
	private ExitCode finish(ExitCode exitCode, LicenseManager3 session)
	{
		if (session != null)
			session.resetHosted();
		return exitCode;
	}




	/**
	 * The token option takes precedence; otherwise the first line of a different file in the work
	 * path is read, and an IOException gives null.
	 */
	private String readFromPath(AppContext context, Map<String, String> options)
	{
		if (options.containsKey(tokenKey))
		{
			return options.get(tokenKey);
		}
		else
		{
			Path workPath = context.getWorkPath();
			Path foundationPath = workPath.resolve(strings[178]);
			try
			{
				String token = FileUtils2.readFirstLine(foundationPath);
				Log.logger.info(strings[158]);
				return (token);
			}
			catch (IOException e)
			{
				Log.logger.debug(e.getMessage());
				return null;
			}
		}

	}

	/**
	 * Registers Main as the main class in every case, but changes the base directory only when a
	 * project path was given.
	 */
	private void setProjectDirectory(@Nullable Path path, @NotNull AppContext ctx)
	{
		ctx.setMainClass(Main.class);
		if (path != null)
		{
			ctx.setBaseDir(path.getParent().toString());
		}
	}

	/**
	 * Set once in the static initializer from ResourceLocator.
	 */
	private static String fileSuffix;

	/**
	 * Looks for project directory plus fileSuffix. If that is missing and a system property
	 * contains the suffix, it cuts the property's text before the suffix, drops one more
	 * character, and appends the suffix again; a suffix found at index 6 keeps the first 5
	 * characters. The error message shows the last path checked.
	 */
	private boolean checkFileExists(App2 app, AppContext context)
	{
		String tempAppPath = context.getProjectDir()+fileSuffix;
		File mscreator = new File(tempAppPath);
		boolean exec = mscreator.exists();
		if (!exec)
		{
			System.err.println(strings[148]+tempAppPath);
			String dir = System.getProperty(strings[161]).replace(strings[7], " ");
			if (dir.contains(fileSuffix))
            {
                String tempAppPath1 = dir.substring(0, dir.indexOf(fileSuffix) - 1) + "" + fileSuffix;
                mscreator = new File(tempAppPath1);
                exec = mscreator.exists();
            }
		}

		if (!exec)
		{
			app.showMessage(new Messages(strings[99], mscreator.getAbsolutePath()), new Messages(strings[102]), LogLevel.ERROR, null);
			return false;
		}
		return true;
	}
	/**
	 * The buffer settings are applied only when the path option holds a value other than the
	 * default text.
	 */
	private void applyOptions(Map<String, String> options)
	{
		if (!options.getOrDefault(pathKey, strings[77]).equals(strings[77]))
            BufferUtil.current().apply();
	}

	/**
	 * ProcessHandle reports the executable of the current process; the Optional is empty when the
	 * platform does not provide it.
	 */
	public static Optional<String> currentCommand()
	{
		return ProcessHandle.current().info().command();
	}

	/**
	 * Logs the current executable and the output of a command run on it. When that output is
	 * empty, a second command with an extra argument runs only if the option in strings[108],
	 * defaulting to strings[86], equals strings[77]. Exceptions from the commands are logged, not
	 * rethrown.
	 */
	private void logCommandInfo(Map<String, String> options)
	{

		String command = "";

		boolean info = options.getOrDefault(strings[108], strings[86]).equals(strings[77]);

		Optional<String> cmd = currentCommand();
		command = cmd.get();
		Log.logger.info(strings[17], command);
		try
		{
			String cmdLine = ProcessUtils.runCommand(strings[104], command);

			if (CollectionUtils.isEmpty(cmdLine))
			{
				Log.logger.info(strings[186]);
				if (!info)
					return;
				Log.logger.info(strings[135]);
				ProcessUtils.runCommandWith(strings[147], command, strings[175]);
				Log.logger.info(strings[172], command);
				return;
			}
			Log.logger.info(strings[166], cmdLine);
		}
		catch (Exception ex)
		{
			Log.logger.error(strings[116], Log.stackTraceOf(ex));
		}

	}


	/**
	 * The order matters: the context first takes the profile and a projector if it has none, then
	 * reloads and applies its theme, may switch its output path to the report path, attaches the
	 * project, and saves last so that the stored state includes every change.
	 */
	private void prepareProject(AppContext context, Profile document, Project3 project, Path snapshotPath)
	{
		context.importFrom(document);
		if (!context.hasProjector())
			context.setProjector(project);
		context.isInstalled();
		context.reload();
		LookAndFeelManager.applyThemeByName(context.getThemeId());
		if (!CollectionUtils.isNullOrEmpty(snapshotPath))
		{
			context.setOutputPath(snapshotPath);
		}
		context.attachProjector(project);
		context.save();
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a message and returns
	 * LICENCE_REJECTED. Protected and read-only projects are refused only while protected project
	 * reading is disabled, and a locked app only while the MSCREATOR feature is disabled.
	 */
	private ExitCode checkLicence(App2 app, AppContext context, LicenseManager3 session, Project3 project)
	{
		Log.logger.info(strings[60]);

		if (Feature2.EVAL.isEnabled())
			Feature2.EVAL.setEnabled(true);

		if (!isLicenceValid(session, project, context))
		{
			app.showMessage(new Messages(strings[19]), new Messages(strings[87]), LogLevel.ERROR, null);
			return ExitCode.LICENCE_REJECTED;
		}

		if (Feature2.SMART_ONLY.isEnabled())
		{
			app.showMessage(new Messages(strings[189]), new Messages(strings[162]), LogLevel.ERROR, null);
			return ExitCode.LICENCE_REJECTED;
		}

		if (Feature2.ProtectedProjectReading.isEnabled() == false)
		{
			if (project.isProtected())
			{
				app.showMessage(new Messages(strings[160]), new Messages(strings[149]), LogLevel.ERROR, ResourceLocator.getFallbackIcon());
				return ExitCode.LICENCE_REJECTED;
			}

			if (project.isReadOnly())
			{
				app.showMessage(new Messages(strings[107]), new Messages(strings[49]), LogLevel.ERROR, ResourceLocator.getFallbackIcon());
				return ExitCode.LICENCE_REJECTED;
			}
		}

		if (Feature2.MSCREATOR.isEnabled() == false && app.isLocked())
		{
			app.showMessage(new Messages(strings[121]), new Messages(strings[94]), LogLevel.ERROR, ResourceLocator.getFallbackIcon());
			return ExitCode.LICENCE_REJECTED;
		}
		return ExitCode.SUCCESS;
	}

	/**
	 * Overridable check; the class itself looks only at activation and leaves project and context
	 * to subclasses.
	 */
	protected boolean isLicenceValid(LicenseManager3 session, Project3 project, AppContext context)
	{
		return session.isActivated();
	}

	/**
	 * Creates a session and validates it with false. If it is not active and the licence type is
	 * the one that needs setup, the setup runs with no parent, and activation is checked again.
	 * The result is null when the session is still not active.
	 */
	protected LicenseManager3 createLicence(AppContext context)
	{
		LicenseManager3 session = new LicenseManager3(context, Product.MYSURVEYAPPLICATION);
		context.setProfile(session);
		session.validate(false);
		if (session.isActivated())
			return session;
		if (session.getLicenseType() == ProductType.CRYPTLEX)
		{
			LicenseSetup.runSetup(null, context);
		}
		return session.isActivated() ? session : null;
	}

	/**
	 * No validation happens here; the private execute checks isFullyValid on the returned session.
	 */
	private LicenseManager3 createLicenceFromKey(AppContext context, String licenceKey)
	{
		LicenseManager3 session = new LicenseManager3(context, Product.MYSURVEYAPPLICATION, licenceKey, true);
		context.setProfile(session);
		return session;
	}

	/**
	 * Overridable hook; by default the profile copies its data from the context.
	 */
	protected void bindProject(AppContext context, Profile document)
	{
		document.importFrom(context);
	}

	/**
	 * Succeeds when no lock path is configured or when the configured one exists. A configured but
	 * missing path shows a warning notice and fails.
	 */
	private boolean checkProjectPath(App2 app, AppContext context)
	{
		Path lockDir = context.getLockPath();

		if (CollectionUtils.isNullOrEmpty(lockDir) || lockDir.toFile().exists())
		{
			if (!CollectionUtils.isNullOrEmpty(lockDir))
			{
				Log.logger.info(strings[4] + lockDir);
			}
			return true;
		}

		Log.logger.info(strings[85] + lockDir);
		app.showNotice(new TextMessage(context.getProfileName()), new TextMessage(context.getPluginName()), LogLevel.WARNING, null);
		Log.logger.info(strings[83]);
		return false;
	}

	/**
	 * Skipped while Checks is enabled, while skipUploadFlag is set, or when the context has no
	 * cache. If the output directory cannot be parsed, is empty, or cannot be created, a fixed
	 * subdirectory under a system-property directory is used instead. The archive is written from
	 * the project file, or from a path given after an exact, case-sensitive marker argument. An
	 * IOException is logged; other exceptions reach the caller.
	 */
	private void backupProject(String[] args, AppContext context, Profile document, Project3 project)
	{
		if (Checks.isEnabled())
		{
			return;
		}

		if (skipUploadFlag)
		{
			Log.logger.info(strings[154]);
			return;
		}

		if (!context.hasCache())
		{
			Log.logger.info(strings[170]);
			return;
		}

		String workspaceName = context.getProjectFileName();
		Path documentPath = Paths.get(context.getProjectDir(), workspaceName);

		try
		{
			String archiveName = project.getArchiveName();
			String outputTail = strings[45];
			String outputName = strings[115] + archiveName + outputTail;
			Path homeDir = Paths.get(System.getProperty(strings[177]),strings[118]);
			Path outputDir = null;

			try
			{
				outputDir = Paths.get(context.getOutputDir(project));
			}
			catch (Exception ex)
			{
				Log.logger.error(strings[176] + context.getOutputDir(project));
			}

			// dirOk stays true for an existing directory, takes the result of mkdirs for a missing
			// one, and stays false when no directory was obtained.
			boolean dirOk = false;
			if (!CollectionUtils.isNullOrEmpty(outputDir))
			{
				dirOk = true;
				if (!outputDir.toFile().exists())
				{
					dirOk = outputDir.toFile().mkdirs();
				}
			}
			if (!dirOk)
			{
				Log.logger.error(strings[50] + outputDir + strings[61]);
				outputDir = homeDir;
			}
		// Unlike parseOptions, this scan compares arguments without lowercasing; the last marker
		// that has a following argument wins.
		for(int i = 0;  i<args.length ; i++)
		{
			if(strings[174].equals(args[i]))
			{
				if(i<args.length -1)
				{
					documentPath = Paths.get(  args[++i]);
				}
			}

		}
			Log.logger.info(strings[142] + documentPath + strings[184] + outputDir);
			Path outputPath = outputDir.resolve(outputName);
			BinaryReader uf = BinaryReader.fromFile(documentPath.toFile());
			uf.setRoot(documentPath.getParent());
			uf.setProperty(strings[63], project.getDescriptorPath().toString());
			uf.addSource(documentPath);

			BinaryReader df = BinaryReader.fromPath(outputPath);
			try
			{
				Log.logger.info(strings[74] + documentPath + strings[109] + outputPath);
				if (df != null)
				{
					Log.logger.info(strings[92] + df.getSource() + strings[21] + df.getTarget());
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// A failed write is only logged, so the startup sequence goes on after a failed
			// backup.
			if (!uf.writeTo(outputPath))
			{
				Log.logger.error(strings[119]);
				return;
			}

			Log.logger.info(strings[114]);
		}
		catch (IOException ex)
		{
			Log.logger.error(strings[42]);
			Log.logger.error(Log.stackTraceOf(ex));
		}
	}
	/**
	 * The lock file lies directly inside path and is named from the FileNames prefix followed by
	 * the dotted extension.
	 */
	public static File lockFilePath(Path path)
	{
		return path.resolve (
				FileNames.getPrefix()+extensionProvider.getDotted() ).toFile();
	}

	public final static FileExtension extensionProvider;


	/**
	 * Deletes the files with the lock extension whose base name FileNames does not accept, and
	 * returns true when any such file was found, even if its delete failed. With Checks enabled a
	 * deletion returns false instead. A missing path, or a directory that cannot be listed, gives
	 * false.
	 */
	public static boolean cleanStaleFiles(Path path)
	{
		if (!CollectionUtils.isNullOrEmpty(path) && path.toFile().exists())
		{
			// Only the file name is lowercased before it is compared with the dotted extension.
			File[] filesToDelete = path.toFile().listFiles((dir, name) -> name.toLowerCase().endsWith(extensionProvider.getDotted()));
			if (filesToDelete == null)
			{
				Log.logger.warn(strings[192]);
				return false;
			}
			boolean filesDeleted = false;
			for (File file : filesToDelete)
			{
				if (!FileNames.isValidName(FilenameUtils.getBaseName(file.getName())))
				{
					Log.logger.warn(strings[20] + file);
					if (!file.delete())
					{
						Log.logger.error(strings[98] + file);
					}
					filesDeleted = true;
				}
			}
			if (Checks.isEnabled() && filesDeleted)
			{
				Log.logger.error(strings[191]);
				return false;
			}
			return filesDeleted;
		}
		else
		{
			Log.logger.warn(strings[71]);
			return false;
		}

	}
	/**
	 * Set by acquireLock and read by deleteLockFile; it stays null until acquireLock runs.
	 */
	protected static File 	 lockFile;

	/**
	 * When stale files were removed and safe mode is off, the user is asked whether to turn safe
	 * mode on. It then records the lock file path, and returns false without registering the
	 * delete hook when FileUtils2 rejects it.
	 */
	private static boolean acquireLock(AppContext context, App2 app)
	{


		Path path =   context.getOutputPath();
		boolean cleared = cleanStaleFiles(path);
		if(cleared)
			if ( !Feature2.SafeMode.isEnabled() )
			{
				if ( app.confirm( new Messages( strings[132]),new Messages(strings[22]), LogLevel.QUESTION) )
				{
					Feature2.SafeMode.setEnabled(true);
				}
			}

		lockFile = lockFilePath(path);
		Log.logger.debug( strings[64]+ lockFile);
		if ( !FileUtils2.isValidFile( lockFile ) )
		{
			Log.logger.error(strings[15]);
			return false;
		}
		App2.registerHook((e)->deleteLockFile(),new MenuText(strings[131]));
		return true;
	}

	/**
	 * Logs before the null check, so the log line may show null. Returns false when no lock path
	 * was recorded, true when the file is already gone, and otherwise the result of delete.
	 */
	public static boolean deleteLockFile()
	{
		Log.logger.info(strings[194]+ lockFile);
		if (lockFile == null)
		{
			return false;
		}
		if (!lockFile.exists())
		{
			return true;
		}
		return lockFile.delete();
	}

	/**
	 * Set only by an option in parseOptions; while it is false, isRunAllowed always allows the
	 * run.
	 */
	private static boolean remoteCheckEnabled;
	protected boolean isRunAllowed(Map<String, String> map)
	{
		return !remoteCheckEnabled || waitForOtherInstance(map);
	}

	/**
	 * When a server answers and the call returns true, this instance stops. When the call returns
	 * false, it polls every 500 ms until connect returns false, and a RemoteException during
	 * polling also ends the wait. Interruption restores the interrupt flag and stops the run.
	 */
	private boolean waitForOtherInstance(Map<String, String> map)
	{
		try
		{
			if (getClient().connect())
			{
				//We connected to a server, forward the command
				System.out.println(strings[123]);
				if (getClient().call(map))
				{
					//Forwarding the command did not succeed. Shutdown.
					return false;
				}
				else
				{
					//Wait for server to shutdown, then proceed
					try
					{
						do
						{
							Thread.sleep(500);
						}
						while (getClient().connect());
					}
					catch (RemoteException ignore)
					{
						//ignore
					}
				}
			}
			else
			{
				//No server running, we are alone. Run normal code.
				System.out.println(strings[34]);
			}
		}
		catch (RemoteException ex)
		{
			//No server running, we are alone. Run normal code.
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			Log.logger.error(strings[73]);
			//Do not run code, remote app is not shutting down
			return false;
		}
		return true;
	}

	// Static helper functions
	private static Map<String, String> parseArgs(String[] args)
	{
		Map<String, String> options = new HashMap<>();
		if (!CollectionUtils.isEmpty(args))
		{
			// A single argument that names an existing file or directory is taken as the project
			// path without further parsing.
			if (args.length == 1 && Paths.get(args[0]).toFile().exists())
			{
				options.put(projectKey, args[0]);
			}
			else
			{
				options = parseOptions(args);
			}
		}
		return options;
	}

	/**
	 * Arguments are compared in lower case, and unknown ones are ignored. Handlers that take
	 * values return the index of the last argument they consumed, and the loop's increment moves
	 * past it. Plain switches store a fixed text as their value or turn a static feature on
	 * directly.
	 */
	private static Map<String, String> parseOptions(String[] args)
	{
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i].toLowerCase();
			if (arg.equals(strings[182]) || arg.equals(strings[165]) || arg.equals(strings[188])
					|| arg.equals(strings[6]) || arg.equals(strings[171]))
				i = parseKeyOption(args, options, i);
			else if (arg.equals(strings[70]) || arg.equals(strings[69]))
				options.put(strings[81], strings[100]);
			else if (arg.equals(strings[47]))
				options.put(strings[173], strings[100]);
			else if (arg.equals(strings[112]) || arg.equals(strings[193]) || arg.equals(strings[26])
					|| arg.equals(strings[126]) || arg.equals(strings[32]))
				i = parseNameOption(args, options, i);
			else if (arg.equals(strings[37]))
				i = parseSecondOption(args, options, i);
			else if (arg.equals(strings[10]))
				remoteCheckEnabled= true;
			else if (arg.equals(strings[33]))
				Feature2.POCFeatures.setEnabled(true);
			else if (arg.equals(strings[138]))
				Feature2.SafeMode.setEnabled(true);
			else if (arg.equals(strings[12]))
				LapTimer.setEnabled(true);
			else if (arg.equals(strings[1]))
				i = parseCoordinatePair(args, options, i);
			else if (arg.equals(strings[95]))
				options.put(strings[179], strings[100]);
			else if (arg.equals(strings[58]))
				options.put(helpKey, strings[100]);
			else if (arg.equals(strings[54]))
				options.put(strings[190], strings[100]);
			else if (arg.equals(strings[11]))
				i = parseCoordinates(args, options, i);
			else if (arg.equals(strings[67]) || arg.equals(strings[84]))
				i = parseTextOption(args, options, i);
			else if (arg.equals(strings[146]) || arg.equals(strings[65]))
				i = parseOutputOption(args, options, i);
			else if (arg.equals(strings[101]) || arg.equals(strings[41]))
				options.put(strings[43], strings[100]);
			else if (arg.equals(strings[110]) || arg.equals(strings[2]) || arg.equals(strings[38]))
				options.put(serverKey, strings[100]);
			else if (arg.equals(strings[187]) || arg.equals(strings[111]))
				i = parseProjectOption(args, options, i);
			else if (arg.equals(strings[122]))
				i = parseListOption(args, options, i);
		}
		return options;
	}

	/**
	 * A following argument is stored under strings[97]. Without one, an empty token goes under
	 * tokenKey, which readFromPath then returns instead of reading the token file.
	 */
	private static int parseProjectOption(String[] args, Map<String, String> options, int i)
	{
		if (i < args.length - 1)
		{
			options.put(strings[97], args[++i]);
		}
		else
		{
			// no parameter, take empty
			options.put(tokenKey, "");
		}
		return i;
	}

	/**
	 * Uses one following argument; when none is left, a formatted error is printed and the index
	 * stays unchanged.
	 */
	private static int parseOutputOption(String[] args, Map<String, String> options, int i)
	{
		if (i < args.length - 1)
		{
			String out = args[++i];
			options.put(strings[133], out);
		}
		else
		{
			String error = strings[72];
			System.out.println(CollectionUtils.format(error, args[i]));
		}
		return i;
	}

	/**
	 * Same value handling as parseOutputOption, but the value goes under sessionKey, which the
	 * private execute passes to the context.
	 */
	private static int parseTextOption(String[] args, Map<String, String> options, int i)
	{
		if (i < args.length - 1)
		{
			String out = args[++i];
			options.put(sessionKey, "" + out);
		}
		else
		{
			String error = strings[44];
			System.out.println(CollectionUtils.format(error, args[i]));
		}
		return i;
	}

	/**
	 * Needs three following arguments and stores them as one formatted text with 5 decimals each.
	 * It always returns i + 3, even when too few arguments remain or parsing failed, so those
	 * slots are skipped. With i = 2 and six arguments, it reads indexes 3 to 5 and returns 5.
	 */
	private static int parseCoordinates(String[] args, Map<String, String> options, int i)
	{
		try
		{
			if (i < args.length - 3)
			{
				double lat = CollectionUtils.parseDouble(args[i + 1].replace("", ""));
				double lon = CollectionUtils.parseDouble(args[i + 2].replace("", ""));
				double alt = CollectionUtils.parseDouble(args[i + 3].replace("", ""));
				options.put(strings[9], String.format(strings[18], CollectionUtils.formatDouble(lat, 5), CollectionUtils.formatDouble(lon, 5), CollectionUtils.formatDouble(alt, 5)));
			}
		}
		catch (Throwable ex)
		{
			System.err.print(Log.stackTraceOf(ex));
			System.err.println();
		}
		return i + 3;
	}

	/**
	 * Two-value form of parseCoordinates; it always returns i + 2, so with i = 1 and four
	 * arguments it reads indexes 2 and 3 and returns 3.
	 */
	private static int parseCoordinatePair(String[] args, Map<String, String> options, int i)
	{
		try
		{
			if (i < args.length - 2)
			{
				double lat = CollectionUtils.parseDouble(args[i + 1].replace("", ""));
				double lon = CollectionUtils.parseDouble(args[i + 2].replace("", ""));
				options.put(strings[130], String.format(strings[157], CollectionUtils.formatDouble(lat, 5), CollectionUtils.formatDouble(lon, 5)));
			}
		}
		catch (Throwable ex)
		{
			System.err.print(Log.stackTraceOf(ex));
			System.err.println();
		}
		return i + 2;
	}

	private static int parseSecondOption(String[] args, Map<String, String> options, int i)
	{
		if (i < args.length - 1)
		{
			options.put(strings[28], args[++i]);
		}
		else
		{
			String error = strings[78];
			System.out.println(CollectionUtils.format(error, args[i]));
		}
		return i;
	}

	/**
	 * Stores the following argument under strings[5]; used for five different switch spellings.
	 */
	private static int parseNameOption(String[] args, Map<String, String> options, int i)
	{
		if (i < args.length - 1)
		{
			String out = args[++i];
			options.put(strings[5], out);
		}
		else
		{
			String error = strings[129];
			System.out.println(CollectionUtils.format(error, args[i]));
		}
		return i;
	}

	/**
	 * Stores the following argument as the project option and also stores a fixed text under
	 * forceKey, which the private execute then turns into skipUploadFlag.
	 */
	private static int parseKeyOption(String[] args, Map<String, String> options, int i)
	{
		if (i < args.length - 1)
		{
			options.put(projectKey, args[++i]);
			options.put(forceKey, strings[100]);
		}
		else
		{
			String error = strings[53];
			System.out.println(CollectionUtils.format(error, args[i]));
		}
		return i;
	}

	/**
	 * Scans every argument from the start, whatever i is. An argument is added as an expanded glob
	 * only when it fails the marker test and the last marker contains debugFlagKey. The index is
	 * returned unchanged, so the following arguments are still parsed as options.
	 */
	private static int parseListOption(String[] args, Map<String, String> options, int i)
	{
		options.put(strings[151], strings[156]);
		String last = null;
		List fileList = new ArrayList<>();
		for (String arg : args)
		{
			if (arg.startsWith("") || arg.equals(strings[185]))
			{
				last = arg;
				continue;
			}
			if (last != null && last.contains(debugFlagKey))
			{
				fileList.add(FileUtils2.expandGlob(arg));
			}
		}
		TrialWorkspace.setPaths(fileList);
		return i;
	}

	// protected variables


	protected static RemoteClient ipcClient;
	/**
	 * Set in the private execute from forceKey; while it is true, backupProject returns without
	 * writing the archive.
	 */
	private static boolean skipUploadFlag;

	/**
	 * Set by the constructor; handleContextReady needs it, and shutdown checks it for null.
	 */
	private static Main instance;

	/**
	 * Forwards to the overridable onContextReady of the recorded instance, which must have been
	 * constructed before this call.
	 */
	public static void handleContextReady( AppContext3 context3 )
	{
		instance.onContextReady( context3 );
	}

	protected void onContextReady( AppContext3 document )
	{

	}

	/**
	 * Disconnects the shared client, creating it first if none exists, then lets the instance log
	 * its final message.
	 */
	public static void shutdown()
	{
		getClient().disconnect();
		if (instance != null)
		{
			instance.logStartup();
		}
	}

	protected void logStartup()
	{
		Log.logger.info(strings[3]);
	}

	/**
	 * Used as the base name of the log file in prepareLogDirectory.
	 */
	protected String getAppName()
	{
		return strings[117];
	}

	/**
	 * Builds the log directory from an environment variable and two fixed parts. If the directory
	 * cannot be created, it prints an error and returns before file logging starts. File logging
	 * starts at DEBUG level, and a null log path is only reported.
	 */
	protected void prepareLogDirectory()
	{
		Path mscPath = Paths.get(System.getenv(strings[40]), strings[141], strings[136]);
		File logFile = mscPath.toFile();
		if (!logFile.exists())
		{
			if (!logFile.mkdirs())
			{
				System.err.println(strings[128] + logFile);
				return;
			}
		}
		Path logFilePath = Log.initFileLog(mscPath, getAppName(), Level.DEBUG);
		SystemReport.logDetails(null);
		if (logFilePath == null)
		{
			System.err.println(strings[134]);
		}
	}
}
