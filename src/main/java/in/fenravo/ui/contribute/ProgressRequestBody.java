/*
 * Delegating RequestBody that counts bytes as they are written and reports the running total, with
 * contentLength(), to a listener.
 */
package in.fenravo.ui.contribute;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Used to update progress value when the body content is transfer to server.
 *
 */
public class ProgressRequestBody extends RequestBody {

    protected RequestBody body;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    public ProgressRequestBody(RequestBody const_body, ProgressListener listener) {
        this.body = const_body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        long contentLength;
        try {
            contentLength = body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // A failing length lookup yields -1, which listeners then receive as the total.
            contentLength = -1;
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink per writeTo restarts the count at 0 each time the body is written,
        // for example on a retried request.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // flush pushes bytes still held in the buffer through the counting sink, so the final
        // progress call is made.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // Runs after every chunk: writes of 8192 then 1000 bytes on a 9192-byte body report
            // (8192, 9192) then (9192, 9192). listener must not be null.
            listener.onProgress(bytesWritten, contentLength());
        }
    }

    public interface ProgressListener {
        void onProgress(long writtenBytes, long totalBytes);
    }
}
