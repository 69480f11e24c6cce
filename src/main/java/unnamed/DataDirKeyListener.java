package unnamed;

/** Typing in the data folder field of the options dialog (see {@link FolderFieldKeyListener}). */
class DataDirKeyListener extends FolderFieldKeyListener {
    DataDirKeyListener(OptionsDialog2 dialog) {
        super(dialog);
    }

    @Override
    void markChanged(OptionsDialog2 dialog) {
        // Only records that this field changed; the dialog acts on the flag.
        dialog.dataDirChanged = true;
    }
}
