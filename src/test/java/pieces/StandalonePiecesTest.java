/*
 * Small unit checks on separate utility pieces: range computation over a measuring function, the
 * accessors of Span, the API-level gate in HandlerSlot, line reading in FileLister, and argument
 * checks in two count exceptions. Platform.apiLevel is a static field that one test changes, so
 * its value is saved with each instance and put back after every test.
 */
package pieces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.geometry.GeometryUtil;
import app.geometry.Span;
import com.lorradex.events.Event;
import com.lorradex.events.EventSink;
import com.lorradex.handler.HandlerSlot;
import com.lorradex.platform.Platform;
import files.FileLister;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import pdf.document.ByteCountException;
import pdf.document.PageCountException;
import solver.Bounds;
import solver.Response;
import vector.Vector;

public class StandalonePiecesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The level is captured when JUnit creates the instance, before any test body changes it.
     */
    private final int savedLevel = Platform.apiLevel;

    @After
    public void restoreLevel() {
        Platform.apiLevel = savedLevel;
    }

    @Test
    public void geometryUtilComputesTheRangeTheProjectorTakes() {
        // Content 120 wide fits in the offered width; code 3 means nothing fits.
        Span range = GeometryUtil.computeRange(o -> new Response(1,
                new Bounds(1, new Vector(Math.min(120f, o.getBounds().getPoint().getX()), 40f))));
        assertEquals(0f, range.getMin(), 0f);
        assertEquals(120f, range.getMax(), 0f);
        // With code 3 and no bounds, the range collapses to a maximum of 0.
        Span none = GeometryUtil.computeRange(o -> new Response(3, null));
        assertEquals(0f, none.getMax(), 0f);
    }

    @Test
    public void spanReadsMinAndOffsetUnderTheirOwnNames() {
        Span span = new Span(5f, 50f, 2f);
        assertEquals(5f, span.getMin(), 0f);
        assertEquals(2f, span.getOffset(), 0f);
        // The clamped minimum adds the offset to the minimum, 5 + 2 = 7, and the maximum of 50
        // plays no part.
        assertEquals(7f, span.getClampedMin(), 0f);
    }

    @Test
    public void handlerSlotForwardsOnlyFromLevel4700() {
        List<Event> handled = new ArrayList<>();
        EventSink sink = new EventSink() {
            public void start() { }
            public void stop() { }
            public void handle(Event event) {
                handled.add(event);
            }
        };
        Event event = new Event() { };
        HandlerSlot slot = new HandlerSlot();
        // The sink is registered with the slot before any event is forwarded.
        slot.dispatchEvent(sink);

        // One below the threshold, the event is dropped and the slot reports empty.
        Platform.apiLevel = 4699;
        slot.forward(event);
        assertTrue(handled.isEmpty());
        assertTrue(slot.isEmpty());

        // At 4700 the same event reaches the sink exactly once.
        Platform.apiLevel = 4700;
        slot.forward(event);
        assertEquals(List.of(event), handled);
        // Stopping leaves the slot empty again.
        slot.stop();
        assertTrue(slot.isEmpty());
    }

    @Test
    public void fileListerReadsAFilesLines() throws Exception {
        Path file = tmp.newFile("lines.txt").toPath();
        Files.write(file, "第一行\nsecond\n".getBytes(StandardCharsets.UTF_8));
        // With a null charset, the UTF-8 bytes of the Chinese line come back intact.
        assertEquals(List.of("第一行", "second"), FileLister.readLines(file, null, 1, null));
        // é is the single byte 0xE9 in ISO-8859-1, which is not valid UTF-8 on its own, so the
        // charset has to be named to read it.
        Files.write(file, "é\n".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(List.of("é"), FileLister.readLines(file, "ISO-8859-1", 0, null));
    }

    @Test
    public void countsRefuseNegativesButAcceptZero() {
        new ByteCountException(0L, null);
        new PageCountException(0, null);
        assertThrows(IllegalArgumentException.class, () -> new ByteCountException(-1L, null));
        // The two constructors refuse a negative count with different exception types.
        assertThrows(IllegalStateException.class, () -> new PageCountException(-1, null));
    }
}
