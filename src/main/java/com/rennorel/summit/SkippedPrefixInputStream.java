/*
 * Wraps a source stream and adds a count of prefix bytes that are skipped without being read.
 * skip() uses up that count first and then passes requests to the source, while reads and close()
 * go straight to the source.
 */
package com.rennorel.summit;

import java.io.IOException;
import java.io.InputStream;

final class SkippedPrefixInputStream extends InputStream {
    public final InputStream source;

    public long prefixRemaining;

    public SkippedPrefixInputStream(long prefixLength, InputStream source) {
        this.source = source;
        this.prefixRemaining = prefixLength;
    }

    @Override
    public final int available() throws IOException {
        long available = this.prefixRemaining + this.source.available();
        return available > Integer.MAX_VALUE ? 0 : (int)available;
    }

    @Override
    public final void close() throws IOException {
        this.source.close();
    }

    @Override
    public final int read() throws IOException {
        return this.source.read();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return this.source.read(buffer, offset, length);
    }

    @Override
    public final long skip(long count) throws IOException {
        if (count <= 0L)
            return 0L;
        if (this.prefixRemaining == 0L)
            return this.source.skip(count);
        // The skipped amount is capped by the request, the remaining prefix and Integer.MAX_VALUE.
        // For example, with 5 prefix bytes left, skip(8) returns 5 and leaves 0, so the next skip
        // reaches the source.
        long skipped = Math.min(count, Math.min(this.prefixRemaining, Integer.MAX_VALUE));
        this.prefixRemaining -= skipped;
        return skipped;
    }
}
