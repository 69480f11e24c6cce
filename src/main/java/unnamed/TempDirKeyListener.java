package unnamed;

/** Typing in the root folder field of the options dialog (see {@link FolderFieldKeyListener}). */
class TempDirKeyListener extends FolderFieldKeyListener {
    /**
     * Keeps the base class's markChanged, unlike the temporary folder listener.
     */
    TempDirKeyListener(OptionsDialog2 dialog) {
        super(dialog);
    }
}
