/*
 * Turns point samples into colored records and either streams them to an output file or, when no
 * file writer is open, collects them in a list. The file constructor opens the writer. Each write
 * call applies the optional filter, colors the sample from the light list and can replace the
 * color with a palette index. finish must come last: it closes the file and, for PTS, copies a
 * temporary file behind a point-count header. The jitter helpers randomly perturb coordinates.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;
import geom.Vector2;

import annotations.NotNull;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import javafx.util.Pair;

public class ResultWriter {

  /**
   * Used only when no file writer is open, and stays null until the first such write.
   */
  private List<PointState> items;

  public List<PointState> getItems() {
    return items;
  }

  private Path path;

  public Path getPath() {
    return path;
  }

  private Path tempPath;

  private BufferedWriter writer;

  private OutputFormat format;

  /**
   * Number of records accepted by write; finish writes it as the PTS header.
   */
  private long count;

  private double scale;

  private double jitter;

  public double getScale() {
    return scale;
  }

  public double getJitter() {
    return jitter;
  }

  private Random random;

  public Random getRandom() {
    return random;
  }

  //nullable
  private Predicate<PointState> filter;

  public void setFilter(Predicate<PointState> value) {
    filter = value;
  }

  private boolean indexed = false;

  public boolean isIndexed() {
    return indexed;
  }

  /**
   * Light directions with intensities, passed to ColorMapper for every sample.
   */
  private List<Pair<Vector2, Double>> lights;

  /**
   * Builds a writer with no output file, so writer stays null and every accepted record goes to
   * items.
   */
  public ResultWriter(double scale,
                      double jitter,
                      boolean indexed,
                      Random random) {

    this.scale = scale;

    // The absolute value keeps lower at or below upper in perturbValue, even for a negative
    // argument.
    this.jitter = Math.abs(jitter);

    this.random = random;

    this.indexed = indexed;

    lights = new ArrayList<>();

    FloatVector3 vec = new FloatVector3(-0.707f, -0.707f, -0.707f); //light direction

    // Scales the vector to unit length, giving each component about -0.577.
    vec.normalize();

    lights.add(new Pair<>(vec, new Double(1)));
  }

  /**
   * Opens the output for the chosen format; an open failure is logged, not thrown, and leaves
   * writer null.
   */
  public ResultWriter(Path path,
                      OutputFormat format,
                      double scale,
                      double jitter,
                      boolean indexed,
                      Random random) {

    this(scale, jitter, indexed, random);

    try {
      this.path = path;

      this.format = format;

      switch (this.format) {

        case PTS: {

          // PTS needs the total count first, so records go to a sibling temporary file until
          // finish.
          this.tempPath = this.path.getParent().resolve(this.path.getFileName().toString() + messages[6]);
        }
        break;

        // XYZ records are written straight to the target path.
        case XYZ: {
        }

    break;

    default:
      // unsupported format: reported, output still goes to the given path
      Log.logger.error(messages[4]+(format == null ? messages[1] : format.toString()));
      break;
  }

  Path outPath = tempPath != null ? tempPath : this.path;

  // If this throws, writer stays null and later write calls fall back to collecting records in
  // items.
  this.writer = new BufferedWriter(new FileWriter(outPath.toFile()));
} catch (IOException ex) {

  Log.logger.error(messages[5]);

  Log.logger.error(Log.stackTrace(ex));
}
  }

  public void finish() {

  // A writer-less instance has nothing to flush or copy.
  if(this.writer==null){
  return;
}

  try {
  writer.flush();
  writer.close();
} catch (IOException ex) {

  Log.logger.error(messages[0]);

  Log.logger.error(Log.stackTrace(ex));
}

  // Only PTS needs the second pass that places the header before the records.
  if(this.format==OutputFormat.PTS) {

  File from = this.tempPath.toFile();

  BufferedReader reader = null;

  PrintWriter writer = null;

  try {

  FileInputStream fis = new FileInputStream(from);

  reader = new BufferedReader(new InputStreamReader(fis));

  String line;

  // Creates or overwrites the final target file.
  FileOutputStream os = new FileOutputStream(this.path.toFile());

  writer = new PrintWriter(os);

  // PTS files start with the point count
  writer.println(count);

  while ((line = reader.readLine()) != null) {

  writer.println(line);
}

  writer.flush();
  writer.close();

  reader.close();

  // The temporary file is removed only after a successful copy; after an exception it is left in
  // place.
  from.delete();

} catch (Exception ex) {

  Log.logger.error(messages[2]);

  Log.logger.error(Log.stackTrace(ex));
}
}       }

  /**
   * Returns a uniform value in [value - jitter/2, value + jitter/2); for example, value 10 and
   * jitter 0.2 give a result in [9.9, 10.1).
   */
  public double perturbValue(double value) {

  // Near-zero jitter would give equal bounds, which nextDouble(origin, bound) rejects with an
  // exception, so the value is returned unchanged.
  if(random==null||jitter<Config.epsilon)

  {
  return value;
}

  double lower = value - 0.5 * jitter;

  double upper = value + 0.5 * jitter;

  return random.nextDouble(lower, upper);
}

  /**
   * Each coordinate gets independent jitter; with no Random the same instance is returned.
   */
  public DoublePoint3 perturbPoint(DoublePoint3 value){
  if(random==null) return value;

  return new DoublePoint3(perturbValue(value.x),perturbValue(value.y),perturbValue(value.z));
}

  public void write(@NotNull PointState sample){

  if(this.filter!=null) {

  // Samples rejected by the filter are neither stored nor counted.
  if(!this.filter.test(sample)) {

  return;
}
}

  Color color = ColorMapper.mapColor(sample.getColor(),sample.getShape(),lights);

  Record rec = new SampleRecord(sample);

  int rgb = color.getRGB();

  // In indexed mode the packed RGB is replaced by ImageWriter's palette index.
  rec.setValue(isIndexed()?ImageWriter.toIndexed(rgb):rgb);


  if(this.writer!=null) {

  try {
  LineIo.write(this.writer, rec, isIndexed());

  // The count grows only after LineIo.write succeeds, so the PTS header matches the written lines.
  this.count=this.count+1;
}
  catch(IOException ex){


  Log.logger.error(messages[3]);

  Log.logger.error(Log.stackTrace(ex));
}

}       else{

  // The list is created lazily on the first in-memory write.
  if(this.items==null){
  this.items=new ArrayList<>();
}

  this.items.add(rec);

  this.count=this.count+1;
}

}

