/*
 * Stand-in for the catalogue server and the manual server, which can't be had here: one
 * MockWebServer on this machine that records every request (the token and statistics POSTs among
 * them), answers the catalogue's API and serves the manual files put on it, whole or by Range.
 */
package fr.dalrolix.lec.server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServers extends Dispatcher {

    public static final String CATALOGUE_PATH = "/catalogue-ng/";
    public static final String MANUELS_PATH = "/manuels/";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private volatile long throttleBytesPerSecond;

    /** Port 0 takes a free one. */
    public StandInServers start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), port);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public String catalogueUrl() {
        return server.url(CATALOGUE_PATH).toString();
    }

    public String manuelsUrl() {
        return server.url(MANUELS_PATH).toString();
    }

    /** Serves the content under manuelsUrl() + name and returns that URL. */
    public String putManuel(String name, byte[] content) {
        files.put(name, content);
        return manuelsUrl() + name;
    }

    /** Sends manual files at this rate from now on; 0 sends them at once. */
    public void throttle(long bytesPerSecond) {
        throttleBytesPerSecond = bytesPerSecond;
    }

    /** The requests received so far whose path ends with the given text. */
    public List<RecordedRequest> requests(String pathEnd) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getPath().endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    public static String body(RecordedRequest request) {
        return request.getBody().clone().readUtf8();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String path = request.getPath();
        if (path.startsWith(CATALOGUE_PATH + "api/") && "POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(200);
        }
        byte[] content = path.startsWith(MANUELS_PATH) ? files.get(path.substring(MANUELS_PATH.length())) : null;
        if (content == null) {
            return new MockResponse().setResponseCode(404);
        }
        MockResponse response = new MockResponse()
                .setHeader("Accept-Ranges", "bytes")
                .setHeader("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(content)) + "\"");
        int from = 0;
        int to = content.length - 1;
        String range = request.getHeader("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Math.min(Integer.parseInt(bounds[1]), to);
            }
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        response.setBody(new Buffer().write(content, from, to - from + 1));
        if (throttleBytesPerSecond > 0) {
            response.throttleBody(throttleBytesPerSecond / 10, 100, TimeUnit.MILLISECONDS);
        }
        return response;
    }
}
