/*
 * Watches for GROUPS_REMOVED events on behalf of one registry key and one Target3. For such an
 * event it takes the parent node of the event's element; if the owner registry still has the key
 * and that node is the same instance as the target's parent, the target is marked DELETED and
 * loses its parent node and parent entry. Other event kinds do nothing, and any exception raised
 * while handling is caught and logged.
 */
package unnamed;

/** Marks the target as deleted when its parent group is removed. */
class GroupsRemovedListener extends BaseListener {

	final Registry2 owner;
	private final String key;
	private final Target3 target;

	GroupsRemovedListener(Registry2 owner, String key, Target3 target) {
		this.owner = owner;
		this.key = key;
		this.target = target;
	}

	@Override
	public void handleEvent(EventWrapper2 msg) {
		try {
			if(msg.getKind() == ChangeKind.GROUPS_REMOVED) {
				ElementBuilder vParent = msg.getElement();

				Document3 parentNode = null;
				try {
					parentNode = vParent != null ? vParent.getParentNode() : null;
				} catch (Exception e) {
					throw unwrap (e);
				}

				try {
					// An event with no element, or whose element has no parent node, ends here
					// with the target unchanged.
					if(vParent == null || (parentNode == null)) { return; }
				} catch (Exception e) {
					throw unwrap (e);
				}

				// only if the removed group is the target's parent
				try {
					// Parents are compared by reference with ==, so an equal but distinct
					// Document3 does not count as a match.
					if (!(owner.entries.containsKey(key) && parentNode == target.parentNode)) {
						return;
					}
				} catch (Exception e) {
					throw unwrap (e);
				}

				// Clearing both parent links after setting DELETED detaches the target, so a later
				// event can no longer match its old parent.
				target.status = SystemInfo2.DELETED;
				target.parentNode = null;
				target.parentEntry = null;
			}

		} catch (Exception e) {
			// Exceptions rethrown from the inner blocks end here; they are logged with the tag and
			// the description, and never reach the caller.
			Log.i(LOG_TAG);
			Log.i(Log.describe(e));
		}
	}

	/**
	 * Returns the same exception, so the inner catch blocks rethrow it unchanged to the outer
	 * handler.
	 */
	private static Exception unwrap (Exception e) {
		return e;
	}

	private static final String LOG_TAG;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:mask=118;break;
				case 1:mask=72;break;
				case 2:mask=98;break;
				case 3:mask=123;break;
				case 4:mask=10;break;
				case 5:mask=41;break;
				default:mask=21;break;
			}
			chars[i] = (char) (chars[i] ^ (65 ^ mask));
		}
		LOG_TAG = new String(chars).intern();
	}
	
}
