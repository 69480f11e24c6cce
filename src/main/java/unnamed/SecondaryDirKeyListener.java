package unnamed;

/** Typing in the secondary cache folder field of the options dialog (see {@link FolderFieldKeyListener}). */
class SecondaryDirKeyListener extends FolderFieldKeyListener {
    SecondaryDirKeyListener(OptionsDialog2 dialog) {
        super(dialog);
    }

    @Override
    void markChanged(OptionsDialog2 dialog) {
        // Only sets the flag; nothing here clears it again.
        dialog.cacheDirChanged = true;
    }
}
