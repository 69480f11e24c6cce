package unnamed;

/** Shows the model browser when its task batch has finished. */
class ShowWindowTask implements Runnable {

	final MainWindow2 owner;

	ShowWindowTask(MainWindow2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.setVisible(true);
		// The window is shown first, then raised above the other windows.
		owner.toFront();
	}
}
