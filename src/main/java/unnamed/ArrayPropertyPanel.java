/*
 * Shows a list property as a scrollable Swing list whose rows are editor widgets. The panel acts
 * as its own cell renderer. createComponent builds one ComponentBinding per list entry into rows.
 * getListCellRendererComponent then hands those prebuilt row components back by index, so rows
 * must be rebuilt before the list paints. Each row gets a read-only or editable control according
 * to the definition's per-index edit mode.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class ArrayPropertyPanel<T> extends ComponentBinding<IndexedArrayList<T>> implements EvalContext, ListCellRenderer<T> {
	/**
	 * Element type taken from the property definition; every row control is created for this kind.
	 */
	private final PropertyType editorKind;
	/**
	 * Backs the JList; the model is given this panel, and rendering looks rows up by the same
	 * index the list passes in.
	 */
	private AbstractListModel<T> model = new ItemListModel(this);
	private final List<ComponentBinding<T>> rows;
	private static final String[] messages;
	
	// Decodes the obfuscated message table from two packed strings.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 24;
		int offset = -1;
		int key = 108;
		boolean lastPart = false;

		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 58;
				}
				chars[index] ^= (char) (key ^ mask);
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();

			offset += chunkLength;
			if(offset < packedLength) {
				// The character right after a chunk gives the length of the next chunk.
				chunkLength = packed.charAt(offset);
				continue;
			}
			if(lastPart) {
				break;
			}
			// After the first string runs out, decoding moves once to the second string with its
			// own start length and key; the next exhaustion ends the loop.
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 15;
			offset = -1;
			key = 43;
		}

		messages = decoded;
	}
	
	/**
	 * Rejects any context whose type is not GENERIC_LIST, or whose key is not a
	 * PropertyDefinition, before reading the definition's element type.
	 */
	protected ArrayPropertyPanel(Context4 c) {
		super(c);
		if(c.getType() != PropertyType.GENERIC_LIST) {
			throw new IllegalArgumentException(messages[1]);
		}
		PropertyKey y = c.getKey();
		try {
			if(!(y instanceof PropertyDefinition)) {
				throw new IllegalArgumentException(messages[3]);
			}
		} catch(IllegalArgumentException e) {
			throw unwrap(e);
		}
		this.editorKind = this.getProperty().getType();
		this.rows = new ArrayList();
	}
	
	@Override
	public String getLabel() {
		return messages[2];
	}
	
	/**
	 * Safe to cast only because the constructor already checked the key type.
	 */
	private PropertyDefinition getProperty() {
		return (PropertyDefinition)this.getKey();
	}
	
	/**
	 * Rebuilds rows from the current value and wraps the list in a titled scroll pane. For
	 * example, three items with stored index 1 give three row bindings and select row 1.
	 */
	@Override
	protected JComponent createComponent() {
		JList list = new JList(this.model);
		list.setCellRenderer(this);
		list.setMinimumSize(new Dimension(0, 0));
		// Caps the list at 150 pixels high so long lists scroll instead of stretching the panel.
		list.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
		int[] flags = EditorState.getFlags();
		IndexedArrayList items = this.fetchValue();
		PropertyDefinition def = this.getProperty();
		// Clears the old bindings so row indices line up with the freshly fetched items.
		this.rows.clear();
		int i = 0;
		boolean checkEnd = flags == null;

		while(true) {
			if(checkEnd && i >= items.size()) {
				list.setSelectedIndex(items.getIndex());
				JScrollPane pane = new JScrollPane(list);
				pane.setBorder(BorderFactory.createTitledBorder(this.getEffectiveValue().toString()));
				return pane;
			}

			Object value = items.get(i);
			EditorControl control;
			readOnly: {
				// Read-only entries get a ReadOnlyControl that always returns the captured value.
				if(def.getEditMode(this.getValueStore(), i) == EditMode.READ_ONLY) {
					control = ReadOnlyControl.create(this.editorKind, def.getEntry(i), key -> value);
					if(flags == null) {
						break readOnly;
					}
				}
				String label = String.valueOf(i);
				// Editable entries get a control whose write callback logs messages[0] plus the
				// row index and reports success with true.
				control = EvalContext.create(this.editorKind, def.getEntry(i), context -> value, (context, newValue) -> {
					Log.logger.info(messages[0] + label);
					return true;
				}, context -> EditMode.ENABLED);
			}

			ComponentBinding binding = (new ButtonItem(Message2.EMPTY, control, this)).build();
			this.rows.add(binding);
			++i;
			checkEnd = true;
		}
	}
	
	@Override
	public IndexedArrayList<T> currentValue() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected IndexedArrayList<T> fetchValue() {
		return (IndexedArrayList)super.getRawValue();
	}
	
	@Override
	protected void applyValue(IndexedArrayList<T> items) {
	}
	
	/**
	 * Returns the prebuilt row component at this index instead of creating a new one. A selected
	 * row gets a 1-pixel orange line and any other row a 1-pixel empty border, so the cell keeps
	 * the same size when selection changes.
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean focused) {
		ComponentBinding binding = this.rows.get(index);
		int[] flags = EditorState.getFlags();
		JComponent component = binding.getComponent();

		try {
			if(selected) {
				component.setBorder(BorderFactory.createLineBorder(Color.ORANGE, 1));
				if(flags == null) {
					return component;
				}
			}

			component.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			return component;
		} catch(IllegalArgumentException e) {
			throw unwrap(e);
		}
	}
	
	/**
	 * No child property keys are exposed.
	 */
	@Override
	public Stream<PropertyKey> getChildren() {
		return Stream.of(new PropertyKey[0]);
	}
	
	private static IllegalArgumentException unwrap(IllegalArgumentException v) {
		return v;
	}
}
