/*
 * post and get wrap a URL, and for post a body, into a request and queue it on one shared
 * single-thread executor. The worker performs the HTTP exchange, then posts the outcome to a
 * main-thread Handler. There it reaches the NetCallback or, for get, the HttpCallback. Because the
 * executor runs tasks strictly in order and each posts to the same main looper, callbacks arrive
 * in queue order; whenDone relies on that ordering. Non-2xx statuses and I/O errors both arrive as
 * onFailure.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client. Requests run one after another on a single background thread and their
 * callbacks are posted to the main thread in the same order.
 */
class NetUtil {
    private static final int DEFAULT_TIMEOUT = 15000;

    /**
     * With one thread, a slow request delays every later request, including whenDone tasks.
     */
    private static ExecutorService worker = Executors.newSingleThreadExecutor();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    static void post(String url, String body, NetCallback callback) {
        NetRequest request = new NetRequest();
        request.url = url;
        request.body = body;
        // A non-null body is what later makes execute send a POST.
        enqueue(request, new NetResponse(), callback, null);
    }

    static void get(String url, HttpCallback callback) {
        HttpRequest request = new HttpRequest();
        request.url = url;
        enqueue(request, new HttpResponse(), null, callback);
    }

    /**
     * Runs the request on the worker and hands its result to whichever callback is given.
     */
    private static void enqueue(final NetRequest request, final NetResponse response,
                                final NetCallback netCallback, final HttpCallback httpCallback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    execute(request, response);
                } catch (IOException e) {
                    error = e;
                }
                final IOException failure = error;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (netCallback != null) {
                            if (failure == null) {
                                netCallback.onResponse(response);
                            } else {
                                netCallback.onFailure(request, failure);
                            }
                        } else if (failure == null) {
                            // These casts hold because get is the only caller that passes an
                            // HttpCallback, and it always builds an HttpRequest and an
                            // HttpResponse.
                            httpCallback.onResponse((HttpResponse) response);
                        } else {
                            httpCallback.onFailure((HttpRequest) request, failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the task on the main thread once every request queued before it has finished and its
     * callback has run.
     */
    static void whenDone(final Runnable task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Posting from the worker rather than directly means the task reaches the main
                // queue after the callback of every earlier request.
                deliver(task);
            }
        });
    }

    private static void deliver(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * A status outside 2xx is reported as an IOException.
     */
    private static void execute(NetRequest request, NetResponse response) throws IOException {
        // A Config.timeout of zero or below falls back to 15 seconds, and the same value bounds
        // both the connect and each read.
        int timeout = Config.timeout > 0 ? Config.timeout : DEFAULT_TIMEOUT;
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (request.body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes("utf-8"));
                out.close();
            }
            // url and code are set before the status check, but on a non-2xx answer only the
            // exception is delivered, never this response.
            response.url = request.url;
            response.code = connection.getResponseCode();
            if (response.code < 200 || response.code > 299) {
                throw new IOException("HTTP " + response.code + " for " + request.url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            response.body = bytes.toByteArray();
        } finally {
            // Runs on success and on every exception, so a failed status or a failed read still
            // releases the connection.
            connection.disconnect();
        }
    }
}
