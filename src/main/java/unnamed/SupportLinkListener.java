package unnamed;

/** Opens the support address (the about box's support link) in the browser or mail program when the link is clicked. */
class SupportLinkListener extends ProjectLinkListener {

  SupportLinkListener(AboutDialog dialog, String link) {
    // All behaviour comes from ProjectLinkListener, and only the link given differs.
    super(dialog, link);
  }
}
