/*
 * OkHttp interceptor that wraps each request body in a ProgressRequestBody reporting to the given
 * listener. Requests without a body, such as GET, pass on unchanged; others are rebuilt with the
 * same method and the wrapped body.
 */
package in.fenravo.ui.contribute;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Add the progress callback to network request.
 *
 */
public class ProgressInterceptor implements Interceptor {

    private ProgressRequestBody.ProgressListener listener;

    public ProgressInterceptor(ProgressRequestBody.ProgressListener listener) {
        this.listener = listener;
    }

    @Override public Response intercept(Interceptor.Chain chain)
            throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null) {
            return chain.proceed(originalRequest);
        }
        Request progressRequest = originalRequest.newBuilder()
                .method(originalRequest.method(),
                        new ProgressRequestBody(originalRequest.body(), listener))
                .build();
        return chain.proceed(progressRequest);
    }
}
