package unnamed;

/** Where an imported image stands: not converted yet, raw located image, patched, published, or converted and exported (DE). */
public enum PageState {
    UNCONVERTED,
    LOC_RAW,
    PATCH,
    PUBLISHED,
    DE
}
