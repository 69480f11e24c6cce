/*
 * Describes one call of an external stitching tool and runs it. run checks the settings with
 * validate, builds an argument list from the tool path, both directories, the layout and, unless
 * isAltPaths holds, flag and value pairs, then runs the tool from its own directory and logs its
 * output and exit code. runStitch turns a Candidate into a job: it prepares an output directory,
 * picks the input path and layout and calls run, and runForItem wraps that in a task from
 * AppSettings. toolPath chooses between a path under toolDir and the one from SystemInfo. The
 * string table and toolDir are set once in the static block.
 */
package app.calib;

import annotations.NotNull;
import annotations.Nullable;
import app.render.AppSettings;
import app.resource.OutputLayout;
import java.io.StringWriter;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import unnamed.Candidate;
import unnamed.Checks;
import unnamed.CommandRunner;
import unnamed.ConsoleLogger;
import unnamed.FeatureFlags;
import unnamed.ImageFormat;
import unnamed.ImageRequest;
import unnamed.Message2;
import unnamed.ParserSettings2;
import unnamed.Reporter3;
import unnamed.SystemInfo;

// Settings for one run of the external stitching tool.
public class StitchJob
{
    public final @NotNull Path imagesDir;

    public final @NotNull Path outputDir;

    public final @NotNull OutputLayout layout;

    public boolean useBlend = true;

    /**
     * validate needs at least 1.
     */
    public int maxFeatures = 16;

    public int matchBlock = 8;

    /**
     * validate needs seamMode of 0 or more, blendMode of 1 or more and bandCount of 1 or more.
     */
    public int seamMode = 0;
    public int blendMode = 1;
    public int bandCount = 2;

    /**
     * validate needs at least 0.05.
     */
    public float threshold = 0.5f;

    public boolean useExposure = true;

    /**
     * Added to the command only when it is not 1, and the same holds for verbosity.
     */
    public int threadCount = 1;

    public int verbosity = 1;

    // passed to the tool as one more argument when not empty
    public @NotNull String extraArgs = "";

    /**
     * Never null after construction; ConsoleLogger.INSTANCE is used when none is given.
     */
    public final @NotNull Reporter3 logger;

    // ================= CONSTRUCTORS =================

    public
    StitchJob(final @NotNull Path imagesDir,
              final @NotNull Path outputDir,
              final @Nullable OutputLayout layout,
              final @Nullable Reporter3 logger)
    {
        this.imagesDir = Objects.requireNonNull(imagesDir);
        this.outputDir = Objects.requireNonNull(outputDir);
        // A null layout becomes FOLDER, so jobs from these constructors always pass validate's
        // layout check.
        this.layout = layout == null ? OutputLayout.FOLDER : layout;
        this.logger = logger == null ? ConsoleLogger.INSTANCE : logger;
    }

    public
    StitchJob(final @NotNull Path imagesDir,
              final @NotNull Path outputDir,
              final @Nullable OutputLayout layout)
    {
        this(imagesDir, outputDir, layout, null);
    }

    public
    StitchJob(final @NotNull Path imagesDir,
              final @NotNull Path outputDir)
    {
        this(imagesDir, outputDir, null);
    }

    // ================= RUN =================

    /**
     * Returns the exit code of the tool (0 = success), or -1 if the settings are invalid.
     */
    public
    int run()
    {
        // validate logs its own message only for missing paths; the numeric checks fail silently,
        // so this message is the only one for them.
        if (!validate()) {
            logger.error(strings[20]);
            return -1;
        }
        // Build command line command
        final List<String> cmd = new ArrayList<>();
        cmd.add(toolPath().toString());
        cmd.add(imagesDir.toString());
        cmd.add(outputDir.toString());
        // The enum name in lower case, so SINGLE_IMAGE is passed as "single_image".
        cmd.add(layout.name().toLowerCase());

        // When this is true, the tool gets only the four positional arguments and every tuning
        // field is ignored.
        if (!isAltPaths()) {
            cmd.add(strings[21]);
            cmd.add(Boolean.toString(useBlend));
            cmd.add(strings[17]);
            cmd.add(Integer.toString(maxFeatures));
            cmd.add(strings[22]);
            cmd.add(Integer.toString(matchBlock));
            cmd.add(strings[19]);
            cmd.add(Integer.toString(seamMode));
            cmd.add(strings[3]);
            cmd.add(Integer.toString(blendMode));
            cmd.add(strings[13]);
            cmd.add(Integer.toString(bandCount));
            cmd.add(strings[5]);
            cmd.add(Float.toString(threshold));
            cmd.add(strings[14]);
            cmd.add(Boolean.toString(useExposure));

            if (threadCount != 1) {
                cmd.add(strings[8]);
                cmd.add(Integer.toString(threadCount));
            }
            if (verbosity != 1) {
                cmd.add(strings[30]);
                cmd.add(Integer.toString(verbosity));
            }
            if (!extraArgs.isEmpty()) {
                cmd.add(strings[25]);
                cmd.add(extraArgs);
            }
        }
        final StringWriter writer = new StringWriter(1000);
        // Blocks until the tool ends; its output is gathered in writer and logged as a whole
        // afterwards.
        final int exitCode = CommandRunner.runCommand(
                writer,
                toolPath().getParent().toFile(),
                cmd.toArray(new String[0]));
        logger.info(writer.toString());
        logger.info(strings[2] + exitCode);
        // Only reached after the tool ran; the -1 return above does not call finish.
        logger.finish();
        return exitCode;
    }

