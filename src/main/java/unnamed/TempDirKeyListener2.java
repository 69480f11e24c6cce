package unnamed;

/** Typing in the temporary folder field of the options dialog (see {@link FolderFieldKeyListener}). */
class TempDirKeyListener2 extends FolderFieldKeyListener {
    TempDirKeyListener2(OptionsDialog2 dialog) {
        super(dialog);
    }

    @Override
    void markChanged(OptionsDialog2 dialog) {
        // Records that the temporary folder field was edited.
        dialog.tempDirChanged = true;
    }
}
