package unnamed;

/** Typing in the cache folder field of the options dialog (see {@link FolderFieldKeyListener}). */
class CacheDirKeyListener extends FolderFieldKeyListener {
    CacheDirKeyListener(OptionsDialog2 dialog) {
        super(dialog);
    }

    /**
     * Only sets the dialog's cacheDirChanged flag; it is never cleared here.
     */
    @Override
    void markChanged(OptionsDialog2 dialog) {
        dialog.cacheDirChanged = true;
    }
}
