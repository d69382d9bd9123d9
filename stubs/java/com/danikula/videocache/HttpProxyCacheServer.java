// Stand-in for the unserved video cache library (com.danikula.videocache): a loopback HTTP proxy
// that streams each video from its URL into a file cache limited in files and bytes; a video
// already cached is handed out as its file.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final int maxCacheFilesCount;
    private final long maxCacheSize;
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        cacheDirectory = builder.cacheDirectory;
        maxCacheFilesCount = builder.maxCacheFilesCount;
        maxCacheSize = builder.maxCacheSize;
        cacheDirectory.mkdirs();
    }

    /**
     * The cached file's URI when the video is cached, else a URL of this proxy that fetches and
     * caches it; the URL itself when it is not http(s) or the proxy can't start.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + start() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private synchronized int start() throws IOException {
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }, "video-cache-proxy");
            thread.setDaemon(true);
            thread.start();
        }
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "video-cache-request").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            // The headers are read and not used: every answer is the whole video.
            String line = reader.readLine();
            while (line != null && !line.isEmpty()) {
                line = reader.readLine();
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2 || parts[1].length() < 2) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File file = cacheFile(url);
            if (file.exists()) {
                writeHead(out, 200, "OK", file.length(), "video/mp4");
                copy(new FileInputStream(file), out, null);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != 200) {
                writeHead(out, code, "Error", 0, "text/plain");
                return;
            }
            long length = connection.getContentLengthLong();
            String type = connection.getContentType();
            writeHead(out, 200, "OK", length, type == null ? "video/mp4" : type);
            File temp = new File(file.getPath() + ".download");
            try {
                try (OutputStream cache = new FileOutputStream(temp)) {
                    copy(connection.getInputStream(), out, cache);
                }
                if ((length < 0 || temp.length() == length) && temp.renameTo(file)) {
                    trim();
                }
            } finally {
                temp.delete();
            }
        } catch (IOException e) {
            // The source failed or the player went away before the answer began; nothing is cached.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void writeHead(OutputStream out, int code, String reason, long length, String type)
            throws IOException {
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
    }

    /**
     * Copies the stream to the client and to the cache. A client that goes away stops only its
     * own copy, so the cache is still filled.
     */
    private static void copy(InputStream in, OutputStream out, OutputStream cache) throws IOException {
        try {
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (cache != null) {
                    cache.write(buffer, 0, count);
                }
                if (out != null) {
                    try {
                        out.write(buffer, 0, count);
                    } catch (IOException e) {
                        out = null;
                        if (cache == null) {
                            break;
                        }
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Drops the least recently used files while there are too many or they are too large.
     */
    private synchronized void trim() {
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = 0;
        long size = 0;
        for (File file : files) {
            if (!file.getName().endsWith(".download")) {
                count++;
                size += file.length();
            }
        }
        for (File file : files) {
            if (count <= maxCacheFilesCount && size <= maxCacheSize) {
                break;
            }
            if (!file.getName().endsWith(".download")) {
                long length = file.length();
                if (file.delete()) {
                    count--;
                    size -= length;
                }
            }
        }
    }

    private File cacheFile(String url) {
        String name = String.valueOf(url);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            name = hex.toString();
        } catch (Exception e) {
            name = Integer.toHexString(name.hashCode());
        }
        String path = Uri.parse(String.valueOf(url)).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && path.length() - dot <= 5) {
            name += path.substring(dot);
        }
        return new File(cacheDirectory, name);
    }

    public static final class Builder {
        private File cacheDirectory;
        private int maxCacheFilesCount = Integer.MAX_VALUE;
        private long maxCacheSize = 512 * 1024 * 1024L;

        public Builder(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
