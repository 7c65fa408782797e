/*
 * add wraps each request in a Task, records it in tasks and hands it to the executor. The Task
 * connects, sends a POST body when needed, and parses the body through the request. It then posts
 * onStart, success or failure, and onFinish to the main thread, in that order. cancelAll marks
 * every recorded request as cancelled and disconnects the ones already connected.
 */
package app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.download.MainHandler;
import app.download.ResponseSource;
import app.util.Logger;
import download.RequestMethod;
import http.HttpRequest;
import rest.RequestListener;
import rest.RestResponse;

/**
 * Runs requests over HttpURLConnection on a fixed number of worker threads and posts each
 * request's events to the main thread. Idle workers end after a while and are started again by
 * the next request.
 */
public class RequestQueue {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final ThreadPoolExecutor executor;

    /**
     * Backed by a ConcurrentHashMap, so cancelAll can walk it while workers remove finished tasks.
     */
    private final Set<Task<?>> tasks = Collections.newSetFromMap(new ConcurrentHashMap<Task<?>, Boolean>());

    public RequestQueue(int threadCount) {
        // Core and maximum are both threadCount and the queue has no bound, so extra requests wait
        // their turn instead of being rejected.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "RequestQueue");
                    // Daemon threads do not keep the JVM alive.
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request; the listener's events carry "what".
     */
    public <T> void add(int what, HttpRequest<T> request, RequestListener<T> listener) {
        Task<T> task = new Task<>(what, request, listener);
        tasks.add(task);
        executor.execute(task);
    }

    /**
     * Cancels every request queued or running here. None of their events is delivered afterwards.
     */
    public void cancelAll() {
        for (Task<?> task : tasks) {
            task.cancel();
        }
    }

    private class Task<T> implements Runnable {

        private final int what;
        private final HttpRequest<T> request;
        private final RequestListener<T> listener;
        /**
         * Set by the worker thread and read by cancel on another thread, hence volatile.
         */
        private volatile ResponseSource source;

        Task(int what, HttpRequest<T> request, RequestListener<T> listener) {
            this.what = what;
            this.request = request;
            this.listener = listener;
        }

        void cancel() {
            // The flag is set first, so a worker that has not connected yet sees it in run or
            // execute. Closing the source then ends a connection that is already open, including a
            // read blocked on it.
            request.cancel();
            ResponseSource current = source;
            if (current != null) {
                current.close();
            }
        }

        @Override
        public void run() {
            try {
                if (request.isCanceled()) {
                    return;
                }
                deliver(() -> listener.onStart(what));
                RestResponse<T> response = execute();
                // Only 2xx counts as success: 204 gives 2 and 304 gives 3. The 0 from a failed
                // execute gives 0, so those cases go to onFailed.
                boolean succeeded = response.responseCode() / 100 == 2;
                deliver(() -> {
                    if (succeeded) {
                        listener.onSucceed(what, response);
                    } else {
                        listener.onFailed(what, response);
                    }
                });
                deliver(() -> listener.onFinish(what));
            } finally {
                // Removed even when execute or a post throws, so finished tasks do not linger for
                // cancelAll.
                tasks.remove(this);
            }
        }

        /**
         * Runs the event on the main thread unless the request is cancelled by then.
         */
        private void deliver(Runnable event) {
            MainHandler.getInstance().post(() -> {
                // Checked on the main thread when the event runs, not when it is posted, so a
                // cancel in between drops it.
                if (!request.isCanceled()) {
                    event.run();
                }
            });
        }

        private RestResponse<T> execute() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // Assigned before the cancel check. A cancel that came after run's check is caught
                // here, and one that comes later finds the source and disconnects it.
                source = new ResponseSource(connection);
                if (request.isCanceled()) {
                    source.close();
                    return new RestResponse<>(0, null);
                }
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod(request.getMethod().name());
                if (request.getMethod() == RequestMethod.POST) {
                    // The length is the UTF-8 byte count rather than the string length, so
                    // non-ASCII parameters are counted correctly.
                    byte[] body = request.encodeParams().getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int code = connection.getResponseCode();
                try (InputStream in = source.openStream()) {
                    // For a status of 400 or more the error stream is read, and it may be null.
                    // The result is then null but the status is kept.
                    T result = in == null ? null : request.parse(readAll(in), charset(connection.getContentType()));
                    return new RestResponse<>(code, result);
                }
            } catch (Exception e) {
                Logger.error("RequestQueue", request.getUrl() + ": " + e);
                return new RestResponse<>(0, null);
            } finally {
                // Disconnects on every path, so the connection is released once the body has been
                // read.
                if (source != null) {
                    source.close();
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Takes the charset parameter from a Content-Type, matching its name in any case and dropping
     * quotes. text/html; Charset="ISO-8859-1" gives ISO-8859-1, and null or no charset gives
     * UTF-8.
     */
    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
