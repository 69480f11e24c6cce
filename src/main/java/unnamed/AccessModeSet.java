/*
 * Groups one edit mode per access kind: read, write, execute, admin, share, delete.
 */
package unnamed;

record AccessModeSet(EditMode readMode, EditMode writeMode, EditMode execMode, EditMode adminMode, EditMode shareMode,
					 EditMode deleteMode) {
}
