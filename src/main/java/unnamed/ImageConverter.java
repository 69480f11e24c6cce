package unnamed;

import annotations.NotNull;
import imaging.Resolution;
import geom.DoublePoint3;
import geom.Matrix42;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

public class ImageConverter
{
  private static final String[] keys;
  protected ImageConverter()
  {
    /****************************************************************************/
    /*                                  Instance                                */
    /****************************************************************************/
  }
  public static ImageTiler create(Candidate matrixSource, @NotNull ProgressWorker progressTarget)
  {
    try
    {
      ImageTiler tiler;
      tiler = new ImageTiler(matrixSource, progressTarget.getTracker());
      if ((tiler.process(progressTarget) == false))
      {
        return null;
      }
      return tiler;
    }
    catch (Exception ex)
    {
      Log.LOGGER.error(Log.stackTrace(ex));
    }
    return null;
  }
  /****************************************************************************/
  /*                                  Legacy                                  */
  /****************************************************************************/
  @Deprecated
  public static ImageTiler createWithProgress(int id, @NotNull String name, @NotNull File src, @NotNull Path tempDir, String note, DoublePoint3 location)
  {
    try
    {
      ImageTiler tiler;
      tiler = new ImageTiler(id, name, ColorMode.UHD, src, tempDir);
      tiler.note = note;
      tiler.feather = true;
      tiler.keepDebugCopy = false;
      tiler.tileSize = 4096;
      tiler.minWidth = 4096;
      tiler.setOrigin(location);
      if ((tiler.process(null) == false))
      {
        return null;
      }
      return tiler;
    }
    catch (Exception ex)
    {
      Log.LOGGER.error(Log.stackTrace(ex));
    }
    return null;
  }
  @Deprecated
  public static ImageTiler createDefault(int id, @NotNull String name, @NotNull File src, @NotNull Path tempFolder, String note)
  {
    return ImageConverter.createWithProgress(id, name, src, tempFolder, note, new DoublePoint3());
  }
  /****************************************************************************/
  /*                                 Static API                               */
  /****************************************************************************/
  /**
   * Checks the item for errors, converts its image and starts the
   * library's importer when the conversion succeeded.
   *
   * @param item the item to convert
   * @param library the library the item belongs to
   * @param progress tracking for user info evaluation
   * @return true if the item was converted
   */
  public static boolean convertAndCheck(@NotNull ScanItem item, @NotNull Library2 library, @NotNull ProgressWorker progress)
  {
    ProgressSink tracker;
    String errorMessage;
    tracker = progress.getTracker();
    tracker.info(keys[3]);
    errorMessage = item.getError();
    if ((errorMessage.isEmpty() == false))
    {
      progress.getTracker().error(keys[5], errorMessage);
      Log.LOGGER.error(errorMessage);
      return false;
    }
    if ((ImageConverter.convertAndStore(item, library, progress) == false))
    {
      return false;
    }
    library.getImporter().startImport();
    return true;
  }
  /**
   * Converts the raw image of an item and stores the result in the library.
   * If the conversion fails, the item's previous resolution is restored
   * and the method returns false.
   * @param item the item to convert
   * @param library the library the image is stored in
   * @param progress tracking for user info evaluation
   * @return true if the item was converted
   */
  public static boolean convertAndStore(@NotNull ScanItem item, @NotNull Library2 library, @NotNull ProgressWorker progress)
  {
    boolean updateState;
    String info;
    Path output;
    Resolution res;
    updateState = false;
    res = Resolution.UNDEFINED;
    try
    {
      res = item.getResolution();
      item.setResolution(item.getFullResolution());
      output = library.getPath(item, PageState.LOC_RAW);
      item.checkPath(output, false);
      info = keys[1] + FileUtils2.shorten(output.getParent(), 50);
      progress.getTracker().info(info);
      ImageTiler imgConverter;
      imgConverter = create(item, progress);
      if ((imgConverter != null))
      {
        item.setTiler(imgConverter);
        item.setStatus(PageState.LOC_RAW);
        library.getTransforms().add(new Matrix42(item.getMatrix()));
        library.update(item);
        updateState = true;
      }
    }
    catch (Exception ex)
    {
      Log.LOGGER.error(Log.stackTrace(ex));
    }
    if (updateState && !item.hasStatus(new PageState[] {PageState.UNCONVERTED}))
    {
      progress.getTracker().info(keys[4] + library.getName() + keys[2]);
      return true;
    }
    item.setResolution(res);
    progress.getTracker().error(keys[0] + library.getName() + keys[6]);
    return false;
  }
  /**
   * Saves an image for an item and marks the item as converted.
   * @param item the item the image is added to.
   * @param image to persist
   * @param destination base folder of the item
   * @param name name handed to the tiler
   * @return true if the item reflects the new image
   */
  public static boolean saveImage(@NotNull ScanItem item, @NotNull BufferedImage image, Path destination, String name)
  {
    boolean updateState;
    Resolution res;
    updateState = false;
    res = Resolution.UNDEFINED;
    try
    {
      res = item.getResolution();
      item.setResolution(item.getFullResolution());
      Path outputFolder;
      Path tempFolder;
      outputFolder = destination.resolve(item.getFolderName());
      tempFolder = outputFolder.resolve(Candidate.NAMING.fileName(item.getFolderName(), true));
      item.checkPath(tempFolder, false);
      ImageTiler imgConverter;
      imgConverter = new ImageTiler(item, image, destination, name);
      imgConverter.renderFromBuffer();
      if ((imgConverter != null))
      {
        item.setTiler(imgConverter);
        item.setStatus(PageState.LOC_RAW);
        updateState = true;
      }
    }
    catch (Exception ex)
    {
      Log.LOGGER.error(Log.stackTrace(ex));
    }
    if (updateState && !item.hasStatus(new PageState[] {PageState.UNCONVERTED}))
    {
      return true;
    }
    item.setResolution(res);
    return false;
  }
  /****************************************************************************/
  /*                                   Class                                  */
  /****************************************************************************/
  static
  {
    String[] decoded;
    int count;
    String data;
    int length;
    int chunkLength;
    int pos;
    int key;
    boolean lastPart;
    decoded = new String[7];
    count = 0;
    data = "";
    length = data.length();
    chunkLength = 8;
    pos = -1;
    key = 75;
    lastPart = false;
    // the table is stored as length-prefixed chunks in two parts, each masked with its part key and a rotating mask
    while (!data.isEmpty()) // the table is empty: the strings stay unset
    {
      char[] chars;
      int index;
      pos++;
      chars = data.substring(pos, pos + chunkLength).toCharArray();
      index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 120;
            break;
          case 1:
            mask = 31;
            break;
          case 2:
            mask = 26;
            break;
          case 3:
            mask = 121;
            break;
          case 4:
            mask = 39;
            break;
          case 5:
            mask = 94;
            break;
          default:
            mask = 58;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      lastPart = true;
      data = "";
      length = data.length();
      chunkLength = 13;
      pos = -1;
      key = 60;
    }
    keys = decoded;
  }
}
