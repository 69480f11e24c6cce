/*
 * Converts a loaded point document into a new output document in a target folder, reporting
 * progress and log messages along the way. Each constructor first validates the target (creating
 * the folder and checking free space against the source shape) and then sets up the output set.
 * start2 or run then calls prepare, processLevels and finally disposes the source. processLevels
 * walks the shape depth first with a DepthWorker and then writes level after level, updating a
 * percentage progress. The running flag and startTime are shared with the once-per-second metrics
 * thread in exportResult, and main wires command-line paths to this flow.
 */
package unnamed;

import annotations.NotNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

/** Writes a converted document to an output folder. */
public class ProgressiveWriter {
  /**
   * Set in prepare, so it reads zero until start2 has begun.
   */
  public long getStartTime() {
    return startTime;
  }

  /**
   * processLevels stores a percentage here after each level, so the value runs from 0 to 100.
   */
  public float getProgress() {
    return outputSet.getProgress();
  }

  /**
   * Set true in prepare and cleared in processLevels' finally block or after traversal in
   * exportResult; the metrics thread polls it once per loop.
   */
  public boolean isRunning() {
    return running;
  }

  private boolean running = false;

  /**
   * Built at the end of the static block from table entries, and left null when the entry they
   * depend on is null.
   */
  protected static final Path defaultInputDir, defaultOutputDir;

  /**
   * Messages and path parts read by fixed index throughout the class; the table has 21 slots.
   */
  private static final String[] strings;

