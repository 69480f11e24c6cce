package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

/**
 * Manages unit settings for the application.
 * 
 * <p>This class provides static methods for converting and formatting values in units,
 * holding locale preferences and notifying observers when unit settings change.</p>
 * 
 * <h2>Key Features</h2>
 * <ul>
 * <li>Application-wide locale preferences</li>
 * <li>Default and per-widget scale exponents</li>
 * <li>Observer pattern implementation for unit change notifications</li>
 * <li>Command processing for settings changes</li>
 * </ul>
 */
public class UnitSettings {

    private UnitSettings() {}

    /** The default scale exponent. */
    protected static int defaultExponent;
    
    /** Current locale */
    protected static Locale locale;
    
    /** Default locale */
    protected static Locale defaultLocale;
    
    /**
     * Sets both the current and default locale.
     * 
     * @param newLocale The locale to set
     */
    public static void setLocales(Locale newLocale) {
        setLocale(newLocale);
        setDefaultLocale(newLocale);
    }

    /**
     * Gets the current locale.
     * 
     * @return The current locale
     */
    public static Locale getLocale() {
        return locale;
    }
    
    /**
     * Sets the current locale.
     * 
     * @param e1 The locale to set
     */
    public static void setLocale(Locale e1) {
        locale = e1;
    }
    
    /**
     * Gets the default locale.
     * 
     * @return The default locale
     */
    public static Locale getDefaultLocale() {
        return defaultLocale;
    }
    
    /**
     * Sets the default locale.
     * 
     * @param f1 The default locale to set
     */
    public static void setDefaultLocale(Locale f1) {
        defaultLocale = f1;
    }
    
    /**
     * Observer map that tracks change notifiers for each widget.
     * Each widget has a dedicated ChangeNotifier instance.
     */
    static final Map<Widget, ChangeNotifier> observers;

    /**
     * Pattern for matching unit-related command strings.
     */
    static final Pattern pattern;


    /**
     * Applies a unit change command.
     * 
     * <p>The command either sets the default exponent, or sets the unit or the
     * exponent of a dimension or widget.</p>
     * 
     * @param commands list of command string parts
     * @return true if the command was successfully applied, false otherwise
     */
    public static boolean applyCommand(List<String> commands) {
        if (commands.size() != 2) {
            return false;
        }
        String[] info = commands.get(0).split(strings[1]);
        String value = commands.get(1).trim();

        if (info.length <= 1 || !info[0].equals(strings[17])) {
            return false;
        }
	
        // First check for the special command that sets the default exponent
        if (info[1].equals(strings[8])) {
            setDefaultExponent(Integer.valueOf(value));
            return true;
        }

        String command = info[info.length - 1].trim();

        // Precondition for both kinds of setting commands: 3 elements in list
        if (info.length == 3) {
            String dimension = info[1].trim();
            Dimension2 dim2 = CollectionUtil.findEnum(
                    Dimension2.class, dimension, null);

            // Next, identify the Widget, or possibility of a Dimension2, being referenced
            Widget widget = null;
            if (dim2 == null) {
                // No Dimension2 detected, so try extracting a Widget
                widget = CollectionUtil.searchEnum(
                        Widget.class, dimension, null, true);
                if (widget != null) {
                    dim2 = widget.getDimension();
                } else {
                    return false;
                }
            } else {
                // Dimension2 was detected, so take its default widget
                widget = dim2.getDefaultWidget();
            }
            if (dim2 == null) {
                return false;
            }

            if (command.equals(strings[18])) {
                return applyNamedUnit(value, widget);
            }
            if (command.equals(strings[5])) {
                return applyExponentValue(value, widget);
            }
        }

        return false;
    }

    /**
     * Applies a named unit to a widget.
     * 
     * @param value the unit name
     * @param widget the widget to apply it to
     * @return true if successful, false otherwise
     */
    private static boolean applyNamedUnit(@Nullable String value, @NotNull Widget widget) {
        if (widget == null)
            return false;

        DisplayItem[] units = widget.getDimension().getUnits();
        if (units != null) {
            for (DisplayItem unit : units) {
                if (unit.name().equals(value)) {
                    return widget.setUnit(unit, false);
                }
            }
        }

        return false;
    }

    /**
     * Applies an exponent value to a widget.
     * 
     * @param value the exponent value as a string
     * @param widget the widget to apply it to
     * @return true
     */
    private static boolean applyExponentValue(String value, Widget widget) {
        if (value.equals(strings[2])) {
            setExponent(widget, null);
            return true;
        }
        setExponent(widget, Integer.valueOf(value));
        return true;
    }

    /**
     * Finds a unit in a specific category/dimension.
     * 
     * @param name the unit name
     * @param category the dimension (null searches all)
     * @return the measurement if found, null otherwise
     */
    public static Measurement<DisplayItem> findUnitInCategory(String name, Dimension2 category) {
        if (category == null) {
            return findUnit(name);
        }
        return category.lookupUnit(name, false);
    }

