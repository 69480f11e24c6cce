package unnamed;

/**
 * Extension whose plain and dotted forms are both empty.
 */
class NoExtension implements AppInfo {
	private final static String label= "";

	@Override
	public String getExtension() {
		return "";
	}

	@Override
	public String getDotted() {
		return "";
	}

	@Override
	public TypeFileFilter getDescriptor() {
		return null;
	}

	@Override
	public String toString() {
		return label;
	}
}
