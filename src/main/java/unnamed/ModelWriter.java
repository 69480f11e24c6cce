package unnamed;

import annotations.NotNull;

import cadex.Base_UTF16String;
import cadex.ModelData_Assembly;
import cadex.ModelData_Instance;
import cadex.ModelData_Part;
import cadex.ModelData_Transformation;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class ModelWriter extends MeshCollector {
  int assemblyCount = 0; //number of Document3 nodes created
  int partCount = 0; //number of parts written
  long nextId = 1L;
  private Document3 currentAssembly; //root node of the model tree

  static final int assemblyTypeId;
  static final int instanceTypeId;
  static final int partTypeId;

  private static final String[] TEXTS;

  // texts are kept in encoded blocks and decoded when the class is loaded
  static {
    String[] texts = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = '\u0014';
    int key = 82;
    int pos = -1;
    boolean lastBlock = false;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 93;
            break;
          case 1:
            mask = 33;
            break;
          case 2:
            mask = 21;
            break;
          case 3:
            mask = 22;
            break;
          case 4:
            mask = 79;
            break;
          case 5:
            mask = 99;
            break;
          default:
            mask = 38;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      texts[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // the second block uses its own key
      lastBlock = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u000e';
      pos = -1;
      key = 75;
    }
    TEXTS = texts;
    assemblyTypeId = ModelData_Assembly.GetTypeId();
    instanceTypeId = ModelData_Instance.GetTypeId();
    partTypeId = ModelData_Part.GetTypeId();
  }

  private FileOutputStream assemblyStream;
  private FileOutputStream partStream;

  private ParserSettings2 progressListener;
  private int totalCount;

  @NotNull
  public Consumer<Node7> partListener = CollectionUtil.noOp();
  public List<Document3> children = new ArrayList<>();
  public List<Node7> parts = new ArrayList<>();

  public ModelWriter(
    String fileName,
    boolean allowNameOverride,
    boolean enforceColorScheme,
    AppContext3 appContext3, CadImporter cadImporter,
    File assemblyFilePath,
    File partFilePath,
    ParserSettings2 progressListener,
    int totalCount
  ) {
    super(cadImporter, appContext3);
    this.progressListener = progressListener;
    this.totalCount = totalCount == 0 ? 1 : totalCount;

    try {
      assemblyStream = new FileOutputStream(assemblyFilePath);
      partStream = new FileOutputStream(partFilePath);
    } catch (IOException e) {
      Log.logger.error(e.getMessage());
    }

    pushTransformation();
    beginAssembly(fileName, appContext3);
  }

  @Override
  protected boolean isEnabled() {
    return false;
  }

  protected void pushTransformation(){
    ModelData_Transformation entry = new ModelData_Transformation();
    transformStack.push(entry);
  }

  public Document3 getCurrentAssembly(){
    return currentAssembly;
  }

  protected void beginAssembly(String name, AppContext3 appContext3){
    synchronized (getLock()) {
      Date date = new Date();
      currentAssembly = new Document3(appContext3);
      currentAssembly.setName(name, false);
      currentAssembly.setCreated(date);
      currentAssembly.setModified(date, false);
      currentAssembly.setId(nextId++);
      assemblyCount++;
      addEntry(new StylePair(currentAssembly));
    }
  }

  protected void writeSection(AppContext3 appContext3, String style, String list, DataOutputStream mc) {

    String defaultList = list;
    /*add extension*/
    if (getExtension() != null && !getExtension().equals("")) {
      defaultList += (!CollectionUtil.isBlank(list) ?
                                                ""
                                                  : "") + TEXTS[6] + getExtension();
    }
    if (isEnabled())
      defaultList += (!CollectionUtil.isBlank(defaultList)
                                                           ? ""
                                                             : "")
                     + TEXTS[5];
    defaultList += (!CollectionUtil.isBlank(defaultList)
                                                         ? ""
                                                           : "") + TEXTS[3];

    String finalList = defaultList;
    writeBuffered(p ->

        EntryReader.read("", "", 0, style, null, "",
                         finalList, appContext3, p, getBaseName()), mc);
  }

  protected void writeBuffered(@NotNull Consumer<DataOutputStream> callBack, DataOutputStream mc) {

    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    StreamWriter _data = new StreamWriter(byteArray);

    callBack.accept(_data);

    // convert to byte array
    byte[] result = byteArray.toByteArray();

    try {
      mc.write(result,0, result.length);
      mc.flush();
      _data.close();
      byteArray.close();
    } catch (Exception e) {
      Log.logger.error(e.getMessage());
      Log.logger.error(TEXTS[0]);
      Log.logger.error(Log.stackTraceOf(e));
    }
  }

  @Override
  protected void addEntry(StylePair entry){
    entryStack.add(entry);
    writeBuffered(
      p -> {
        Exporter2 exporter = new Exporter2()
          .setOutput(p)
          .setFormat(getBaseName())
          .setIndent(getExtension())
          .setPretty(false)
          .setFile((Path) null)
          .setOffsets((Map) null);
        ((Document3) entry.getKey()).write(exporter);
      },
      new DataOutputStream(assemblyStream)
    );
  }

  protected void logIfNotEmpty(String name, Base_UTF16String what) {
    int mode = ModelLoader.getMode();
    depth.reset();
    if (!what.IsEmpty()) {
      Log.logger.debug(name + TEXTS[2] + what.toString());

      if (mode == 0) {
        return;
      }
    }
    Log.logger.debug(name + TEXTS[4]);
  }

  @Override
  protected void addMaterial(String name, Color color) {
    StylePair entry = peekEntry();
    synchronized (getLock()) {
      Document3 node = createDocument(name, color);
      node.setId(nextId++);
      assemblyCount++;

      if (peekEntry().getKey() != null) {
        ((Document3) entry.getKey()).addChild(node);
      }
      children.add(node);
    }
  }

  @Override
  public void fillOutput(Node7 node, int entryId) {
    super.fillOutput(node, entryId);
    node.setId(nextId++);
    partCount++;
    writeBuffered(
      p -> {
        node.write(new Exporter2()
          .setOutput(p)
          .setFormat(getBaseName())
          .setIndent(getExtension())
          .setPretty(false)
          .setFile((Path) null)
          .setOffsets((Map) null));
      },
      new DataOutputStream(partStream)
    );
    peekEntry().getKey().add(node);
    node.prepare();
    node.commit();
    parts.add(node);
    progressListener.accept(90f * partCount / totalCount, "");
    partListener.accept(node);
  }

  public void closeStreams() {
    SwingUtilities.invokeLater(() -> {
      try {
        assemblyStream.close();
        partStream.close();
      } catch (IOException e) {
        String message = e.getMessage();
        Log.logger.error(TEXTS[1] + message);
      }
    });
  }
}
