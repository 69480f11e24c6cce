package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class LabelPickerPanel extends JPanel implements ItemEventListener
{	
	// Axis highlight colors
	//
	private static final Color colorRed = Color.RED;
	private static final Color colorGreen = Color.GREEN;
	private static final Color colorBlue = Color.BLUE;
	private static final Color colorGray = Color.GRAY;
	
	private static final Border normalBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, colorGray);
	private static final Border emptyBorder = new EmptyBorder(0, 0, 0, 0);	
	private static final Font plainFont;
	private static final Font boldFont;
	
	
	private App context = null;

	private PanelState state = AppContext.getPanelState();
	
	private JToggleButton primaryToggle; // primary: X axis (color: red)
	private JToggleButton secondaryToggle; // secondary: Z axis (color: green)
	private JToggleButton tertiaryToggle; // tertiary: Y axis (color: blue)
	
	JComboBox<Item2> itemCombo;
	private JButton iconButton;
	private JPanel buttonPanel;
	private JTextField firstField;
	private JTextField secondField;
	private JTextField thirdField;
	private JTextField fourthField;
	private JPanel togglePanel;
	private ItemListDialog waitDialog;
	
	private static final long serialVersionUID = 1L;
	
	public PanelState getState() {
		return state;
	}

	public void setState(PanelState state) {
		this.state = state;
	}
	
	public JToggleButton getPrimaryToggle()
	{
		return primaryToggle;
	}
	
	public JToggleButton getSecondaryToggle()
	{
		return secondaryToggle;
	}
	
	public JToggleButton getTertiaryToggle()
	{
		return tertiaryToggle;
	}	
	
	public void setContext(App context)
	{
		this.context = context;
	}
	
	public JTextField getFirstField()
	{
		return firstField;
	}

	public JTextField getSecondField()
	{
		return secondField;
	}

	public JTextField getThirdField()
	{
		return thirdField;
	}

	public JTextField getFourthField()
	{
		return fourthField;
	}
	
	public void togglePrimary()
	{
		if (primaryToggle.isEnabled())
			primaryToggle.setSelected(!primaryToggle.isSelected());
	}
	
	public void toggleSecondary()
	{
		if (secondaryToggle.isEnabled())
			secondaryToggle.setSelected(!secondaryToggle.isSelected());
	}
	
	public void toggleTertiary()
	{
		if (tertiaryToggle.isEnabled())
			tertiaryToggle.setSelected(!tertiaryToggle.isSelected());
	}
	
	public void setPrimaryText(String txt)
	{
		primaryToggle.setText(txt);
	}

	public void setSecondaryText(String txt)
	{
		secondaryToggle.setText(txt);
	}
	
	public void setTertiaryText(String txt)
	{
		tertiaryToggle.setText(txt);
	}
	
	public LabelPickerPanel(App context)
	{
		try
		{
			this.context = context;
			setLayout(new MigLayout(strings[0], strings[11], strings[32]));
			setPreferredSize(new Dimension(465, 48));
			
			togglePanel = new JPanel();
			togglePanel.setLayout(new MigLayout(strings[4], strings[22], strings[30] ));
			
			String constraintKey = strings[29];
			
			List<String> primaryButtonKeys = ButtonFactory.listOf(strings[31], strings[19]);
			primaryToggle = ButtonFactory.createToggle(Message2.EMPTY, primaryButtonKeys, constraintKey, new Message2(strings[10], ""), 20, true);
			primaryToggle.addActionListener(evt -> onToggleChanged(primaryToggle));
			togglePanel.add(primaryToggle, strings[27]);

			List<String> secondaryButtonKeys = ButtonFactory.listOf(strings[15], strings[3]);
			secondaryToggle = ButtonFactory.createToggle(Message2.EMPTY, secondaryButtonKeys, constraintKey, new Message2(strings[14], ""), 20, true);
			secondaryToggle.addActionListener(evt -> onToggleChanged(secondaryToggle));
			togglePanel.add(secondaryToggle, strings[34]);
					
			List<String> tertiaryButtonKeys = ButtonFactory.listOf(strings[12], strings[24]);
			tertiaryToggle = ButtonFactory.createToggle(Message2.EMPTY, tertiaryButtonKeys, constraintKey, new Message2(strings[14], ""), 20, true);			
			tertiaryToggle.addActionListener(evt -> onToggleChanged(tertiaryToggle));
			togglePanel.add(tertiaryToggle, strings[9]);
			
			buttonPanel = new JPanel();
			add(buttonPanel, strings[20]);
			buttonPanel.setLayout(new MigLayout("", strings[25], strings[8]));
			
			String LapperIcon = strings[13];

			iconButton = new JButton();
			iconButton.addActionListener(evt -> {
				BaseWindow parentWindow = this.context.getView().getMainWindow();
				waitDialog = new ItemListDialog(parentWindow, Message2.format(strings[5]), true);
				waitDialog.show();
				waitDialog = null;
			});
			iconButton.setIcon(IconLoader.load(LapperIcon, strings[26], 20));
			iconButton.setSelectedIcon(IconLoader.load(LapperIcon, strings[23], 20));
			iconButton.setRolloverIcon(IconLoader.load(LapperIcon, strings[16], 20));
			buttonPanel.add(iconButton, strings[18]);

			itemCombo = new JComboBox<>();
			itemCombo.setEditable(false);			
			buttonPanel.add(itemCombo, strings[35]);
			itemCombo.setRenderer(new LabelRenderer2());
				
			String fieldSize = strings[28];
			
			try
			{
				firstField = new JTextField(fieldSize);			
				styleField(firstField);
				togglePanel.add(firstField, strings[7]);

				secondField = new JTextField(fieldSize);
				styleField(secondField);
				togglePanel.add(secondField, strings[2]);
			
				thirdField = new JTextField(fieldSize);
				styleField(thirdField);
				togglePanel.add(thirdField, strings[6]);

				fourthField = new JTextField();			
				styleField(fourthField);	
				if (FeatureFlags.isAdvancedMode())
					togglePanel.add(fourthField, strings[33]);			
			}
			catch (Exception e)
			{
				throw wrap(e);
			}
			
			firstField.setEditable(false);
			secondField.setEditable(false);
			thirdField.setEditable(false);
			fourthField.setEditable(false);
			add(togglePanel, strings[17]);
			App2.getInstance().register(this);
		}
		catch (Exception e)
		{
			Log.logger.error(e);
		}
	}
	
	private void styleField(JTextField field)
	{
		field.setFont(plainFont);
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		field.setMargin(new Insets(20, 0, 0, 30));
		field.setBorder(new CompoundBorder(emptyBorder, normalBorder));
	}

	public void refreshToggles()
	{
		if (context == null)
		{
			return;
		}
		
		ConstraintHandles constraintHandler = ConstraintHandles.getInstance();
		if (constraintHandler.isSelected())
		{
			primaryToggle.setSelected(false);
			secondaryToggle.setSelected(false);
			tertiaryToggle.setSelected(false);
			primaryToggle.setEnabled(false);
			secondaryToggle.setEnabled(false);
			tertiaryToggle.setEnabled(false);
			return;
		}
		else
		{
			primaryToggle.setSelected(constraintHandler.isConstrainX());
			secondaryToggle.setSelected(constraintHandler.isConstrainZ());
			tertiaryToggle.setSelected(constraintHandler.isConstrainY());
			highlightField(firstField, primaryToggle.isSelected(), colorRed);
			highlightField(secondField, secondaryToggle.isSelected(), colorGreen);
			highlightField(thirdField, tertiaryToggle.isSelected(), colorBlue);		
			primaryToggle.setEnabled(!secondaryToggle.isSelected() || !tertiaryToggle.isSelected());
			secondaryToggle.setEnabled(!primaryToggle.isSelected() || !tertiaryToggle.isSelected());
			tertiaryToggle.setEnabled(!primaryToggle.isSelected() || !secondaryToggle.isSelected());
		}
	}

	private void onToggleChanged(JToggleButton toggle)
	{
		if (context == null)
		{
			return;
		}
		
		ConstraintHandles constraintHandler = ConstraintHandles.getInstance();
		if (constraintHandler.isSelected())
		{
			primaryToggle.setSelected(false);
			secondaryToggle.setSelected(false);
			tertiaryToggle.setSelected(false);
			primaryToggle.setEnabled(false);
			secondaryToggle.setEnabled(false);
			tertiaryToggle.setEnabled(false);
			constraintHandler.setConstrainX(false);
			constraintHandler.setConstrainY(false);
			constraintHandler.setConstrainZ(false);
			return;
		}
		else
		{
			while (true)
			{
				if (toggle == primaryToggle)
				{			
					tertiaryToggle.setEnabled(!primaryToggle.isSelected()
							|| !secondaryToggle.isSelected());
					secondaryToggle.setEnabled(!primaryToggle.isSelected()
							|| !tertiaryToggle.isSelected());

					constraintHandler.setConstrainX(primaryToggle.isSelected());
					highlightField(firstField, primaryToggle.isSelected(), colorRed);
					if (isNotSuppressed()) break;
				}

				if (toggle == secondaryToggle)
				{		
					tertiaryToggle.setEnabled(!secondaryToggle.isSelected()
							|| !primaryToggle.isSelected());
					primaryToggle.setEnabled(!secondaryToggle.isSelected()
							|| !tertiaryToggle.isSelected());

					constraintHandler.setConstrainZ(secondaryToggle.isSelected());
					highlightField(secondField, secondaryToggle.isSelected(), colorGreen);
					if (isNotSuppressed()) break;
				}

				if (toggle == tertiaryToggle)
				{
					primaryToggle.setEnabled(!tertiaryToggle.isSelected()
							|| !secondaryToggle.isSelected());
					secondaryToggle.setEnabled(!tertiaryToggle.isSelected()
							|| !primaryToggle.isSelected());

					constraintHandler.setConstrainY(tertiaryToggle.isSelected());
					highlightField(thirdField, tertiaryToggle.isSelected(), colorBlue);
				}

				break;
			}

			return;
		}
	}
	
	private void highlightField(JTextField field, boolean selected, Color color)
	{
		while (true)
		{
			if (selected)
			{
				field.setFont(boldFont);
				field.setBorder(new CompoundBorder(emptyBorder, BorderFactory.createMatteBorder(2, 2, 2, 2, color)));
				if (isSuppressed())
				{
					break;
				}
			}

			field.setFont(plainFont);
			field.setBorder(new CompoundBorder(emptyBorder, normalBorder));
			break;
		}
	}

	public void populateCombo(App2 context)
	{
		itemCombo.addActionListener(new ComboSelectionListener(this));
		Item2[] itemArray = loadItems();
		DefaultComboBoxModel<Item2> itemModel = new DefaultComboBoxModel<>(itemArray);
		itemCombo.setModel(itemModel);
		
		int ir = 0;

		for (int counter = 0; counter < itemCombo.getItemCount(); ++counter)
		{
			Item2 item = itemCombo.getItemAt(counter);
			Item2 matchingItem = item.getContainer() != null ? item.getContainer().getLatestItem() : null;
			
			if (matchingItem != null)
			{
				if (item.equals(matchingItem))
				{
					ir = counter;
				}
			}
		}
		itemCombo.setSelectedIndex(ir);
	}
	
	// Reloads the combo box items and re-selects the current item
	public void refreshItems()
	{
		Item2[] items = loadItems();

		DefaultComboBoxModel<Item2> model = new DefaultComboBoxModel<>(items);
		itemCombo.setModel(model);
		if (waitDialog != null)
		{
			waitDialog.reload();
		}

		selectMatchingItem();
	}

	private Item2[] loadItems()
	{
		Item2[] items = Session.getAllComboItems(true);
		if (CollectionUtil.isEmpty(items))
			return items;

		return Arrays
				.stream(items)
				.filter(item -> !(item instanceof TrashableLabel label) || !label.isTrashed())
				.toArray(Item2[]::new);
	}

	public void selectMatchingItem()
	{
		boolean oldIsSuppressed = isSuppressed();
		Item2 targetItem = Session.getInstance().getGlobalRoot();

		boolean isSelected = oldIsSuppressed;
		int oldIndex = itemCombo.getSelectedIndex();

		for (int i = 0; i < itemCombo.getItemCount(); ++i)
		{
			if (targetItem.matches(itemCombo.getItemAt(i)))
			{
				if (oldIndex == i)
				{
					return;
				}
				else
				{
					itemCombo.setSelectedIndex(i);
					if (isSelected)
					{
						return;
					}
				}
			}
		}
	}

	// Updates the combo-box when items are moved to or from the trash.
	@Override
	public void onItemEvent(ContextHolder message)
	{
		boolean oldIsSuppressed = isSuppressed();
		Node7 boxedItem = message.getTarget();
		if (boxedItem instanceof TrashableLabel)
		{
			TrashableLabel otherItem = (TrashableLabel) boxedItem;
			if (message.getHandler() == ChangeKind.ITEM_MOVED_TO_OR_FROM_TRASH)
			{
				// Operate on the ComboBox model for fine-grained element manipulation
				@SuppressWarnings("unchecked")
				DefaultComboBoxModel<Item2> comboModel = (DefaultComboBoxModel<Item2>) itemCombo.getModel();
				if (comboModel == null)
					return;

				// When moving an item to trash, remove it from combo-box and select the latest item
				if (otherItem.isTrashed())
				{
					comboModel.removeElement(otherItem);
					Options2 options = Session.getLastCampaign();
					if (options == null)
						return;

					Item2 latestItem = options.getLatestItem();
					if (latestItem == null)
					{
						latestItem = options.getDefaultItem();
					}

					if (latestItem != null)
					{
						for (int n = 0; n < itemCombo.getItemCount(); ++n)
						{
							if (latestItem.matches(itemCombo.getItemAt(n)))
							{
								itemCombo.setSelectedIndex(n);
								if (oldIsSuppressed)
								{
									return;
								}
							}
						}
					}
				}
				else
				{
					// When moving an item out of trash, add it to the end of the list if missing
					if (comboModel.getIndexOf(otherItem) < 0)
					{
						comboModel.addElement(otherItem);
					}
				}
			}
		}
	}
	
	// Global flag consulted by the toggle and highlight logic
	public static void setSuppressed(boolean state)
	{
		suppressed = state;
	}
	
	public static boolean isSuppressed()
	{
		return suppressed;
	}
	
	public static boolean isNotSuppressed()
	{
		return isSuppressed() == false;
	}
	
	private static boolean suppressed = false;
	private static Exception wrap(Exception e)
	{
		return e;
	}
	
	private static final String[] strings;
	static
	{
		String[] table = new String[36];
		int index = 0;
		setSuppressed(true);
		String text = "";
		int length = "".length();
		char chunk = '\u0005';
		int pos = -1;
		// Decodes two runs of length-prefixed strings, the first with key 61, the second with key 91
		decoding:
		while (!text.isEmpty()) // the table is empty: the strings stay unset
		{
			int key = 61;
			pos++;
			String part = text.substring(pos, pos + chunk);
			int stage = -1;
			while (true)
			{
				char[] charArray = part.toCharArray();
				int n = 0;
				do
				{
					int mask;
					switch (n % 7)
					{
						case 0:
						{
							mask = 98;
							break;
						}
						case 1:
						{
							mask = 36;
							break;
						}
						case 2:
						{
							mask = 26;
							break;
						}
						case 3:
						{
							mask = 30;
							break;
						}
						case 4:
						{
							mask = 62;
							break;
						}
						case 5:
						{
							mask = 82;
							break;
						}
						default:
						{
							mask = 52;
						}
					}
					charArray[n] = (char) (charArray[n] ^ (key ^ mask));
					n++;
				}
				while (n < charArray.length);
				String decoded = new String(charArray).intern();
				switch (stage)
				{
					case 0:
					{
						table[index++] = decoded;
						if ((pos += chunk) < length)
						{
							chunk = text.charAt(pos);
							break;
						}
						break decoding;
					}
					default:
					{
						table[index++] = decoded;
						if ((pos += chunk) < length)
						{
							chunk = text.charAt(pos);
							continue decoding;
						}
						text = "";
						length = "".length();
						chunk = '#';
						pos = -1;
						break;
					}
				}
				key = 91;
				pos++;
				part = text.substring(pos, pos + chunk);
				stage = 0;
			}
		}
		strings = table;
		plainFont = new Font(strings[21], Font.PLAIN, 11);
		boldFont = new Font(strings[1], Font.BOLD, 11);
	}
}
