/*
 * Tests that loader failures come out as WrappedException. The broken loader claims to hold every
 * key, but opening any stream throws an IOException. The supplier built from that loader must
 * rethrow the failure as a WrappedException that holds the IOException and the given call-site
 * Throwable. Wrapping an Error must store it as a RuntimeErrorException.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import javax.management.RuntimeErrorException;

import org.junit.jupiter.api.Test;

import app.resource.ImageFactory;
import app.resource.Resource;

class WrappedExceptionTest {

    /** A loader whose stream can't be opened. */
    private static final class BrokenLoader extends ResourceLoader<String, String> {
        BrokenLoader() {
            super(LoaderSettings.DEFAULT, String.class, String.class);
        }

        @Override
        public Resource createFetcher(ImageFactory img, String key, Object... args) {
            return null;
        }

        @Override
        public boolean contains(String key) {
            // Answering true for every key lets the lookup go on to openStream, where it fails.
            return true;
        }

        @Override
        protected String openStream(String key) throws IOException {
            throw new IOException("disk gone");
        }

        @Override
        protected String describe(String key) {
            return key;
        }
    }

    @Test
    void aLoaderFailureComesOutWrappedWithItsCallSiteAndErrorsAsRuntimeErrors() {
        // The Throwable is never thrown; it only records this point as the call site that is
        // carried in the cause field.
        Throwable callSite = new Throwable();
        WrappedException wrapped = assertThrows(WrappedException.class,
                () -> WrappedException.supplier(new BrokenLoader(), "a.png", callSite).get());
        assertInstanceOf(IOException.class, wrapped.exception);
        assertSame(callSite, wrapped.cause);

        // OutOfMemoryError is an Error rather than an Exception, so the exception field holds it
        // wrapped in a RuntimeErrorException.
        WrappedException fromError = (WrappedException) WrappedException.wrap("m", new OutOfMemoryError(), callSite);
        assertInstanceOf(RuntimeErrorException.class, fromError.exception);
    }
}
