// Stand-in for the orchestrator (the "Module"), the server that commands the connector; not the
// real program. It answers the calls the connector makes to it, on 127.0.0.1:8485, many at once:
//   POST /orchestrator/fontActivation/document/{ip}/{port}: hands the request, with the instance
//        port added, to the connector at {ip}:8486 and returns its answer.
//   POST /orchestrator/inPlaceFontActivation/document: hands the request to the calling connector,
//        at the request's widgetPort, and returns its answer.
//   GET  /orchestrator/fontAcquisition/{widgetIp}/{fontSenseId} and
//   GET  /orchestrator/inPlaceFontAcquisition/{widgetPort}/{fontSenseId}: zips the font's folder of
//        the library and uploads it to the connector's /font/{fontSenseId}; answers SUCCESS or FAILED.
//   GET  /orchestrator/registration/widget/{ip}/: whether that connector address is registered here.
// Run: java stubs/orchestrator/Orchestrator.java <font library> [registered connector address ...]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Orchestrator {

    private static final int PORT = 8485;
    private static final int CONNECTOR_PORT = 8486;
    private static final Pattern WIDGET_PORT = Pattern.compile("\"widgetPort\"\\s*:\\s*\"?(\\d+)");

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Path library;
    private static List<String> registeredWidgets;

    public static void main(String[] args) throws IOException {
        library = Path.of(args[0]);
        registeredWidgets = List.of(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        server.createContext("/orchestrator/", Orchestrator::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Orchestrator stand-in listening on 127.0.0.1:" + PORT + ", font library " + library);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/orchestrator/".length()).split("/");
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " from " + caller);
        try {
            String call = path[0] + (path.length > 1 ? "/" + path[1] : "");
            if (call.equals("fontActivation/document") && path.length == 4) {
                String body = readBody(exchange).trim();
                String withPort = body.substring(0, body.length() - 1) + (body.equals("{}") ? "" : ",")
                        + "\"port\":" + Integer.parseInt(path[3]) + "}";
                forward(exchange, "http://" + path[2] + ":" + CONNECTOR_PORT + "/fontActivation/document", withPort);
            } else if (call.equals("inPlaceFontActivation/document")) {
                String body = readBody(exchange);
                Matcher widgetPort = WIDGET_PORT.matcher(body);
                if (!widgetPort.find()) {
                    reply(exchange, 400, "text/plain", "FAILED: the request names no widgetPort");
                    return;
                }
                forward(exchange, "http://" + caller + ":" + widgetPort.group(1) + "/inPlaceFontActivation/document", body);
            } else if (path[0].equals("fontAcquisition") && path.length == 3) {
                reply(exchange, 200, "text/plain", sendFont("http://" + path[1] + ":" + CONNECTOR_PORT, path[2]));
            } else if (path[0].equals("inPlaceFontAcquisition") && path.length == 3) {
                reply(exchange, 200, "text/plain", sendFont("http://" + caller + ":" + path[1], path[2]));
            } else if (call.equals("registration/widget") && path.length == 3) {
                reply(exchange, 200, "application/json",
                        "{\"widgetRegistered\": " + registeredWidgets.contains(path[2]) + "}");
            } else {
                reply(exchange, 404, "text/plain", "No such call: " + exchange.getRequestURI());
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", "FAILED: " + e);
        }
    }

    private static void forward(HttpExchange exchange, String url, String json) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json").header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
        HttpResponse<String> answer = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        reply(exchange, answer.statusCode(), answer.headers().firstValue("Content-Type").orElse("application/json"), answer.body());
    }

    /**
     * Zips the font's folder, sub-folders included (their files only, with no entries of their
     * own), and uploads it to the connector as multipart part zippedFontFile.
     */
    private static String sendFont(String connector, String fontSenseId) throws Exception {
        Path folder = library.resolve(fontSenseId);
        if (!Files.isDirectory(folder)) {
            return "FAILED: font " + fontSenseId + " is not in the font library.";
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
                out.write(Files.readAllBytes(file));
            }
        }
        String boundary = "font-package-" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"zippedFontFile\"; filename=\""
                + fontSenseId + ".zip\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(zip.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpRequest upload = HttpRequest.newBuilder(URI.create(connector + "/font/" + fontSenseId))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        HttpResponse<String> answer = CLIENT.send(upload, HttpResponse.BodyHandlers.ofString());
        if (answer.statusCode() == 200 && answer.body().replace(" ", "").contains("\"success\":true")) {
            return "SUCCESS";
        }
        return "FAILED: the connector refused font " + fontSenseId + ": " + answer.statusCode() + " " + answer.body();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
