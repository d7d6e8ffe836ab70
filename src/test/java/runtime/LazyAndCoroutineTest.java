/*
 * Tests a lazy value, which must call its supplier only on the first read and then reuse that
 * result, and the CoroutineUtils starters, which must pass the completion either the block's
 * result or a Failure holding the exception the block threw.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coroutine.CoroutineUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LazyAndCoroutineTest {

    @Test
    public void lazyValueComputesOnce() {
        AtomicInteger runs = new AtomicInteger();
        LazyValue lazy = LazyFactory.create(() -> "v" + runs.incrementAndGet());
        assertEquals(0, runs.get());
        assertEquals("v1", lazy.getValue());
        // A second supplier call would give "v2", so a repeated "v1" shows that the first result
        // was kept.
        assertEquals("v1", lazy.getValue());
        assertEquals(1, runs.get());
    }

    @Test
    public void coroutineStartedThroughCoroutineUtilsResumesItsCompletion() {
        List<Object> results = new ArrayList<>();
        CoroutineUtils.startCoroutineNowWithDefaults((receiver, completion) -> receiver + " done",
                "job", results::add, null, 4, null);
        assertEquals(List.of("job done"), results);
    }

    @Test
    public void failingBlockResumesTheCompletionWithItsError() {
        List<Object> results = new ArrayList<>();
        IllegalStateException boom = new IllegalStateException("boom");
        CoroutineUtils.startCoroutineNow((receiver, completion) -> {
            throw boom;
        }, null, results::add, null);
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof Failure);
        // assertSame requires the very exception that was thrown, not merely an equal one.
        assertSame(boom, ((Failure) results.get(0)).exception);
    }
}
