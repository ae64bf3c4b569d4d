package com.alibaba.sdk.android.media;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the media-upload SDK's service (the SDK can't be had here). It sends the photo's
 * bytes with HTTP POST to "<api.base.url>upload/<name>" on the backend replacement, which keeps
 * the file and answers {"code":1,"url":"..."} with the address it serves it at. The upload runs on
 * a worker thread; the listener hears the start, then the URL (task.getResult().url) or the
 * failure, on the main thread. The name is the options' aliases, else the file's name; the
 * backend keeps files in one flat folder, so the namespace and the options' dir go unused.
 */
public class MediaService {
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "media-upload");
            t.setDaemon(true);
            return t;
        }
    });

    public void upload(final File file, String namespace, UploadOptions options, UploadListener listener) {
        String name = options != null && options.aliases != null ? options.aliases : file.getName();
        start(name, listener, new Source() {
            @Override
            public byte[] read() throws IOException {
                InputStream in = new FileInputStream(file);
                try {
                    return readAll(in);
                } finally {
                    in.close();
                }
            }
        });
    }

    public void upload(final byte[] data, String name, String namespace, UploadOptions options, UploadListener listener) {
        start(name, listener, new Source() {
            @Override
            public byte[] read() {
                return data;
            }
        });
    }

    private interface Source {
        byte[] read() throws IOException;
    }

    private void start(final String name, final UploadListener listener, final Source source) {
        final UploadTask task = new UploadTask();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploading(task);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.getResult().url = send(name, source.read());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadComplete(task);
                        }
                    });
                } catch (Exception e) {
                    final FailReason reason = new FailReason(String.valueOf(e));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadFailed(task, reason);
                        }
                    });
                }
            }
        });
    }

    /** @return the URL the server serves the stored file at; throws when it is not stored */
    private static String send(String name, byte[] bytes) throws Exception {
        String base = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "upload/" + URLEncoder.encode(name, "UTF-8")).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            JSONObject answer;
            try {
                answer = new JSONObject(new String(readAll(in), "UTF-8"));
            } finally {
                in.close();
            }
            String url = answer.optString("url", "");
            if (answer.optInt("code") != 1 || url.length() == 0) {
                throw new IOException(answer.optString("msg", "upload refused"));
            }
            return url;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