    /**
     * Searches all unit dimensions for a unit with the given name.
     * 
     * @param name the unit name to find
     * @return the measurement if found, null otherwise
     */
    public static Measurement<DisplayItem> findUnit(String name) {
        // Find the unit category containing this unit name, if any
        for (Dimension2 dimension : Dimension2.values()) {
            Measurement<DisplayItem> unitSet = dimension.lookupUnit(name, false);
            if (unitSet != null)
                return unitSet;
        }
        return null;
    }

    /**
     * Adds an observer to multiple specific widgets' unit changes.
     * 
     * @param obs the observer to add
     * @param widgets the widgets to observe
     */
    public static void addObserverToUnits(Observer obs, @Nullable Widget... widgets) {
        if (widgets == null) {
            Log.logger.error(strings[15]);
            return;
        }
        for (Widget w : widgets) {
            observers.get(w).addObserver(obs);
        }
    }
    
    /**
     * Adds an observer to a collection of widget unit changes.
     * 
     * @param obs the observer to add
     * @param widgets the collection of widgets to observe
     */
    public static void addObserverToCollection(@NotNull Observer obs, @NotNull Collection<Widget> widgets) {
        for (Widget w : widgets) {
            observers.get(w).addObserver(obs);
        }
    }

    /** Registers an observer of every unit setting (OptionsDialog2 calls it so). */
    public static void addObserver(@NotNull Observer obs) {
        addObserverToEvery(obs);
    }

    /**
     * Adds an observer to all widget unit changes.
     * 
     * @param obs the observer to add
     */
    public static void addObserverToEvery(@NotNull Observer obs) {
        for (Observable observable : observers.values())
            observable.addObserver(obs);
    }
    
    /**
     * Removes an observer from a specific widget.
     * 
     * @param obs the observer to remove
     * @param w the widget to remove from
     */
    public static void removeObserver(@NotNull Observer obs, @NotNull Widget w) {
        observers.get(w).deleteObserver(obs);
    }
    
    /**
     * Removes an observer from all widgets.
     * 
     * @param obs the observer to remove
     */
    public static void removeObserverFromAll(@NotNull Observer obs) {
        for (Observable observable : observers.values())
            observable.deleteObserver(obs);
    }
    
    /**
     * Refreshes the display of a widget's unit.
     * Triggers all observers to update.
     * 
     * @param w the widget to refresh
     */
    public static void refreshUnit(Widget w) {
        observers.get(w).notifyListeners();
    }
    
    /**
     * Sets the scale exponent for a specific widget, or the default exponent
     * when no widget is given.
     * 
     * @param w The widget to modify
     * @param exponent The new exponent value (null uses the default scale)
     */
    public static void setExponent(@Nullable Widget w, Integer exponent) {
        if (w == null) {
            if (exponent == null) {
                return;
            }
            setDefaultExponent(exponent);
            return;
        }
        if (exponent == null) {
            exponent = defaultExponent;
        }
        w.applyExponent(exponent);
        refreshUnit(w);
    }

    /**
     * Gets the scale exponent for a widget, or the default if none specified.
     * Widgets without a dimension use the default plus two.
     * 
     * @param w the widget to check, or null
     * @return the effective exponent value
     */
    static Integer getExponentOrDefault(Widget w) {
        Integer exponent = null;
        if (w == null) {
            exponent = defaultExponent;
        } else if (w.getDimension() == Dimension2.NONE) {
            exponent = defaultExponent + 2;
        } else {
            exponent = w.getExponent();
        }
        return exponent;
    }
    
    /**
     * Sets the default scale exponent for units and notifies all observers.
     * 
     * @param exponent The default exponent value
     */
    public static void setDefaultExponent(int exponent) {
        defaultExponent = exponent;
        for (ChangeNotifier notifier : observers.values()) {
            notifier.notifyListeners();
        }
    }
    
    /**
     * Creates and initializes the observer map for all widgets.
     * 
     * @return A map with widgets as keys and their change notifiers as values
     */
    static Map<Widget, ChangeNotifier> createObserverMap() {
        Map<Widget, ChangeNotifier> observers =
                new EnumMap<>(Widget.class);
        for (Dimension2 dimension : Dimension2.values()) {
            ChangeNotifier notifier;
            for (Widget w : dimension.getWidgets()) {
                notifier = new ChangeNotifier(w);
                observers.put(w, notifier);
            }
        }
        return observers;
    }

    /**
     * Converts a value to the unit of the property key's widget.
     * 
     * @param unit the source unit
     * @param value the value in the source unit
     * @param key the property key with the target unit
     * @return the measurement in the target unit
     */
    public static Measurement<DisplayItem> convertUnitFromView(@NotNull DisplayItem unit, double value, @NotNull PropertyKey key) {
        PropertyType dimension = key.getType();
        Widget widget = dimension.getWidget();

        return convertUnitTo(unit, value, widget);
    }

    /**
     * Converts a measurement from one display unit to the widget's unit.
     * 
     * @param srcUnit the source unit
     * @param value the value in the source unit
     * @param w the widget with the target unit
     * @return the measurement in the target unit
     */
    public static Measurement<DisplayItem> convertUnitTo(@NotNull DisplayItem srcUnit, double value, @NotNull Widget w) {
        return new Measurement<DisplayItem>(srcUnit, value).convertTo(w.getUnit());
    }

