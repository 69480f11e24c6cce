package unnamed;

/** The survey columns of a scan's row in the location table: values the survey recorded, kept as the scan's properties. */
public enum SurveyColumn implements PropertyKey {
    /**
     * The columns are constants of one enum, each usable where a PropertyKey is expected.
     */
    SURVEY_NAME, EDF_PALIER, EDF_CNPE, EDF_TRANCHE, EDF_BATIMENT, EDF_PLANCHER, EDF_LOCAL, EDF_INDEX, EDF_NIVEAU, EDF_DED,
    EDF_DATESCAN, SCANNER_MODEL, PRODUCER_NAME
}
