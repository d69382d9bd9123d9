package in.fenravo.image;

import android.content.Context;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Sends the download progress of Glide's network loads to one Handler. Setting a handler makes
 * Glide fetch URLs through an OkHttp client that counts the bytes of each response; every read
 * sends a message with the bytes read so far in arg1 and the response's length in arg2. The
 * callers put Glide's plain OkHttp loader back once their load has ended.
 */
public class MessageDispatcher {

    private static MessageDispatcher instance;

    private final Context context;
    private volatile Handler handler;

    private MessageDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDispatcher(context);
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressBody(response.body())).build();
                })
                .build();
        Glide.get(context).getRegistry()
                .replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    private void dispatch(long bytesRead, long contentLength) {
        Handler target = handler;
        if (target != null && contentLength > 0) {
            target.obtainMessage(0, (int) bytesRead, (int) contentLength).sendToTarget();
        }
    }

    private class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        if (read != -1) {
                            total += read;
                            dispatch(total, body.contentLength());
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
