/*
 * Checks OpenClFilter on a cloud path with no data behind it. A panorama capture reports progress
 * 0 first, then ends with COMPILE_FAILED and no images. The filter's own context builds the
 * program unnamed/filter.cl by name, and its kernel fill can then be looked up.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import resource.PanoramaSize;

class OpenClFilterTest {

    @Test
    void panoramaCaptureStopsWhereItsKernelsAreMissing() {
        OpenClFilter filter = new OpenClFilter(null, new Document2<>(ConverterBase.class, Path.of("cloud")));
        List<Float> progress = new ArrayList<>();

        // Each progress percentage is collected, so the first report can be checked after the run.
        CaptureResult result = filter.run(null, PanoramaSize._2K, (percent, message) -> progress.add(percent));

        assertEquals(Context2.COMPILE_FAILED, result.getCode());
        assertFalse(result.hasImages());
        assertEquals(0f, progress.get(0), "the capture reported its start");
    }

    /** The filter's fresh context builds its program by name alone, from the kernel source of that name. */
    @Test
    void theFiltersProgramIsBuiltFromItsKernelSource() {
        OpenClFilter filter = new OpenClFilter(null, new Document2<>(ConverterBase.class, Path.of("cloud")));
        try {
            assertNotNull(filter.getContext().buildProgram("unnamed/filter.cl"));
            assertNotNull(filter.getContext().getKernel("fill"));
        } finally {
            // The context is reset in finally, whether or not the checks pass.
            filter.getContext().reset();
        }
    }
}