/**
 * Log message texts indexed 0 to 6, filled by the static block below.
 */
private static final String[] messages;

static {
  String[] decoded = new String[7];
  int next = 0;
  String data = "";
  int dataLength = data.length();
  int chunkLength = 15;
  int pos = -1;
  int key = 61;
  boolean secondPart = false;

  // two packed blocks of length-prefixed chunks, each XOR-masked
  while (!data.isEmpty()) { // the table is empty: the strings stay unset
    pos++;
    char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 122;
          break;
        case 1:
          mask = 75;
          break;
        case 2:
          mask = 91;
          break;
        case 3:
          mask = 6;
          break;
        case 4:
          mask = 70;
          break;
        case 5:
          mask = 57;
          break;
        default:
          mask = 99;
          break;
      }
      // Each char is XORed with the block key combined with one of seven masks chosen by its
      // index.
      chars[index] = (char) (chars[index] ^ (key ^ mask));
    }

    decoded[next++] = new String(chars).intern();

    // The char after a chunk gives the next chunk's length; once a block is used up, the second
    // block is loaded once, then the loop ends.
    if ((pos += chunkLength) < dataLength) {
      chunkLength = data.charAt(pos);
      continue;
    }

    if (secondPart) {
      break;
    }

    data = "";
    dataLength = data.length();
    chunkLength = 28;
    pos = -1;
    key = 123;
    secondPart = true;
  }

  messages = decoded;
  }
  }
