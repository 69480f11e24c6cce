/*
 * An editable combo box lists, as preview panels, each font family on the local graphics
 * environment that FontLookup can find, with recently chosen fonts at the top. rebuildItems clears
 * the model and fills it in order: the recent names, then a null-font panel, then the filtered
 * families. It records each panel in recentItems or filteredItems so that selectFont can look it
 * up by name. A selection change reaches itemStateChanged, which moves the name to the front of
 * recentFonts, trims the list to recentLimit and rebuilds. The size and limit setters also
 * rebuild, and then restore the current selection.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FontComboBox
extends JComboBox<Object>
implements ItemListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at the size of a default JLabel font; setFontSize rebuilds every preview panel after
	 * changing it.
	 */
	int fontSize;
	String fontName = defaultFont;
	/**
	 * Upper bound on the length of recentFonts; at 0 or below, itemStateChanged stops recording
	 * selections.
	 */
	private int recentLimit = 5;
	List<String> fontFamilies;
	/**
	 * Panels from the last rebuild, keyed by family name; selectFont checks recentItems first, so
	 * a name present in both maps selects its entry in the recent section.
	 */
	private HashMap<String, FontPreviewPanel> filteredItems;
	private LinkedList<String> recentFonts;
	private HashMap<String, FontPreviewPanel> recentItems;
	/**
	 * Set while selectFont changes the selection, so a nested selectFont call reached through the
	 * resulting item events does nothing.
	 */
	private boolean updating;

	public FontComboBox() {
		this.filteredItems = new HashMap<>();
		this.recentItems = new HashMap<>();
		String[] arrstring = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		Arrays.sort(arrstring);
		this.fontFamilies = Arrays.asList(arrstring);
		this.recentFonts = new LinkedList<>();
		JLabel jLabel = new JLabel();
		this.fontSize = jLabel.getFont().getSize();
		// The model is filled before the item listener is attached on the last line, so the first
		// population records no recent font.
		this.rebuildItems(null);
		this.setEditable(true);
		this.setEditor(new AutoCompleteEditor(this));
		this.setRenderer(new ItemCellRenderer(this));
		this.addItemListener(this);
	}

	private boolean isAvailable(String string) {
		if (FontLookup.find(string) == null) {
			return false;
		}
		return true;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public void setFontSize(int n) {
		this.fontSize = n;
		// The rebuild recreates every panel; passing the current name selects it again afterwards.
		this.rebuildItems(this.getSelectedFontName());
	}

	public String getFontName() {
		return this.fontName;
	}

	public void setFontName(String string) {
		// A null or empty name is stored as null.
		this.fontName = (string == null || string.length() <= 0) ? null : string;
		this.rebuildItems(this.getSelectedFontName());
	}

	public int getRecentLimit() {
		return this.recentLimit;
	}

	/**
	 * Trims from the end, which holds the oldest entries, and rebuilds only if something was
	 * removed; with four recent fonts and n = 2, the last two are dropped.
	 */
	public void setRecentLimit(int n) {
		int[] state = Checks.getState();
		this.recentLimit = n;
		boolean removed = false;
		// Without a state the first entry is dropped before the size is checked.
		boolean check = state != null;
		while (!check || this.recentFonts.size() > n) {
			check = true;
			this.recentFonts.removeLast();
			removed = true;
		}
		if (removed) {
			this.rebuildItems(this.getSelectedFontName());
		}
	}

	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		String string = this.getSelectedFontName();
		// Does nothing when nothing is selected, recording is off, or the name already heads the
		// list; the last case lets the rebuild's own reselection of that name end without another
		// rebuild.
		if (string != null && this.recentLimit > 0 && (this.recentFonts.size() <= 0 || !this.recentFonts.getFirst().equals(string))) {
			// Removing the name before addFirst keeps it unique: with [A,B,C,D,E] and limit 5,
			// choosing C gives [C,A,B,D,E], and choosing F gives [F,A,B,C,D,E], which is then cut
			// to [F,A,B,C,D].
			this.recentFonts.remove(string);
			this.recentFonts.addFirst(string);
			if (this.recentFonts.size() > this.recentLimit) {
				this.recentFonts.removeLast();
			}
			this.rebuildItems(string);
		}
	}

	private void rebuildItems(String string) {
		// Every panel is rebuilt from scratch, so panels held from an earlier build no longer
		// match the model.
		this.removeAllItems();
		int[] state = Checks.getState();
		this.filteredItems.clear();
		this.recentItems.clear();
		if (this.recentFonts.size() > 0) {
			Iterator<String> recent = this.recentFonts.iterator();
			boolean check = state != null;
			while (!check || recent.hasNext()) {
				check = true;
				String string2 = recent.next();
				FontPreviewPanel fontPreviewPanel = new FontPreviewPanel(this, string2);
				this.addItem(fontPreviewPanel);
				this.recentItems.put(string2, fontPreviewPanel);
			}
			// A panel with a null font separates the recent block from the full list; it is added
			// only when recent fonts exist.
			this.addItem(new FontPreviewPanel(this, null));
		}
		Iterator<String> families = this.fontFamilies.iterator();
		// Without a state the first entry is taken before hasNext() is checked.
		boolean check = state != null;
		while (!check || families.hasNext()) {
			check = true;
			String font = families.next();
			// Families for which FontLookup.find returns null are left out of both the model and
			// filteredItems.
			if (this.isAvailable(font)) {
				FontPreviewPanel fontPreviewPanel = new FontPreviewPanel(this, font);
				this.addItem(fontPreviewPanel);
				this.filteredItems.put(font, fontPreviewPanel);
			}
		}
		if (string != null) {
			this.selectFont(string);
		}
	}

	public String getSelectedFontName() {
		if (this.getSelectedItem() != null) {
			// The name comes from the selected panel's font, not from the map key.
			return ((FontPreviewPanel)this.getSelectedItem()).font.getFontName();
		}
		return null;
	}

	@Override
	public Dimension getPreferredSize() {
		// Width follows this box, but height is taken from an empty JComboBox, so tall preview
		// items do not make the closed box taller.
		return new Dimension(super.getPreferredSize().width, new JComboBox<>().getPreferredSize().height);
	}

	public void selectFont(String string) {
		if (!this.updating) {
			this.updating = true;
			FontPreviewPanel fontPreviewPanel = this.recentItems.get(string);
			if (fontPreviewPanel == null) {
				fontPreviewPanel = this.filteredItems.get(string);
			}
			// An already selected panel returns early, so no item events fire.
			if (fontPreviewPanel != null && fontPreviewPanel.equals(this.getSelectedItem())) {
				this.updating = false;
				return;
			}
			// Names found in neither map leave the selection as it is.
			if (fontPreviewPanel != null) {
				this.setSelectedItem(fontPreviewPanel);
			}
		}
		this.updating = false;
	}
	private static final String defaultFont;

	// Decodes the text: each character is XOR-ed with a position-dependent key.
	static {
		char[] chars = "".toCharArray();
		int n = 0;
		while (n < chars.length) { // the table is empty: the strings stay unset
			int key;
			switch (n % 7) {
				case 0: { 
					key = 50;
					break;
				}
				case 1: { 
					key = 96;
					break;
				}
				case 2: { 
					key = 38;
					break;
				}
				case 3: { 
					key = 118;
					break;
				}
				case 4: { 
					key = 95;
					break;
				}
				case 5: { 
					key = 83;
					break;
				}
				default: { 
					key = 81;
				}
			}
			chars[n] = (char)(chars[n] ^ (14 ^ key));
			n++;
		}
		defaultFont = new String(chars).intern();
	}
}
