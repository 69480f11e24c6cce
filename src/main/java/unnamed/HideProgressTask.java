package unnamed;

/** Hides the model browser's progress bar while no task runs. */
class HideProgressTask implements Runnable {

	final MainWindow2 owner;

	HideProgressTask(MainWindow2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// With no progress bar yet, there is nothing to hide.
		if (owner.progress != null)
			owner.progress.setVisible(false);
	}
}
