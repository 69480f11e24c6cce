package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The media files attached to a node, as the media browser ({@link MediaBrowserDialog}) lists them.
 * {@link MediaCollection.Files} keeps them in a list, in the order they were added.
 */
public interface MediaCollection {

	/**
	 * Adds the file.
	 * @param replace whether an item of the same file is replaced rather than kept
	 * @param select whether the new item becomes the current one
	 * @return the index of the item, or -1 when the file does not exist
	 */
	int addMedia(Path file, boolean replace, boolean select);

	/** Removes the item at the index (and makes its neighbour current when asked). */
	void removeMedia(int index, boolean selectNext);

	List<MediaItem> getItems();

	/** @return the current item, or null when the collection is empty */
	MediaItem getCurrentItem();

	/** A collection kept in a list. */
	class Files implements MediaCollection {
		private final List<MediaItem> items = new ArrayList<>();
		/**
		 * -1 means no current item.
		 */
		private int current = -1;

		@Override
		public int addMedia(Path file, boolean replace, boolean select) {
			if (file == null || !java.nio.file.Files.exists(file))
				return -1;
			int at = -1;
			// Items match by Path equality, which compares the path as given, so two spellings of
			// one file make two items.
			for (int i = 0; i < items.size(); i++)
				if (items.get(i).getLocation().equals(file))
					at = i;
			// An existing file without replace is kept as it is, and its index is still returned.
			if (at >= 0 && replace)
				items.set(at, MediaItem.of(file));
			else if (at < 0) {
				items.add(MediaItem.of(file));
				at = items.size() - 1;
			}
			// The item becomes current whether it was added, replaced or kept.
			if (select)
				current = at;
			return at;
		}

		@Override
		public void removeMedia(int index, boolean selectNext) {
			// An index out of range changes nothing.
			if (index < 0 || index >= items.size())
				return;
			items.remove(index);
			// Without selectNext, the same item stays current: with current 3, removing item 1
			// makes current 2. With selectNext, the item that moved into the freed place becomes
			// current, or the last item when the removed one was last.
			if (items.isEmpty())
				current = -1;
			else if (!selectNext && index < current)
				current--;
			else if (selectNext || current >= items.size())
				current = Math.min(index, items.size() - 1);
		}

		@Override
		public List<MediaItem> getItems() { return new ArrayList<>(items); }

		@Override
		public MediaItem getCurrentItem() { return current >= 0 && current < items.size() ? items.get(current) : null; }
	}
}
