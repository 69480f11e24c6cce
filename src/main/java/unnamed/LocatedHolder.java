package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geom.DoublePoint3;

import java.util.Objects;

public record LocatedHolder(@NotNull Candidate locator,@NotNull DoublePoint3 holder,@NotNull ImageRequest type,@NotNull Double fov,@NotNull PovPanel parent){
    public LocatedHolder(@NotNull PovPanel parent, @NotNull Candidate locator,@NotNull Double fov, @NotNull ImageRequest type) {
        this(Objects.requireNonNull(locator,strings[1]),new DoublePoint3(),type,fov,parent);
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        AppLog.logger.debug(strings[4] + this + strings[3] + ste.getMethodName());
    }


    public void setHolder(DoublePoint3 pt) {
        holder.set(pt);
    }

    public @Nullable String name(){
        if(locator==null)return null;
        return locator.getName();
    }
    @Override
    public String toString(){
        return strings[2] + parent.getTitle() + strings[0] + locator.getName();
    }


    @Override
    public int hashCode(){
        return Objects.hash(locator.getPath(), locator.getName());
    }

    @Override
    public boolean equals(Object o) {
    if(o instanceof LocatedHolder ki)return sameLocator(ki);
        return false;
}

    public boolean sameLocator(LocatedHolder ki) {
        if(ki==null)return false;
        if(locator==null){return (ki.locator==null);}
        return locator.matches(ki.locator);
    }


    private static int[] slots;

    public static void setSlots(int[] slots) {
        LocatedHolder.slots = slots;
    }

    public static int[] getSlots() {
        return slots;
    }
    private static final String[] strings;

    // decodes the string table from two encoded blobs
    static {
        String[] decoded = new String[5];
        int count = 0;
        setSlots(new int[1]);
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u0003';
        int position = -1;
        int key = 124;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < blobLength) {
                partLength = blob.charAt(position);
            } else if (lastBlob) {
                break;
            } else {
                blob = "";
                blobLength = "".length();
                partLength = '\u0006';
                position = -1;
                key = 94;
                lastBlob = true;
            }
        }
        strings=decoded;
    }
}