    /**
     * Scales a value to the current unit of the property key's widget.
     * 
     * @param value the value to scale
     * @param key the property key
     * @return the scaled measurement
     */
    public static Measurement<DisplayItem> scaleByViewUnit(double value, @NotNull PropertyKey key) {
        PropertyType dimension = key.getType();
        Widget w = dimension.getWidget();

        return scaleByUnit(value, w);
    }
    
    /**
     * Converts a value from the base unit of the widget's unit to the widget's unit.
     * 
     * @param value the value to scale
     * @param w the widget to use for scaling
     * @return the scaled measurement
     */
    public static Measurement<DisplayItem> scaleByUnit(double value, Widget w) {
        return convertUnitTo(w.getUnit().getBaseUnit(), value, w);
    }

    /**
     * Converts a value to a length measurement in pivot units.
     * 
     * @param value the value to convert
     * @return the measurement in pivot length
     */
    public static Measurement<DisplayItem> toPivotLength(double value) {
        return convertFromView(LengthUnit.PIVOT, value);
    }

    /**
     * Converts a value to an angle measurement in pivot units.
     * 
     * @param value the value to convert
     * @return the measurement in pivot angle
     */
    public static Measurement<DisplayItem> toPivotAngle(double value) {
        return convertFromView(Angle.PIVOT, value);
    }
    
    /**
     * Converts a unit measurement using the property key of the input unit.
     * 
     * @param unitIn the input unit
     * @param value the value in the input unit
     * @return the converted measurement
     */
    public static Measurement<DisplayItem> convertUnitWithDefault(DisplayItem unitIn, double value) {
        return convertUnitFromView(unitIn, value, unitIn.getPropertyKey());
    }

    /**
     * Converts a value based on a property key.
     * 
     * @param key the property key specifying dimension and unit
     * @param value the value to convert
     * @return the measurement in the widget's unit
     */
    public static Measurement<DisplayItem> convertFromView(@NotNull PropertyKey key, double value) {
        PropertyType dimension = key.getType();
        return convertUnitTo(dimension.getCategory().getDefaultUnit().getBaseUnit(), value, dimension.getWidget());
    }
    
    /**
     * Formats a value according to a property key's widget settings.
     * 
     * @param value the raw value to format
     * @param key the property key to use for formatting
     * @param consistent whether to use consistent precision
     * @return the formatted string representation
     */
    public static String formatValue(double value, @NotNull PropertyKey key, boolean consistent) {
        Widget w = key.getType().getWidget();
        return w.format(scaleByUnit(value, w), consistent);
    }

    /**
     * Formats an exponent value as a string.
     * 
     * @param value the exponent value
     * @param elideDefault whether to elide the default value
     * @return the formatted exponent string
     */
    public static String formatExponent(Integer value, boolean elideDefault) {
        if (value == null || (elideDefault && value == defaultExponent)) {
            return strings[13];
        }
        return String.format(strings[16], value);
    }

    static private final String prefixText;

    private static final String suffixText;

    private static final String separatorText;


    /**
     * Writes all unit preferences to a dump.
     * 
     * @param dumper the dumper coordinating output
     * @param out the output stream to write to
     */
    public static void writeSettings(Dumper dumper, PrintWriter out) {
        out.println(strings[14]);
        dumper.writeEntry(out, strings[6], Integer.toString(defaultExponent));
        
        for (Dimension2 enumD : Dimension2.values()) {
            for (Widget w : enumD.getWidgets()) {
                String exponent = formatExponent(w.getExponent(), true);
                String dimensionName = w.getUnit().name();
                
                String exponentKey = strings[9] + w.name() + strings[0];
                String dimensionKey = strings[10] + w.name() + strings[4];
                
                dumper.writeEntry(out, exponentKey, exponent);
                dumper.writeEntry(out, dimensionKey, dimensionName);
            }
        }
        out.println(strings[3]);
    }

	private static final String[] strings;

	static {
		// Decodes the packed string table: every chunk is preceded by its length character
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\t';
		int pos = -1;
		outer:
		while (packedLength > 0) { // the table is empty: the strings stay unset
			int key = 58;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int block = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 11;
							break;
						case 1:
							mask = 62;
							break;
						case 2:
							mask = 90;
							break;
						case 3:
							mask = 21;
							break;
						case 4:
							mask = 61;
							break;
						case 5:
							mask = 112;
							break;
						default:
							mask = 67;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) < packedLength) {
					chunkLength = packed.charAt(pos);
					if (block != 0) {
						continue outer;
					}
				} else if (block == 0) {
					break outer;
				} else {
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0006';
					pos = -1;
				}
				key = 18;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				block = 0;
			}
		}
		strings = decoded;

		prefixText = strings[12];
		separatorText = strings[13];
		suffixText = strings[11];

        defaultExponent = 2;

        locale = Locale.getDefault();
        defaultLocale = Locale.getDefault();

        observers = createObserverMap();
        pattern = strings[7] == null ? null : Pattern.compile(strings[7]);
	}
}
