package app.ui;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A HttpEntity that reports progress as its content is being written
 * to a supplied OutputStream.
 */
public class ProgressEntity extends HttpEntityWrapper {
    
    /**
     * An interface allowing callers to be notified about the bytes
     * written.
     */
    public interface ProgressListener {
    }
    
    /**
     * Create a new ProgressEntity.
     *  
     * @param wrapped the HttpEntity that we will wrap.
     * @param progressCallback the {@link ProgressListener} implementor to 
     * notify of any progress made during writeTo().
     */
    public ProgressEntity(final HttpEntity wrapped, final ProgressListener progressCallback) {
        super(wrapped);
        progressListener = progressCallback;
    }
    
    /**
     * The listener to notify of any bytes of content written.
     */
    private final ProgressListener progressListener;

    /**
     * We override the default implementation of writeTo() by wrapping
     * the supplied OutputStream in a ProgressOutputStream, so we can
     * notify the progress listener.
     * 
     * @throws IOException if there are any read or write issues.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException  {
    	// A stream that is already a ProgressOutputStream is used as is, so nested progress
    	// entities count each byte once.
    	wrappedEntity.writeTo((out instanceof ProgressOutputStream) ? out : 
			new ProgressOutputStream(out, getContentLength()));
    }
    
    /**
     * We wrap the supplied OutputStream so we can notify the progress
     * listener of bytes as they are written to the OutputStream.
     */
    class ProgressOutputStream extends FilterOutputStream  {
    	
        /**
         * The total is fixed when the stream is created. The running count starts at 0 for each
         * writeTo call.
         */
        ProgressOutputStream(final OutputStream proxy, final long totalBytes) {
            super(proxy);
            this.totalBytes = totalBytes;
        }

        private long totalBytes;
        private long bytesWritten = 0;
                
        /**
         * The count grows only after the underlying write returns, so a write that throws is not
         * counted. progressListener must also be a ProgressReporter, or the first write throws
         * ClassCastException.
         */
        public void write(byte[] buffer, int off, int len) throws IOException {
            out.write(buffer, off, len);
            bytesWritten += len;
            ((ProgressReporter) progressListener).reportProgress(bytesWritten, totalBytes);
        }
        
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            ((ProgressReporter) progressListener).reportProgress(bytesWritten, totalBytes);
        }
    }
}