    public
    boolean validate()
    {
        final Path path = toolPath();

        // Paths are checked in order tool, images, output, and the first one missing stops the
        // check.
        if (!path.toFile().exists()) {
            logger.error(path + strings[34]);
            return false;
        }
        if (!imagesDir.toFile().exists()) {
            logger.error(imagesDir + strings[18]);
            return false;
        }
        if (!outputDir.toFile().exists()) {
            logger.error(outputDir + strings[18]);
            return false;
        }
        if (layout == null) {
            return false;
        }
        if (maxFeatures < 1) {
            return false;
        }
        if (matchBlock < 1) {
            return false;
        }
        // seamMode is widened to float here, so this means seamMode < 0.
        if (seamMode < 0.0f) {
            return false;
        }
        if (bandCount < 1) {
            return false;
        }
        if (threshold < 0.05f) {
            return false;
        }
        if (blendMode < 1) {
            return false;
        }
        return true;
    }

    // ================= STATIC =================

    /**
     * Runs a stitch with a candidate
     */
    public static
    boolean runForItem(final @NotNull Candidate candidate)
    {
        boolean ok;
        final AppSettings appSettings = AppSettings.getInstance();
        // The task name is two formatted table entries followed by the candidate's name.
        final String dir = Message2.format(strings[6], new Object[0]) +
                strings[0] + candidate.getName();
        final ParserSettings2 log = appSettings.startTask(dir);
        log.setStatus(Message2.format(strings[1], new Object[0]));
        ok = runStitch(candidate, log);
        // Called after runStitch returns, whether it succeeded or not.
        log.finish();
        return ok;
    }

    public static
    boolean runStitch(final @NotNull Candidate candidate,
                      final @Nullable ParserSettings2 log)
    {
        OutputLayout layout;
        // Blocked candidates are refused before any output directory is prepared.
        if (candidate.isBlocked()) {
            log.error(strings[9]);
            return false;
        }

        Path stitchOutput;

        try {
            stitchOutput = Checks.prepareOutputDir(candidate.getWorkDir(), 100.0f);

        } catch (final FileAlreadyExistsException e) {
            log.reportException(e);
            return false;
        }
        Path output = candidate.getPath();
        // Other candidates use a JPG inside the candidate path, named from the BASE_NAME metadata;
        // stitched UHD candidates use the candidate path itself, with the UHD folder layout.
        if (!candidate.isStitchedUhd()) {
            final String base = candidate.getMetadata()
                    .get(ImageRequest.BASE_NAME);
            output = output.resolve(ImageFormat.JPG.fileName(base, false));
        }
        if (candidate.isStitchedUhd()) {
            layout = OutputLayout.STITCHED_UHD_FOLDER;

        } else {
            layout = OutputLayout.SINGLE_IMAGE;
        }
        final StitchJob job = new StitchJob(output, stitchOutput, layout, log);

        job.useBlend = true;
        // A -1 from failed validation counts as failure here as well.
        if (job.run() != 0) {
            log.error(strings[31]);
            return false;
        }
        return true;
    }

    /**
     * Returns the path to the stitching tool.
     */
    public static
    Path toolPath()
    {
        Path p;
        final String[] flags = CalibUtils.getFlags();

        // The bundled tool is a relative path resolved against toolDir; otherwise SystemInfo
        // supplies the full path.
        if (FeatureFlags.useBundledTool()) {

            if (isAltPaths()) {
                p = Paths.get(strings[10], strings[28], strings[27], strings[15], strings[16]);

                // With null flags the alternative branch uses the same five segments as the
                // non-alternative one.
                if (flags == null) {
                    p = Paths.get(strings[33], strings[32], strings[23], strings[24], strings[29]);
                }
            } else {
                p = Paths.get(strings[33], strings[32], strings[23], strings[24], strings[29]);
            }
            return toolDir.resolve(p);
        }
        final SystemInfo info = SystemInfo.getInstance();
        return Paths.get(info.getStitcherPath());
    }

    private static final Boolean altPaths;

    private static final Path toolDir;

    private static final String[] strings;

    static {
        // 35 slots, filled by two calls, the second starting where the first stopped.
        final String[] table = new String[35];
        final int count = decodeStrings("", 2, 86, table, 0);
        decodeStrings("", 7, 49, table, count);
        strings = table;
        altPaths = true;
        // Built from table entries 7, 26, 11, 4 and 12, or an empty path when entry 7 is unset.
        toolDir = strings[7] == null ? Paths.get("") : Paths.get(strings[7], strings[26], strings[11], strings[4], strings[12]);
    }

    // Splits the length-prefixed entries out of data, XORs each one with the key
    // and stores them in out from index count on; returns the next free index.
    private static
    int decodeStrings(final String data, final int firstLength, final int key,
                      final String[] out, int count)
    {
        int pos = 0;
        int length = firstLength;
        // Unlike the ImageFeatures version, emptiness is tested in the loop condition, and an
        // empty data string returns count unchanged.
        while (!data.isEmpty()) {
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
        return count;
    }

    private static
    int mask(final int index)
    {
        // Uses different values from ImageFeatures' mask, again with period 7; at index 9, 9 % 7 =
        // 2 gives 13, and with key 86 each char is XORed with 86 ^ 13 = 91.
        switch (index % 7) {
            case 0:
                return 69;
            case 1:
                return 112;
            case 2:
                return 13;
            case 3:
                return 5;
            case 4:
                return 96;
            case 5:
                return 40;
            default:
                return 116;
        }
    }

    private static
    boolean isAltPaths()
    {
        // Unboxes the Boolean that the static block sets.
        return altPaths;
    }
}
