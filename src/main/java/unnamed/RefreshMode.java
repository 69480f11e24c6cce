package unnamed;

/** How a filtered tree is rebuilt: keep the current expansion, take it from the reference tree, or expand all rows. */
public enum RefreshMode {
    APPLY_CURRENT,
    APPLY_REFERENCE,
    EXPAND_ALL
}
