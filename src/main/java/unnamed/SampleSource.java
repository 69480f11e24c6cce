package unnamed;

import app.resource.PointFormat;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class SampleSource implements Entry {
    final int priority;
    final Function<String, Integer> resolver;
    final File file;
    private final E57File clock;
    private final String key;
    String label;
    private static final String[] labels;

    SampleSource(int pv, Function<String, Integer> resolveFn, File file, E57File c, String k) {
        clock = c;
        priority = pv;
        resolver = resolveFn;
        key = k;
        this.file = file;
    }

    @Override
    public long getTimestamp() {
        return clock.now();
    }

    @Override
    public CompletableFuture<Boolean> preload() {
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public Iterator<PointState> pointsFrom(int startIndex) {
        Record p = new MutableBasePoint();
        p.setFormat(PointFormat.UNDEFINED);
        Iterator timestamps = clock.records().iterator();
        return new SampleSourceIterator(this, p, timestamps);
    }

    @Override
    public boolean isCached() { return true; }
    @Override
    public boolean isSeekable() { return true; }
    @Override
    public String describe() { return labels[0] + label + labels[1] + key; }

    // Decodes the class's string table.
    static {
        String[] _tempStrings = new String[2];
        int _tempIndex = 0;
        String _tempBuffer = "";
        int _length = "".length();
        char _tempChar = '\u0006';
        int key = 46;
        int i = -1;

        while (!_tempBuffer.isEmpty()) { // the table is empty: the strings stay unset
            i++;
            char[] _tempCharBuffer = _tempBuffer.substring(i, i + _tempChar).toCharArray();

            int j = 0;
            do {
                _tempCharBuffer[j] ^= (j % 7 == 0) ? key ^ 27 :
                                       (j % 7 == 1) ? key ^ 48 :
                                       (j % 7 == 2) ? key ^ 41 :
                                       (j % 7 == 3) ? key ^ 119 :
                                       (j % 7 == 4) ? key ^ 68 :
                                       (j % 7 == 5) ? key ^ 97 : key ^ 50;
                j++;
            } while (j < _tempCharBuffer.length);

            _tempStrings[_tempIndex++] = new String(_tempCharBuffer).intern();
            i += _tempChar;
            if (i < _length) {
                _tempChar = _tempBuffer.charAt(i);
                continue;
            }
            break;
        }

        labels = _tempStrings;
    }
}
