/*
 * Stand-in for the company's WMS server that the print client talks to (the host saved in its
 * system address config). It answers from the files in one folder:
 *   GET /api/wms/printing/getReportList/{customerID}/{warehouseCode}
 *       every .jrxml / .jasper file in the folder as {code, type, file (base64), version}
 *   GET /api/wms/printing/getReport?customer=&warehouseCode=&code=&version=
 *       data {} when the given version is the file's version, else {code, type, version, file}
 *   GET /files/{path}   any file in the folder (images and PDFs to print by URL)
 *   GET /sf/{path}      the same, but only with an X-Auth-token header (SF cloud print)
 * A report's version is its file's last-modified time in epoch seconds (the client keeps an Int).
 * Customer and warehouse are not used to pick files. Start: WmsServer <port> <folder>
 */
package com.obvetix.cbt.stubs.wms;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.stream.Stream;

public class WmsServer {
    private static final String LIST = "/api/wms/printing/getReportList/";
    private static final String REPORT = "/api/wms/printing/getReport";

    private final Vertx vertx = Vertx.vertx();
    private final Path folder;
    private HttpServer server;

    private WmsServer(Path folder) {
        this.folder = folder.toAbsolutePath().normalize();
    }

    /** Starts on 127.0.0.1:port (0 = any free port); {@link #port()} gives the bound port. */
    public static WmsServer start(int port, Path folder) throws Exception {
        WmsServer s = new WmsServer(folder);
        try {
            s.server = s.vertx.createHttpServer().requestHandler(s::handle)
                    .listen(port, "127.0.0.1").toCompletionStage().toCompletableFuture().get();
            return s;
        } catch (Exception e) {
            s.stop();
            throw e;
        }
    }

    public int port() {
        return server.actualPort();
    }

    public void stop() throws Exception {
        vertx.close().toCompletionStage().toCompletableFuture().get();
    }

    public static void main(String[] args) throws Exception {
        WmsServer s = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("WMS stand-in on http://127.0.0.1:" + s.port() + " serving " + s.folder);
    }

    private void handle(HttpServerRequest req) {
        String path = req.path();
        try {
            if (req.method() != HttpMethod.GET) {
                req.response().setStatusCode(405).end();
            } else if (path.startsWith(LIST) && path.substring(LIST.length()).split("/").length == 2) {
                JsonArray data = new JsonArray();
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                        if (type(f) != null) data.add(item(f));
                    }
                }
                json(req, answer("0", "success", data));
            } else if (path.equals(REPORT)) {
                String code = req.getParam("code", "");
                Path f = Stream.of(".jrxml", ".jasper").map(s -> folder.resolve(code + s))
                        .filter(p -> !code.isBlank() && inFolder(p) && Files.isRegularFile(p)).findFirst().orElse(null);
                if (f == null) {
                    json(req, answer("1", "report not found: " + code, null));
                } else {
                    JsonObject item = item(f);
                    boolean current = String.valueOf(item.getInteger("version")).equals(req.getParam("version"));
                    json(req, answer("0", "success", current ? new JsonObject() : item));
                }
            } else if (path.startsWith("/sf/") && isBlank(req.getHeader("X-Auth-token"))) {
                req.response().setStatusCode(401).end("X-Auth-token required");
            } else if (path.startsWith("/files/") || path.startsWith("/sf/")) {
                String rel = URLDecoder.decode(path.substring(path.indexOf('/', 1) + 1), StandardCharsets.UTF_8);
                Path f = folder.resolve(rel).normalize();
                if (inFolder(f) && Files.isRegularFile(f)) req.response().sendFile(f.toString());
                else req.response().setStatusCode(404).end();
            } else {
                req.response().setStatusCode(404).end();
            }
        } catch (IOException e) {
            req.response().setStatusCode(500).end(String.valueOf(e));
        }
    }

    private boolean inFolder(Path p) {
        Path n = p.toAbsolutePath().normalize();
        return n.startsWith(folder) && !n.equals(folder);
    }

    /** "jrxml" / "jasper" (without dot, as the client's supportTypes), or null for other files. */
    private static String type(Path f) {
        String name = f.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return Files.isRegularFile(f) && name.contains(".") && (ext.equals("jrxml") || ext.equals("jasper")) ? ext : null;
    }

    private static JsonObject item(Path f) throws IOException {
        String name = f.getFileName().toString();
        return new JsonObject()
                .put("code", name.substring(0, name.lastIndexOf('.')))
                .put("type", type(f))
                .put("version", (int) (Files.getLastModifiedTime(f).toMillis() / 1000))
                .put("file", Base64.getEncoder().encodeToString(Files.readAllBytes(f)));
    }

    private static JsonObject answer(String code, String msg, Object data) {
        return new JsonObject().put("code", code).put("msg", msg).put("data", data);
    }

    private static void json(HttpServerRequest req, JsonObject body) {
        req.response().putHeader("Content-Type", "application/json;charset=utf-8").end(body.encode());
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
