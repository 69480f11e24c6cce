package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.Matrix4;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ProjectExporter {

  @NotNull
  public File inputFile;
  @Nullable
  public File outputDir;
  @Deprecated
  public BiConsumer<Float, String> progressListener;
  public boolean includeAll;
  @Nullable
  public String title;
  public String signature;
  public String label;
  public String alias;
  public Date date;
  public String fallbackName;
  @Nullable
  public Matrix4 fileInfo;
  public boolean strict = false;
  public Archive source;
  public AppContext3 context;
  @NotNull
  public ParserSettings2 logger;
  public Options2 options;
  private String header;
  private boolean prepared;
  private byte[] content;
  private boolean copyEnabled;
  private boolean preserveStructure;
  private Map<Path, Path> pathMappings = new HashMap<>();
  public static final Path basePath;

  public void setLogger(ParserSettings2 logger) {
    this.logger = logger;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  public void addPathMapping(@NotNull Path source, Path relativePath) {
    this.pathMappings.put(source, relativePath);
  }

  public ProjectExporter() {
    this.signature = Settings2.defaultSignature();
    this.logger = (ParserSettings2) ComponentFactory.createLogger(
      null, strings[6], -1f);
    this.copyEnabled = true;
    this.preserveStructure = true;
  }

  public ProjectExporter(Archive source,
    AppContext3 context,
    File inputFile, File outputFolder,
    Options2 options,
    BiConsumer<Float, String> progressListener,
    boolean autoOpen, String workgroupName,
    String licenseSignature,
    String licenseLabel, String contactInfo,
    Date exportTimestamp, String baseName,
    boolean autoSave, Matrix4 extra) {
    this();
    this.source = source;
    this.context = context;
    this.inputFile = Objects.requireNonNull(inputFile);
    this.outputDir = outputFolder;
    this.options = options;
    this.progressListener = progressListener;
    this.includeAll = autoOpen;
    this.title = workgroupName;
    this.signature = licenseSignature;
    this.label = licenseLabel;
    this.alias = contactInfo;
    this.date = exportTimestamp;
    this.fallbackName = baseName;
    this.setPrepared(autoSave);
    this.fileInfo = extra;
  }

  public ProjectExporter(Archive source,
    byte[] content,
    AppContext3 context,
    File inputFile, File outputFolder,
    Options2 options,
    BiConsumer<Float, String> progressListener,
    boolean preflightOnly, String workgroupName,
    String licenseSignature, String contactInfo,
    Date exportTimestamp, String baseName, Matrix4 extra) {
    this();
    this.source = source;
    this.content = content;
    this.context = context;
    this.inputFile = Objects.requireNonNull(inputFile);
    this.outputDir = outputFolder;
    this.options = options;
    this.progressListener = progressListener;
    this.includeAll = preflightOnly;
    this.title = workgroupName;
    this.signature = licenseSignature;
    this.alias = contactInfo;
    this.date = exportTimestamp;
    this.fallbackName = baseName;
    this.fileInfo = extra;
  }

  public boolean export() {
    if (source instanceof Document3) {
      ((Document3) source).updateProgress(new AtomicLong(0), 1);
    }
    ensureHeader();
    var taskFuture = runAsync();
    boolean result = false;
    try {
      result = taskFuture.get();
      if (this.logger != null) {
        if (result) {
          this.logger.logMessage(strings[10]);
        } else {
          this.logger.logMessage(strings[7]);
        }
      }
    } catch (InterruptedException ex) {
      final String traceString = Arrays.toString(ex.getStackTrace());
      if (logger != null) {
        logger.logError(traceString);
      }
      Thread.currentThread().interrupt();
    } catch (ExecutionException ex) {
      if (logger != null) {
        this.logger.logError(Log.describe(ex));
      }
    }
    return result;
  }

  private void ensureHeader() {
    if (header == null) {
      header = createHeader();
      appendSourceInfo();
      return;
    }
    header = stampHeader(header, source);
  }

  public static String stampHeader(@NotNull String header, Archive source) {
    BooleanHolder isFromEditor = new BooleanHolder(false);
    if (source instanceof Document3) {
      Document3 doc = (Document3) source;
      doc.forEachNode(node -> {
        if (isFromEditor.getFlag()) {
          return;
        }
        if (node instanceof RowNode) {
          isFromEditor.setFlag(true);
        }
      });
      if (isFromEditor.getFlag()) {
        header = upsertProperty(header, strings[21], "");
      } else {
        header = upsertProperty(header, strings[21], "");
      }
    } else if (source instanceof RowNode) {
      isFromEditor.setFlag(true);
      header = upsertProperty(header, strings[21], "");
    } else {
      header = upsertProperty(header, strings[21], "");
    }
    return header;
  }

  public void appendSourceInfo() {
    var matrix = options != null ? options.getMatrix(false) : null;
    if (matrix != null) {
      String transform = Transforms.matrixToString(matrix);
      appendHeader(strings[13] + transform + strings[24]);
    }
    if (fileInfo != null) {
      String transform = Transforms.matrixToString(fileInfo);
      appendHeader(strings[33] + transform + strings[24]);
    }
  }

  @NotNull
  private String createHeader() {
    if (context == null) {
      context = AppContext3.current();
    }
    String header = buildMetadata();
    header = stampHeader(header, source);
    return header;
  }

  protected String buildMetadata() {
    String currentMachine = context.getComputerName();
    String userName = FeatureFlags.isDemoMode() ? currentMachine : context.getUserName();
    Date exportDate = this.date != null ? date : new Date();
    final String formattedDate = DateUtils.formatDateWith(exportDate, strings[29]);
    StringBuilder sb = new StringBuilder();
    sb.append(strings[14])
      .append(FeatureFlags.isDemoMode() ? getMachineInfo() : fallbackName).append(strings[8])
      .append(Settings2.getProductVersion()).append(strings[24]);
    sb.append(strings[1])
      .append(FeatureSettings.getLicenseType().describe()).append(strings[24]);
    sb.append(strings[34])
      .append(currentMachine).append(strings[24]);
    sb.append(strings[23])
      .append(FeatureFlags.isDemoMode() ? currentMachine : alias).append(strings[24]);
    sb.append(strings[0])
      .append(userName).append(strings[24]);
    sb.append(strings[17])
      .append(formattedDate).append(strings[24]);
    if (this.options != null) {
      sb.append(strings[5])
        .append(this.options.getOptionsText()).append(strings[24]);
      sb.append(strings[31])
        .append(this.options.getDetails(true)).append(strings[24]);
    }
    sb.append(strings[28])
      .append(this.source.getSourceName()).append(strings[24]);
    sb.append(strings[19])
      .append(this.source.getSourceVersion()).append(strings[24]);
    Date now = new Date();
    Date createdDate = this.source.getCreatedDate();
    createdDate = createdDate != null ? createdDate : now;
    sb.append(strings[18])
      .append(createdDate.getTime()).append(strings[24]);
    Date modifiedDate = this.source.getModifiedDate() != null ? this.source.getModifiedDate() : now;
    sb.append(strings[2])
      .append(modifiedDate.getTime()).append(strings[24]);
    sb.append(strings[30])
      .append(Feature2.Sharing2All.getValue()).append(strings[24]);
    sb.append(strings[26])
      .append(title != null ? this.title : strings[15]).append(strings[24]);
    sb.append(strings[11])
      .append(this.signature).append(strings[24]);
    String result = sb.toString();
    return result;
  }

  private String getMachineInfo() {
    return strings[12].concat(FeatureFlags.getDemoSuffix());
  }

  private CompletableFuture<Boolean> runAsync() {
    return CompletableFuture.supplyAsync(this::exportInternal);
  }

  @SneakyThrows
  private boolean exportInternal() {
    if (source == null) {
      return false;
    }
    AppInfo ai = ReportExporter.appInfo;
    SessionContext helper = SessionContext.getInstance();
    if (this.progressListener == null) {
      this.progressListener = this.logger;
    }

    String baseName = FilenameUtils.getBaseName(this.inputFile.getName());
    File targetDir = inputFile.getParentFile();
    String extension = FilenameUtils.getExtension(inputFile.getName());
    if (CollectionUtil.isEmpty(extension)) {
      ReportExporter.defaultExtension.getExtension();
    }
    if (outputDir != null && !outputDir.getAbsolutePath().equals("")) {
      targetDir = outputDir;
    }
    File outputDir = new File(targetDir, baseName);
    Checks.prepareDirectory(outputDir.toPath(), false);
    if (content == null) {
      boolean compressed = (source instanceof Node7) ? true : false;
      String filePath = (helper != null) ? helper.getLabel() : "";
      content = ProjectFile.readEntries(
        source,
        true,
        compressed,
        filePath,
        outputDir.toPath(),
        baseName,
        ai,
        signature,
        label,
        helper,
        includeAll,
        progressListener,
        strict,
        isPrepared(),
        false);
      if (content == null) {
        if (this.logger != null) {
          this.logger.logError(strings[4]);
        }
        Log.logger.error(strings[3]);
        return false;
      }
    } else {
      // content supplied up front is written out directly
      File newFile = new File(outputDir, ai.buildName(baseName, false));
      try (FileOutputStream fos = new FileOutputStream(newFile)) {
        fos.write(content);
      } catch (FileNotFoundException ex) {
        if (logger != null) {
          logger.logError(strings[22]);
        }
        Log.logger.error(Log.describe(ex));
      } catch (IOException ex) {
        if (logger != null) {
          logger.logError(strings[16]);
        }
        Log.logger.error(Log.describe(ex));
      }
    }

    try {
      if (copyEnabled) {
        if (pathMappings.size() > 0) {
          for (Map.Entry<Path, Path> e : pathMappings.entrySet()) {
            Path source = e.getKey();
            Path relativePath = e.getValue().getParent();
            copyIntoDirectory(source, outputDir.toPath(), relativePath);
          }
        } else {
          collectPathMappings(source, inputFile, outputDir, preserveStructure);
        }
      }
      ProjectFile.finishEntries(source, outputDir);
    } catch (Exception e) {
      if (this.logger != null) {
        this.logger.logError(strings[35]);
      }
      Log.logger.error(Log.describe(e));
      return false;
    }
    return moveAndReplace(inputFile, getHeader(), outputDir, this.logger);
  }

  public static Path copyIntoDirectory(
    @NotNull Path source,
    @NotNull Path outputDir,
    final Path relativePath) {
    Path finalTargetPath = null;
    final File sourceFile = source.toFile();
    if (sourceFile.exists()) {
      String fileName = sourceFile.getName();
      Path targetPath =
        relativePath != null ? relativePath.resolve(fileName) : Paths.get(fileName);
      finalTargetPath = targetPath;
      Path finalParentPath = relativePath != null ? outputDir.resolve(relativePath) : outputDir;
      Path finalPath = outputDir.resolve(finalTargetPath);
      try {
        Checks.createDirectories(finalParentPath);
        File targetFile = finalPath.toFile();
        FileUtils.copyFile(sourceFile, targetFile);
      } catch (Exception e) {
        Log.logger.error(strings[32]
          + source + strings[20] + finalPath);
      }
    }
    return finalTargetPath;
  }

  private static Map<Path, Path> collectPathMappings(@NotNull Archive source, @NotNull File inputFile, @NotNull File outputDir, boolean relative) {
    Map<Path, Path> pathMap = new HashMap<>();
    if (source instanceof Node7) {
      ((Node7) source).collectMappings(pathMap, inputFile, outputDir.toPath(), basePath, relative);
      return pathMap;
    }
    if (source instanceof Document3) {
      ((Document3) source).forEachNode(node ->
        node.collectMappings(pathMap, inputFile, outputDir.toPath(), basePath, relative));
    }
    return pathMap;
  }

  @SneakyThrows
  public static boolean moveAndReplace(
    @NotNull File inputFile,
    String header,
    @NotNull File outputDir,
    ParserSettings2 logger) {
    boolean result = true;
    String extension = FilenameUtils.getExtension(inputFile.getName());
    FileExtension ext = new FileExtension(extension);
    if (CollectionUtil.isEmptyExtension(ext)) {
      ext = ReportExporter.defaultExtension;
    }
    File targetDir = inputFile.getParentFile();
    Boolean zipped = ZipUtils.zipDirectory(outputDir.toPath().toAbsolutePath(),
      header, ext, logger != null);
    if (outputDir.exists()) {
      Checks.deleteRecursive(outputDir.toPath(), true);
    }
    if (zipped) {
      File processedFile = new File(outputDir.getAbsolutePath() + ext);
      if (processedFile.exists()) {
        File processedTarget = new File(targetDir, processedFile.getName());
        try {
          Files.move(processedFile.toPath(), processedTarget.toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
          result = false;
          if (logger != null) {
            logger.logError(strings[27]
              + processedTarget.toPath());
          }
          Log.logger.error(Log.describe(ex));
        }
      }
    } else {
      if (logger != null) {
        logger.logError(strings[9] + outputDir);
      }
      result = false;
    }
    return result;
  }

  public boolean isPrepared() {
    return prepared;
  }

  public void setPrepared(boolean prepared) {
    this.prepared = prepared;
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
    if (this.source != null) {
      this.header = stampHeader(this.header, source);
    }
  }

  public static String upsertProperty(String header, @NotNull String key, @NotNull String value) {
    String newline = strings[37];
    String line = key + strings[36] + value + newline;
    if (CollectionUtil.isEmpty(header)) {
      return line;
    }
    String[] lines = header.split(newline);
    if (lines == null || lines.length == 0) {
      return header + line;
    }
    String newHeader = "";
    boolean updated = true;
    for (String l : lines) {
      String[] keyAndValue = l.split(strings[25]);
      String lineKey = keyAndValue != null && keyAndValue.length == 2
        ? keyAndValue[0].trim() : null;
      if (key.equals(lineKey)) {
        newHeader += line;
        updated = false;
      } else {
        newHeader += l + newline;
      }
    }
    if (updated) {
      newHeader += line;
    }
    return newHeader;
  }

  public static String findProperty(String header, String key) {
    if (header == null || key == null) {
      return null;
    }
    String[] lines = header.split(strings[24]);
    if (CollectionUtil.isEmpty(lines)) {
      return null;
    }
    for (String l : lines) {
      String[] keyAndValue = l.split(strings[8]);
      if (!CollectionUtil.isEmpty(keyAndValue)) {
        final String lineKey = keyAndValue[0].trim();
        if (key.equals(lineKey)) {
          String value = keyAndValue[1].trim();
          for (int i = 2; i < keyAndValue.length; i++) {
            value += strings[8] + keyAndValue[i];
          }
          return value;
        }
      }
    }
    return null;
  }

  public void appendHeader(String string) {
    setHeader(getHeader() + string);
  }
  private static final String[] strings;
  static {
    // decode the packed string table: two packed sources, each a run of length-prefixed parts
    String[] decodedStrings = new String[39];
    int stringIndex = 0;
    String string = "";
    int stringLength = string.length();
    char partLength = '\u000b';
    int charIndex = -1;
    int xorKey = 39;
    boolean lastSource = false;
    while (!string.isEmpty()) { // the table is empty: the strings stay unset
      String part = string.substring(++charIndex, charIndex + partLength);
      char[] charArray = part.toCharArray();
      int index = 0;
      do {
        int mask = switch (index % 7) {
          case 0 -> 98;
          case 1 -> 15;
          case 2 -> 12;
          case 3 -> 92;
          case 4 -> 74;
          case 5 -> 58;
          default -> 108;
        };
        charArray[index] = (char) (charArray[index] ^ (xorKey ^ mask));
        index++;
      } while (index < charArray.length);
      decodedStrings[stringIndex++] = new String(charArray).intern();
      if ((charIndex += partLength) < stringLength) {
        partLength = string.charAt(charIndex);
        continue;
      }
      if (lastSource) {
        break;
      }
      string = "";
      stringLength = string.length();
      partLength = '\u0002';
      charIndex = -1;
      xorKey = 17;
      lastSource = true;
    }
    strings = decodedStrings;
    basePath = strings[38] == null ? null : Paths.get(strings[38]); // the table is empty: the path stays unset
  }
}
