package unnamed;

public class GlobalState {
    private static String value;

    static {
        if (getValue() == null) {
            setValue("");
        }
    }

    public static void setValue(String value) {
        GlobalState.value = value;
    }

    public static String getValue() {
        return value;
    }
}
