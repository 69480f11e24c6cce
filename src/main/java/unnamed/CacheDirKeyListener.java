package unnamed;

/** Typing in the cache folder field of the options dialog (see {@link FolderFieldKeyListener}). */
class CacheDirKeyListener extends FolderFieldKeyListener {
    CacheDirKeyListener(OptionsDialog2 dialog) {
        super(dialog);
    }
}
