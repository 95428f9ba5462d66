/*
 * Checks that a 10-byte prefix is skipped before any byte of the 6-byte source is consumed, and
 * that skip never crosses from the prefix into the source in one call.
 */
package com.rennorel.summit;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SkippedPrefixInputStreamTest {
    @Test
    public void skipConsumesThePrefixBeforeTheSource() throws Exception {
        SkippedPrefixInputStream in = new SkippedPrefixInputStream(10, new ByteArrayInputStream("abcdef".getBytes()));
        assertEquals(0, in.skip(-1));
        assertEquals(4, in.skip(4));
        // The 6 prefix bytes left plus the 6 source bytes give 12.
        assertEquals(12, in.available());
        // Only the 6 bytes left of the prefix are skipped, even though 100 were asked for. The
        // next skip of 2 passes "ab", so the next read yields 'c' and only "def" remains.
        assertEquals(6, in.skip(100));
        assertEquals(2, in.skip(2));
        assertEquals('c', in.read());
        byte[] rest = new byte[8];
        assertEquals(3, in.read(rest, 0, 8));
        assertEquals(0, in.available());
    }
}
