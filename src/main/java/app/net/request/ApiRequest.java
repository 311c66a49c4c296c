/*
 * Builds an OkHttp request from a RequestParams, sends it asynchronously and routes the outcome to
 * overridable hooks. execute may rewrite the host, then adds the language, auth and body, builds a
 * fresh client with the params' timeouts and enqueues the call. OkHttp then calls onSuccess for
 * 2xx responses, onError for other statuses and onNetworkFailure when no response arrives. Every
 * base hook except onSuccess and getResponse throws, so a subclass must override buildBody
 * whenever a body is set, plus each hook its calls can reach. With progress enabled, each response
 * body is wrapped in ProgressResponseBody so that reading it feeds onProgress.
 */
package app.net.request;

import android.util.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * API provider request
 */
public class ApiRequest {
    private static final String LOG_TAG = "ApiRequest";

    /**
     * Set by onSuccess on OkHttp's callback thread, so getResponse returns null until a successful
     * response has arrived.
     */
    private Response response;

    public void onSuccess(Call call, Response response) {
        this.response = response;
    }

    public void onError(Call call, Response response) {
        throw new UnsupportedOperationException();
    }

    public void onNetworkFailure(Call call, IOException e) {
        throw new UnsupportedOperationException();
    }

    public void onProgress(long downloaded, long total, boolean done) {
        throw new UnsupportedOperationException();
    }

    public RequestBody buildBody(Object content) {
        throw new UnsupportedOperationException();
    }

    public Response getResponse() {
        return response;
    }

    /**
     * Returns a Basic header value only when both parts are non-empty, and null otherwise.
     */
    public static String basicCredentials(String email, String pass) {
        if (email != null && !email.isEmpty() &&  pass!= null && !pass.isEmpty()) {
            return Credentials.basic(email, pass);
        } else {
            return null;
        }
    }

    /**
     * A null token still formats, giving "Token null".
     */
    public static String tokenHeader(String token) {
        return String.format("Token %s", token);
    }

    /**
     * The method and url must be set before calling; every outcome hook runs later on OkHttp's
     * dispatcher thread, not on the caller's thread.
     */
    public void execute(RequestParams params) {
        String url = params.url;
        String httpMethod = params.method;
        Object body = params.body;
        TokenProvider provider = params.tokenProvider;
        String authHeader = null;
        RequestBody requestBody = null;
        // With the Java system property api.base.url set (tests, local runs), requests for the
        // backend's two host names go to that origin instead.
        String baseUrl = System.getProperty("api.base.url");
        if (baseUrl != null && url != null && url.matches("https://(backend|app)\\.example/.*")) {
            url = baseUrl + url.substring(url.indexOf('/', "https://".length()));
        }

        if (provider != null) {
            // The provider is asked on every execute, so a token that changed between calls is
            // picked up; a null result means no Authorization header is sent.
            authHeader = provider.getTokenHeader();
        }

        Request.Builder requestBuilder = new Request.Builder().url(url);

        requestBuilder.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        if (authHeader != null) {
            // header replaces any earlier Authorization value, while addHeader above appends.
            requestBuilder = requestBuilder.header("Authorization", authHeader);
        }
        if (body != null) {
            // buildBody is a hook whose base version throws, so only a subclass that overrides it
            // can send a body.
            requestBody = buildBody(body);
            requestBuilder.addHeader("Connection", "keep-alive");
        }
        // OkHttp rejects a null body for methods that need one, such as POST, and any body at all
        // for GET or HEAD, so the method and the body must agree.
        Request request = requestBuilder.method(httpMethod, requestBody).build();

        Log.d(LOG_TAG, String.format("%s %s", httpMethod, url));
        if (requestBody != null) {
            Log.d(LOG_TAG, body.toString());
        }

        // A new client is built for each call, so no settings are shared between requests.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(params.connectTimeout, TimeUnit.SECONDS);
        // The params connectTimeout (20 s by default) is the write timeout as well, so uploads get
        // as long to send their body.
        builder.writeTimeout(params.connectTimeout, TimeUnit.SECONDS);
        // OkHttp applies the read timeout to each wait for data, not to the whole download.
        builder.readTimeout(params.readTimeout, TimeUnit.SECONDS);

        if (params.progressEnabled) {
            final ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(long downloadedFileSize, long totalFileSize, boolean done) {
                    ApiRequest.this.onProgress(downloadedFileSize, totalFileSize, done);
                }
            };
            // Wrap each response body so reading it reports progress
            builder.addNetworkInterceptor(new Interceptor() {
                // As a network interceptor it wraps the body before the response reaches the
                // Callback below, so the subclass reads the counting body.
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), listener))
                            .build();
                }
            });
        }

        builder.build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls onFailure for connection failures, timeouts and
                        // cancellation, and there is no response to read.
                        ApiRequest.this.onNetworkFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response){
                        // isSuccessful covers codes 200 to 299, so any other status that reaches
                        // this point goes to onError.
                        if (response.isSuccessful()) {
                            ApiRequest.this.onSuccess(call, response);
                        } else {
                            ApiRequest.this.onError(call, response);
                        }
                    }
                });
    }

    /**
     * A plain holder that execute reads field by field; both timeouts are in seconds.
     */
    public static class RequestParams {
        private String method;
        private String url;
        private Object body;
        private TokenProvider tokenProvider;
        private int connectTimeout = 20;
        private int readTimeout = 20;
        private boolean progressEnabled = false;

        public void setMethod(String method) {
            this.method = method;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTokenProvider(TokenProvider tokenProvider) {
            this.tokenProvider = tokenProvider;
        }

        public String getUrl() {
            return url;
        }
        public void setBody(Object body) {
            this.body = body;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }
    }

    public interface TokenProvider {
        String getTokenHeader();
    }

    interface ProgressListener {
        void onProgress(long downloadedFileSize, long totalFileSize, boolean done);
    }

    /**
     * Passes the type and length straight through and counts bytes as the caller reads them, so
     * progress only advances as fast as the body is consumed.
     */
    public static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody delegate;
        private final ProgressListener listener;
        private BufferedSource source;

        public ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override public MediaType contentType() {
            return delegate.contentType();
        }

        @Override public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is created once and cached, so every read passes through one
            // counter; wrapping again would restart the count at zero.
            if (source == null) {
                source = Okio.buffer(wrapSource(delegate.source()));
            }
            return source;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytes = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 marks the end and adds nothing. For example, reads of 8192,
                    // 8192 and 1616 bytes from an 18000-byte body report 8192, 16384 and 18000,
                    // then 18000 again with done true.
                    totalBytes += bytesRead != -1 ? bytesRead : 0;
                    // contentLength is -1 when the server sent no length, so the total may be
                    // unknown.
                    listener.onProgress(totalBytes, delegate.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