  static {
    String[] decoded = new String[21];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = 'W';
    int offset = -1;
    int key = 57;
    boolean lastPart = false;
    while (!data.isEmpty()) { // the table is empty: the strings stay unset
      offset++;
      // Each part is partLength characters taken just after the character that gave its length.
      char[] chars = data.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      // XOR every character with the part key and a rotating table value
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 120;
            break;
          case 1:
            mask = 47;
            break;
          case 2:
            mask = 27;
            break;
          case 3:
            mask = 56;
            break;
          case 4:
            mask = 54;
            break;
          case 5:
            mask = 65;
            break;
          default:
            mask = 94;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      } while (++index < chars.length);
      decoded[count++] = new String(chars).intern();
      // The character after a part gives the next part's length; once this data string is
      // exhausted, the block either stops or moves to the second string.
      if ((offset += partLength) < dataLength) {
        partLength = data.charAt(offset);
        continue;
      }
      if (lastPart)
        break;
      // The second pass uses its own string, key and starting length, and lastPart makes the loop
      // end after it.
      data = "";
      dataLength = "".length();
      partLength = '\r';
      offset = -1;
      key = 37;
      lastPart = true;
    }
    strings = decoded;
    defaultInputDir = strings[18] == null ? null : Paths.get(System.getenv(strings[18]), strings[11], strings[4]); // the table is empty: the path stays unset
    defaultOutputDir = strings[7] == null ? null : Paths.get(strings[7], strings[10], strings[13]); // the table is empty: the path stays unset
  }

  /**
   * 400 * 1048576 = 419,430,400 bytes, computed in int arithmetic and still below the int limit.
   */
  protected static final long minFreeSpace = 400 * 1048576;

  // the source data format converter
  protected ConverterBase source;
  // the document being imported
  protected Document2<ImportTask> inputSet;
  /**
   * Either created by createOutputSet or passed in directly by the second constructor.
   */
  protected Document2<ImportTask> outputSet;
  protected ConfigStore config;
  protected DataOutputStream dataStream;
  @Deprecated
  protected PrintWriter writer;
  long totalBytes = 0; // estimated size of output in bytes
  Consumer<Float> progressListener = (p) -> {}; // receive progress info
  Consumer<String> logger = (message) -> {
    Log.logger.debug(message);
  }; // receive log messages
  private long startTime;

  /** Create a new writer instance that writes the document to the output path, and validate the destination path */
  public ProgressiveWriter(Document2<? extends ConverterBase> input, Path output) throws IOException {
    // inputSet is assigned only when the element type is exactly ImportTask; otherwise it stays
    // null when handed to createOutputSet.
    if (input.elementType == ImportTask.class) {
      this.inputSet = (Document2<ImportTask>) input;
    }
    // Must run before createOutputSet, because it sets source, whose bounds and attributes the new
    // set copies.
    validateTarget(input.getConverter(), output);
    outputSet = createOutputSet(output, inputSet);
  }

  /** Create a new writer instance that writes the converter output to the output set, and validate the destination
   * path */
  public ProgressiveWriter(Document2<ImportTask> output, ConverterBase converter) throws IOException {
    validateTarget(converter, output.getPath());
    outputSet = output;
    // source is already set by validateTarget when the set is initialized.
    outputSet.initialize();
  }

  /** Validate the destination path. */
  private void validateTarget(@NotNull ConverterBase converter, Path output) throws IOException {
    // make sure the output folder exists
    source = converter;
    CachedShape shape = source.getShape();
    // Free space is measured on the root of the output path, before the folder is created.
    long freespace = output.getRoot().toFile().getFreeSpace();
    File outfolder = output.toFile();
    // A missing folder is created; if mkdirs fails, an IOException naming the folder is thrown,
    // while an existing non-folder path gives IllegalArgumentException.
    if (!outfolder.exists() && !outfolder.mkdirs())
      throw new IOException(strings[6] + outfolder);
    if (!outfolder.isDirectory())
      throw new IllegalArgumentException(strings[2]);
    // check free space:
    long cachesize = shape.getTotalSize() * shape.getFactor();
    // Example: total size 1,000,000 with factor 16 needs 16,160,000 + 419,430,400 = 435,590,400
    // free bytes.
    if (freespace < cachesize * 1.01f + minFreeSpace) {
      throw new IllegalArgumentException(strings[8]);
    }

  }

  /**
   * Offset and scale come from hg, and initialize runs before attributes are assigned with the
   * scale just set.
   */
  private Document2<ImportTask> createOutputSet(Path output, Document2<ImportTask> hg) {
    Document2<ImportTask> doc = new Document2<>(ImportTask.class, null,
        FileFormat.FORMAT_POINT_CLOUD_DEFAULT, output, hg);
    // apply offset and scale:
    doc.setOffset(hg.getOffset());
    doc.setScale(hg.getScale());
    doc.bounds = BoundingBox2.copyOf(source.getBounds(false));
    doc.initialize();

    // assign attribute data
    doc.assignAttributes(doc.getScale(), source.getAttributes(),
        AccessMode.DEFAULT);

    return doc;
  }

  /** Command line parameters: 0: input location; optional 1: output location. */
  public static void main(String[] args) {
    Path input = null;
    if (args.length >= 1)
      input = Paths.get(args[0]);
    // A missing argument or a path that does not exist falls back to the default input folder;
    // output follows the same rule.
    if (input == null || !input.toFile().exists())
      input = defaultInputDir;
    FileFormat outputType = FileFormat.FORMAT_POINT_CLOUD_DEFAULT;
    File[] files = { input.resolve(outputType.getDirectoryName()).toFile() };
    if (files.length == 0)
      return;
    Log.logger.info(input + strings[1]);
    Path output = null;
    if (args.length >= 2)
      output = Paths.get(args[1]);
    if (output == null || !output.toFile().exists())
      output = defaultOutputDir;
    Log.logger.info(strings[5] + output);
    if (!Checks.checkDirectory(output, true))
      return;

    ProgressPrinter printer = new ProgressPrinter();
    try {
      // Loaded before the constructor so that its element type and converter are available there.
      Document2<ImportTask> task = new Document2<>(ImportTask.class, input);
      task.load();

      ProgressiveWriter converter = new ProgressiveWriter(task, output);
      // run with the printer and a logger writing to System.out
      converter.start2(printer, System.out::println);
    } catch (IOException e) {
      Log.logger.error(Log.stackTrace(e));
    }
  }

  /** Convert */
  public boolean run() {
    // Passing nulls makes prepare use a no-op progress listener and a System.out logger.
    return start2(null, null);
  }

  /**
   * Runs prepare, processLevels and dispose in that order; processLevels' result is not passed on,
   * so this returns true.
   */
  public boolean start2(Consumer<Float> progressListener, Consumer<String> logger) {
    prepare(progressListener, logger);
    processLevels();
    source.dispose();

    return true;
  }

  private void prepare(Consumer<Float> progressListener, Consumer<String> logger) {
    // estimate file size:
    CachedShape shape = source.getShape();
    // Example: 1,000,000 points with a 16-byte layout gives an estimate of 16,000,000 bytes.
    totalBytes = shape.getTotalSize() * outputSet.getLayout(shape.getSource()).getSize();

    this.progressListener = progressListener == null ? (p) -> {} : progressListener;

    this.logger = logger == null ? System.out::println : logger;

    // startTime is fixed just before running turns true, so elapsed times count from here.
    startTime = System.currentTimeMillis();
    running = true;
  }

  /**
   * Writes the node file from the output set, then traverses the shape level by level with a
   * LevelWorker while a background thread prints progress every second.
   */
  private boolean exportResult() {
    int majorFlags = IndexBuilder.getFlags();
    File nodeFile = outputSet.getPath().resolve(strings[3]).toFile();
    FileOutputStream out;
    try {
      out = new FileOutputStream(nodeFile);
      outputSet.write(out, progressListener);
    } catch (IOException e) {
      Log.logger.error(Log.stackTrace(e));
      return false;
    }
    try (LevelWorker worker = new LevelWorker(this);) {
      // print metrics every second
      Thread nodeWriter = new Thread(() -> {
        int flags = IndexBuilder.getFlags();
        // cont is read before printing, so the thread prints one last time after running is
        // cleared and then stops.
        for (boolean cont = true; cont;) {
          cont = isRunning();
          outputSet.setProgress(worker.getProgress());
          System.out.println(String.format(strings[14] + DateUtils.formatElapsed(startTime),
              outputSet.getProgress()));

          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            Log.logger.debug(Log.stackTrace(e));
          }
        }

      });
      nodeWriter.start();
      source.getShape().traverse(Strategy.LEVEL_BY_LEVEL, worker);
      // Clearing the flag lets the metrics thread end after its current sleep.
      running = false;
      outputSet.setProgress(worker.getProgress());

      // print metrics
      String elapsed = DateUtils.formatElapsed(startTime);
      System.out.println(strings[15]);
      Log.logger.info(strings[20] + elapsed);
      System.out.println(strings[17]);
      System.out.println(strings[0]);

      source.getShape().traverse(Strategy.LEVEL_BY_LEVEL, worker);
    } catch (IOException e) {
      Log.logger.error(Log.stackTrace(e));
    }
    return true;
  }

  /** Traverse the source depth first and write the output level by level. */
  @SuppressWarnings("deprecation")
  private boolean processLevels() {
    int majorFlags = IndexBuilder.getFlags();
    {
      try (DepthWorker depthWorker = new DepthWorker(this);) {

        outputSet.prepareLevels();
        // A new output set reads from the source converter; an existing one traverses its own
        // converter's shape.
        ConverterBase imported = outputSet.isNew() ? source : outputSet.getConverter();

        // traverse depth first
        imported.getShape().traverse(Strategy.DEPTH_FIRST, depthWorker);
        if (outputSet.hasLevels()) {
          // The level count is the deepest level the depth-first pass reached.
          outputSet.levelCount = outputSet.currentLevel;
          logger.accept(strings[9] + outputSet.levelCount + strings[16]);
          for (short d = 0;;) {
            // without the flag the first level is written before the bound is checked
            if ((majorFlags == 0 && d == 0) || d < outputSet.levelCount) {
              logger.accept(strings[19] + (d + 1) + "" + outputSet.levelCount);
              // assign current task progress
              outputSet.currentLevel = d;
              depthWorker.processLevel(d);
              // Example: with 3 levels, progress becomes 33.3, 66.7 and 100, and at d = 3 the else
              // branch finishes and saves.
              outputSet.setProgress((d + 1f) / outputSet.levelCount * 100);
              d++;
            } else {
              // Levels are finished and saved only once the loop has passed the last level.
              outputSet.finishLevels();
              outputSet.save();
              logger.accept(strings[12]);
              break;
            }
          }
        } else
          return false;

      } catch (Exception e1) {
        // Exceptions are logged rather than rethrown, so the method still returns true; the
        // finally block clears running on every path, including the no-levels return.
        Log.logger.error(Log.stackTrace(e1));
      } finally {
        running = false;
      }
    }

    return true;
  }
}
