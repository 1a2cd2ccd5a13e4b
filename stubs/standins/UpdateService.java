// Stand-in for the update server, on loopback: POST /api/patches/check answers the newest patch
// published for the app, release, arch and channel (or null), POST /api/patches/events keeps the
// events, GET /api/patches/download/N serves a patch's bytes. Publishing a new libapp.so against
// the release's makes a real RJBSDF01 patch.
package standins;

import app.patch.PatchUpdater;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateService {

    public final HttpServer server;
    /** The events the app reported, in the order they came. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> published = new ArrayList<>();
    private final List<byte[]> patches = new ArrayList<>();

    private UpdateService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/patches/", this::handle);
        server.start();
    }

    public static UpdateService start(int port) throws IOException {
        return new UpdateService(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes newLib as the next patch of the release whose library is releaseLib; returns its number. */
    public synchronized int publish(String appId, String releaseVersion, String arch, String channel,
                                    byte[] releaseLib, byte[] newLib) throws IOException {
        int number = 1;
        for (JSONObject p : published) {
            if (p.optString("appId").equals(appId) && p.optString("releaseVersion").equals(releaseVersion)) {
                number++;
            }
        }
        byte[] patch = makePatch(releaseLib, newLib);
        try {
            published.add(new JSONObject()
                .put("appId", appId).put("releaseVersion", releaseVersion).put("arch", arch)
                .put("channel", channel).put("number", number).put("size", patch.length)
                .put("hash", PatchUpdater.sha256Hex(patch)).put("libHash", PatchUpdater.sha256Hex(newLib))
                .put("index", patches.size()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        patches.add(patch);
        return number;
    }

    /**
     * An RJBSDF01 patch from the release's library to the new one: the diff is added to the old
     * bytes as far as both go, and the rest of the new bytes are copied from extra.
     */
    public static byte[] makePatch(byte[] oldData, byte[] newData) throws IOException {
        int common = Math.min(oldData.length, newData.length);
        byte[] diff = new byte[common];
        for (int i = 0; i < common; i++) {
            diff[i] = (byte) (newData[i] - oldData[i]);
        }
        return pack(common, newData.length - common, diff,
            Arrays.copyOfRange(newData, common, newData.length), newData.length);
    }

    /**
     * An RJBSDF01 patch of one control entry (add, copy, seek 0): magic, then the control, diff and
     * extra blocks' lengths and the new size as little-endian longs, then the gzipped blocks.
     */
    public static byte[] pack(long add, long copy, byte[] diff, byte[] extra, long newSize) throws IOException {
        ByteBuffer control = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        control.putLong(add).putLong(copy).putLong(0);
        byte[][] blocks = {gzip(control.array()), gzip(diff), gzip(extra)};
        ByteBuffer patch = ByteBuffer.allocate(32 + blocks[0].length + blocks[1].length + blocks[2].length)
            .order(ByteOrder.LITTLE_ENDIAN);
        patch.put("RJBSDF01".getBytes(StandardCharsets.US_ASCII))
            .putLong(blocks[0].length).putLong(blocks[1].length).putLong(newSize);
        for (byte[] block : blocks) {
            patch.put(block);
        }
        return patch.array();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/patches/download/")) {
                byte[] patch;
                synchronized (this) {
                    int index = Integer.parseInt(path.substring("/api/patches/download/".length()));
                    patch = index < patches.size() ? patches.get(index) : null;
                }
                reply(exchange, patch == null ? 404 : 200, patch == null ? new byte[0] : patch);
                return;
            }
            JSONObject body = new JSONObject(new String(
                exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/api/patches/events")) {
                events.add(body);
                reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/patches/check")) {
                JSONObject patch = newest(body, exchange.getRequestHeaders().getFirst("Host"));
                JSONObject answer = new JSONObject().put(
                    "data", new JSONObject().put("patch", patch == null ? JSONObject.NULL : patch));
                reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (JSONException | NumberFormatException e) {
            reply(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject newest(JSONObject check, String host) throws JSONException {
        JSONObject found = null;
        for (JSONObject p : published) {
            if (p.getString("appId").equals(check.optString("appId"))
                && p.getString("releaseVersion").equals(check.optString("releaseVersion"))
                && p.getString("arch").equals(check.optString("arch"))
                && p.getString("channel").equals(check.optString("channel"))) {
                found = p;
            }
        }
        if (found == null) {
            return null;
        }
        return new JSONObject()
            .put("number", found.getInt("number"))
            .put("downloadUrl", "http://" + host + "/api/patches/download/" + found.getInt("index"))
            .put("size", found.getLong("size"))
            .put("hash", found.getString("hash"))
            .put("libHash", found.getString("libHash"));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * Serves on 127.0.0.1:port. With appId, releaseVersion, arch, the release's libapp.so and a new
     * one, it publishes that patch on the stable channel first.
     */
    public static void main(String[] args) throws IOException {
        UpdateService service = start(Integer.parseInt(args[0]));
        if (args.length >= 6) {
            int number = service.publish(args[1], args[2], args[3], "stable",
                Files.readAllBytes(Paths.get(args[4])), Files.readAllBytes(Paths.get(args[5])));
            System.out.println("Published patch " + number + " for " + args[1] + " " + args[2] + " " + args[3]);
        }
        System.out.println("Update service on " + service.server.getAddress());
    }
}
