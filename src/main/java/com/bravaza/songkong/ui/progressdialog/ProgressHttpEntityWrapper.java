/*
 * Wraps an HTTP entity so that writing its body reports upload progress. writeTo gives the wrapped
 * entity a filtering stream that counts every byte written through it and, after each write,
 * passes the callback the bytes sent as a percentage of the entity's content length.
 */
package com.bravaza.songkong.ui.progressdialog;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * To show progress for uploaded files to remote server
 */
public class ProgressHttpEntityWrapper extends HttpEntityWrapper
{

    private final ProgressCallback progressCallback;

    @SuppressWarnings("HardcodedFileSeparator")
    public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback progressCallback)
    {
        super(entity);
        this.progressCallback = progressCallback;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException
    {
        // A stream that already counts progress is passed through unchanged, so the same bytes are
        // not counted and reported twice.
        wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ?
                out :
                new ProgressFilterOutputStream(out, progressCallback, getContentLength()));
    }

    /**
     * Callback interface for progress
     */
    public interface ProgressCallback
    {
        /**
         * For example, 2,500 of 10,000 bytes written is reported as 25.0.
         */
        void progress(float progress);
    }

    /**
     * OutputStream wrapper
     */
    @SuppressWarnings("HardcodedFileSeparator")
    static class ProgressFilterOutputStream extends FilterOutputStream
    {
        private final ProgressCallback progressCallback;
        private long transferred;
        private long totalBytes;

        ProgressFilterOutputStream(
                final OutputStream out,
                final ProgressCallback progressCallback,
                long totalBytes)
        {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        /**
         * Overridden because FilterOutputStream's own version sends the block one byte at a time
         * through write(int); this one writes the block in one call and counts it once.
         */
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
            // Counted only after the underlying write returns, so a write that throws is not
            // reported as progress.
            this.transferred += len;

            this.progressCallback.progress(getCurrentProgress());
        }

        public void write(int b) throws IOException
        {
            out.write(b);
            this.transferred++;

            this.progressCallback.progress(getCurrentProgress());
        }

        private float getCurrentProgress()
        {
            // Cast to float before dividing so the fraction is kept: 512 of 2048 bytes gives 0.25
            // times 100, which is 25.0, where integer division would give 0.
            return ((float) this.transferred / this.totalBytes) * 100;
        }
    }
}
