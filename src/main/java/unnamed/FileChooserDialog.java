package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** A base class for dialogs that let the user choose files. */
public abstract class FileChooserDialog extends JDialog {
  protected @NotNull AppContext3 owner;
  protected @NotNull List<File> selectedFiles = new ArrayList<>();
  
  private static final long serialVersionUID = -5460344758856904363L;
  
  /** If one or more files have been chosen, they are returned here. */
  public @NotNull List<File> getSelectedFiles() {
    return this.selectedFiles;
  }
  
  /** Constructs a new application-modal FileChooserDialog. */
  protected FileChooserDialog(Window owner_, AppContext3 anAppContext) {
    super(owner_, Dialog.ModalityType.APPLICATION_MODAL);
    owner = Objects.requireNonNull(anAppContext);
  }
  
  /** Gets the extension filters specified in the program. */
  public abstract @Nullable List<ExtensionFilter> getExtensionFilters();
  
  /** Gets the mode passed to the file dialog. */
  public abstract @NotNull ChooserMode getChooserMode();
  
  /** Determines the initial location displayed in the dialog. */
  public abstract @Nullable File getInitialFile();
  
  /** Checks whether a file path is acceptable. */
  protected abstract boolean isAcceptedFile(@Nullable File path);
  
  /** Gets the default filter as specified in the program. */
  public abstract @Nullable ExtensionFilter getDefaultFilter();
  
  /** Checks whether an extension filter chosen by the user is acceptable. */
  protected abstract boolean isAcceptedFilter(@Nullable ExtensionFilter filter);
  
  /** Gets the title message for the dialog; none by default. */
  protected Message2 getDialogTitle() {
    return null;
  }
  
  /** Indicates whether file filters should be applied. Default is yes. */
  protected boolean shouldApplyFilters() {
    return true;
  }
  
  /** Shows the file dialog and adds the accepted files to the selected files;
   * a warning is shown for each rejected file.
   * @return true if files were chosen. */
  public boolean chooseFiles() {
    List<ExtensionFilter> filters = getExtensionFilters();
    if (shouldApplyFilters())
      FileDialogProvider.applyFilters(filters);
    FileSelection selection = FileDialogs.showDialog(this.getChooserMode(), this.getInitialFile(),
        "", filters, this.getDefaultFilter(), this.getDialogTitle());
    if (selection == null || !selection.hasFiles())
      return false;
    else {
      for (File path : selection.getFiles()) {
        if (FileAcceptor.acceptsAny(path) && this.isAcceptedFile(Checks.normalize(path))
            && this.isAcceptedFilter(selection.getFilter())) {
          selectedFiles.add(path);
        } else {
          Message2 title = new Message2(FileChooserDialog.strings[0]);
          Message2 message = new Message2(FileChooserDialog.strings[1], path.getName());
          JOptionPane.showMessageDialog(owner.getMainWindow(), message, title.toString(),
            JOptionPane.WARNING_MESSAGE);
        }
      }
    }
    return true;
  }
  
  /** Obtains the file location where the files will be sought, falling back to the
   * option paths when the given file is unset or does not exist. */
  public static File resolveFile(@Nullable File initialPath, @NotNull AppContext options,
      @NotNull Options2 optionsSpec) {
    if (CollectionUtil.isNull(initialPath))
      initialPath = options.defaultPath(optionsSpec).toFile();
    if (!initialPath.exists())
      initialPath = options.resolvePath(optionsSpec, false).toFile();
    return initialPath;
  }
  
  static {
    String[] decoded = new String[2];
    int cipherIndex = 0;
    String cipherText = "";
    int cipherLength = "".length();
    int keyLength = 38;
    int outChIndex = -1;
    while (!cipherText.isEmpty()) { // the table is empty: the strings stay unset
      outChIndex++;
      char[] data = cipherText.substring(outChIndex, outChIndex + keyLength).toCharArray();
      for (int i = 0; i < data.length; i++) {
        int key;
        switch (i % 7) {
          case 0:
            key = 0xC;
            break;
          case 1:
            key = 0x30;
            break;
          case 2:
            key = 0x16;
            break;
          case 3:
            key = 0x66;
            break;
          case 4:
            key = 0x30;
            break;
          case 5:
            key = 0x65;
            break;
          default:
            key = 0x42;
            break;
        }
        int ofs = 0x27;
        data[i] = (char) (data[i] ^ (ofs ^ key));
      }
      decoded[cipherIndex++] = new String(data).intern();
      outChIndex += keyLength;
      if (outChIndex >= cipherLength) break;
      else keyLength = cipherText.charAt(outChIndex);
    }
    strings = decoded;
  }
  private static final String[] strings;
}
