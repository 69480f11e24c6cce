package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import resource.Handle;

class OpenClFilterTest {

    @Test
    void panoramaCaptureStopsWhereItsKernelsAreMissing() {
        OpenClFilter filter = new OpenClFilter(null, new Document2<>(ConverterBase.class, Path.of("cloud")));
        List<Float> progress = new ArrayList<>();

        CaptureResult result = filter.run(null, Handle._2K, (percent, message) -> progress.add(percent));

        assertEquals(Context2.COMPILE_FAILED, result.getCode());
        assertFalse(result.hasImages());
        assertEquals(0f, progress.get(0), "the capture reported its start");
    }
}
