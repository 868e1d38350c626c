/*
 * Stand-in for a shipping platform's local print component (the host program of CAINIAO,
 * PINDUODUO, JD, DOUYIN, KUAISHOU or VIP) that the print client's CloudPrintVerticle sends
 * cloud-print jobs to over WebSocket. One instance plays one platform, on ws://127.0.0.1:port/path.
 * Each text message is read in that platform's request shape and answered with one message in
 * the shape CloudPrintVerticle reads (printComplete, buffer2Printer, preview):
 *   CAINIAO, DOUYIN, KUAISHOU  in: requestID, task.taskID/printer/preview
 *                              out: cmd notifyPrintResult, requestID, taskID, printer, taskStatus
 *   PINDUODUO                  in: requestID, cmd, task.taskID/printer/preview
 *                              out: cmd PrintResultNotify, requestID, taskID, printer, taskStatus
 *   JD                         in: key, orderType (PRE_View...), parameters.printName
 *                              out: key, success, message "print success all" | "print failed"
 *   VIP                        in: traceId, actionType (PREVIEW), printerName
 *                              out: traceId, code 200 | 500, msg
 * taskStatus is "printed", or "failed" after fail(true). A preview is answered with the request's
 * ids and an address served here (GET /preview/{id}, a page showing the request): previewURL for
 * CAINIAO, PINDUODUO, JD and VIP, previewImage [url] for DOUYIN and KUAISHOU.
 * Start: PrintComponentServer <PLATFORM> <port> [path]  (path defaults to the client's: /ks/printer
 * for KUAISHOU, /print for VIP, / otherwise). Tests: start(platform, 0), url(), requests(), fail(), stop().
 */
package com.obvetix.cbt.stubs.printcomponent;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintComponentServer {
    private final Vertx vertx = Vertx.vertx();
    private final String platform;
    private final String path;
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> previews = new ConcurrentHashMap<>();
    private volatile boolean fail;
    private HttpServer server;

    private PrintComponentServer(String platform, String path) {
        this.platform = platform;
        this.path = path != null ? path : platform.equals("KUAISHOU") ? "/ks/printer" : platform.equals("VIP") ? "/print" : "/";
    }

    /** Starts on 127.0.0.1:port (0 = any free port); path null = the client's default for the platform. */
    public static PrintComponentServer start(String platform, int port, String path) throws Exception {
        if (!List.of("CAINIAO", "PINDUODUO", "JD", "DOUYIN", "KUAISHOU", "VIP").contains(platform))
            throw new IllegalArgumentException("unknown platform " + platform);
        PrintComponentServer s = new PrintComponentServer(platform, path);
        HttpServerOptions options = new HttpServerOptions()
                .setMaxWebSocketFrameSize(16 << 20).setMaxWebSocketMessageSize(64 << 20);
        s.server = s.vertx.createHttpServer(options).webSocketHandler(s::connected).requestHandler(req -> {
            JsonObject previewRequest = req.path().startsWith("/preview/") ? s.previews.get(req.path().substring(9)) : null;
            if (previewRequest == null) {
                req.response().setStatusCode(404).end();
                return;
            }
            String body = previewRequest.encodePrettily().replace("&", "&amp;").replace("<", "&lt;");
            req.response().putHeader("Content-Type", "text/html;charset=utf-8")
                    .end("<html><body><h3>" + s.platform + " preview</h3><pre>" + body + "</pre></body></html>");
        }).listen(port, "127.0.0.1").toCompletionStage().toCompletableFuture().get();
        return s;
    }

    public static PrintComponentServer start(String platform, int port) throws Exception {
        return start(platform, port, null);
    }

    public int port() {
        return server.actualPort();
    }

    /** The address to save for this platform through the client's settings API. */
    public String url() {
        return "ws://127.0.0.1:" + port() + (path.equals("/") ? "" : path);
    }

    /** Every request received so far, in order (tests may clear it). */
    public List<JsonObject> requests() {
        return requests;
    }

    /** true: print requests are answered as failed from now on. */
    public void fail(boolean fail) {
        this.fail = fail;
    }

    public void stop() throws Exception {
        vertx.close().toCompletionStage().toCompletableFuture().get();
    }

    private void connected(ServerWebSocket ws) {
        if (!path.equals(ws.path().isEmpty() ? "/" : ws.path())) {
            ws.reject(404);
            return;
        }
        ws.textMessageHandler(text -> {
            JsonObject req;
            try {
                req = new JsonObject(text);
            } catch (RuntimeException e) {
                System.out.println(platform + " ignored a message that is no JSON object: " + e.getMessage());
                return;
            }
            requests.add(req);
            ws.writeTextMessage(answer(req).encode());
        });
    }

    /**
     * Only the ids, the printer name, the preview flag and the fail switch shape the reply. The
     * task's documents are never rendered or printed, and any printer name is accepted, whereas a
     * real print component renders the documents and prints them on the named printer. A reply of
     * printed here therefore says nothing about the print content.
     */
    private JsonObject answer(JsonObject req) {
        JsonObject task = req.getJsonObject("task", new JsonObject());
        JsonObject reply = new JsonObject();
        String id;
        String printer;
        boolean preview;
        switch (platform) {
            case "JD" -> {
                id = req.getString("key");
                printer = req.getJsonObject("parameters", new JsonObject()).getString("printName");
                preview = req.getString("orderType", "").startsWith("PRE_View");
                boolean failed = fail && !preview;
                reply.put("key", id).put("code", failed ? "1" : "0").put("success", String.valueOf(!failed))
                        .put("status", preview ? "preview" : "print")
                        .put("message", preview ? "preview success" : failed ? "print failed" : "print success all");
            }
            case "VIP" -> {
                id = req.getString("traceId");
                printer = req.getString("printerName");
                preview = req.getString("actionType", "").startsWith("PRE");
                reply.put("traceId", id).put("code", fail && !preview ? 500 : 200).put("msg", fail && !preview ? "print failed" : "success");
            }
            default -> {
                id = req.getString("requestID");
                printer = task.getString("printer");
                preview = Boolean.TRUE.equals(task.getBoolean("preview")) || "preview".equals(req.getString("cmd"));
                reply.put("cmd", preview ? req.getString("cmd") : platform.equals("PINDUODUO") ? "PrintResultNotify" : "notifyPrintResult")
                        .put("requestID", id).put("taskID", task.getString("taskID")).put("printer", printer);
                if (preview) reply.put("status", "success");
                else reply.put("taskStatus", fail ? "failed" : "printed");
            }
        }
        System.out.println(platform + " " + id + " printer " + printer + ": " + (preview ? "preview" : fail ? "failed" : "printed"));
        if (preview) {
            previews.put(id, req);
            String url = "http://127.0.0.1:" + port() + "/preview/" + id;
            if (platform.equals("DOUYIN") || platform.equals("KUAISHOU")) reply.put("previewImage", new JsonArray().add(url));
            else reply.put("previewURL", url);
        }
        return reply;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: PrintComponentServer <CAINIAO|PINDUODUO|JD|DOUYIN|KUAISHOU|VIP> <port> [path]");
            System.exit(2);
        }
        PrintComponentServer s = start(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
        System.out.println(s.platform + " print component stand-in on " + s.url() + " (previews on http://127.0.0.1:" + s.port() + "/preview/)");
    }
}
