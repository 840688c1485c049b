/*
 * Robolectric tests for two behaviours. First, a SegmentedByteString over a two-segment Buffer
 * must match the flat ByteString of the same bytes in size, byte access, copies, substrings,
 * equality, hashing, range comparison and writing out. Second, StatsReporter.write must leave
 * exactly one ShadowStatsLog entry, with the same bytes as a StatsEvent built directly.
 */
package app.account.core.net.internal.io;

import android.util.StatsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatsLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.lanvadex.msdk.thirdsdk.org.conscrypt.k1.StatsReporter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A SegmentedByteString is the same byte string as the flat one; StatsReporter.write writes a StatsEvent
 * to StatsLog (Robolectric's ShadowStatsLog keeps what is written).
 */
@RunWith(RobolectricTestRunner.class)
public class BytesTest {

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void segmentedStringOverTwoSegmentsIsTheFlatOne() {
        // "hello" at pos 2 of its array, then " world!" of which only " world" is taken.
        Buffer buffer = new Buffer();
        buffer.head = new Segment(bytes("..hello"), 2, 7, false, true);
        // A lone segment links to itself both ways, so it forms the circular list that push then
        // extends.
        buffer.head.next = buffer.head;
        buffer.head.prev = buffer.head;
        buffer.head.push(new Segment(bytes(" world!.."), 0, 7, false, true));
        // size counts all 12 bytes (5 + 7), while the segmented string takes only the first 11,
        // leaving the trailing ! outside it.
        buffer.size = 12;
        ByteString flat = new ByteString(bytes("hello world"));
        ByteString seg = new SegmentedByteString(buffer, 11);

        assertEquals(11, seg.size());
        for (int i = 0; i < 11; i++) {
            assertEquals(flat.getByte(i), seg.getByte(i));
        }
        assertArrayEquals(flat.toByteArray(), seg.toByteArray());
        // Indexes 3 to 7 give "lo wo", which crosses the segment boundary at index 5.
        assertEquals(new ByteString(bytes("lo wo")), seg.substring(3, 8));
        assertTrue(seg.equals(flat) && flat.equals(seg));
        assertEquals(flat.hashCode(), seg.hashCode());
        ByteString other = new ByteString(bytes("hello World"));
        assertFalse(seg.equals(other) || other.equals(seg));
        // The other string differs only in case at index 6, so both equality and hash must notice
        // that single byte.
        assertNotEquals(other.hashCode(), seg.hashCode());

        assertTrue(seg.rangeEquals(3, flat, 3, 5) && flat.rangeEquals(3, seg, 3, 5));
        // seg bytes 4 to 6 ("o w") are compared with bytes 1 to 3 of "xo w".
        assertTrue(seg.rangeEquals(4, bytes("xo w"), 1, 3));
        assertFalse(seg.rangeEquals(3, other, 3, 5));
        // Offset 8 plus 4 bytes runs past the 11-byte string, so the comparison gives false
        // instead of throwing.
        assertFalse(seg.rangeEquals(8, flat, 8, 4));

        Buffer out = new Buffer();
        seg.write(out);
        assertEquals(11, out.size);
        assertEquals(flat, new SegmentedByteString(out, 11));

        try {
            // 13 bytes are more than the 12 the buffer holds, so building the string runs off the
            // segments' arrays.
            new SegmentedByteString(buffer, 13);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void statsEventGoesToStatsLog() {
        // The negative last value checks that a signed int is written unchanged.
        StatsReporter.write(42, true, 3, 7, -1);
        List<ShadowStatsLog.StatsLogItem> logs = ShadowStatsLog.getStatsLogs();
        assertEquals(1, logs.size());
        assertEquals(42, logs.get(0).atomId());
        // Only the first numBytes of the stored array make up the event; the rest is cut off
        // before comparing, and the same is done for the expected event.
        byte[] written = Arrays.copyOf(logs.get(0).bytes(), logs.get(0).numBytes());
        StatsEvent expected = StatsEvent.newBuilder().setAtomId(42).writeBoolean(true)
                .writeInt(3).writeInt(7).writeInt(-1).build();
        assertArrayEquals(Arrays.copyOf(expected.getBytes(), expected.getNumBytes()), written);
    }
}
