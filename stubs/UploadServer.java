// Stand-in for the upload server, which the project can't have: a small working one on the JDK's own
// HTTP server. It keeps each uploaded file in a folder and serves it back at its link.
//   POST /upload      multipart form with one file part: stores it, answers its record
//   GET  /files       the records of the stored files, newest first
//   GET  /files/NAME  the stored file itself
// A record: {"filename", "url", "size", "uploadedAt" (ms)}. An error answer: {"error"}.
// Run: java stubs/UploadServer.java [port] [folder]   (defaults: 8765, uploads)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class UploadServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Path.of(args.length > 1 ? args[1] : "uploads");
        start(port, folder);
        System.out.println("Upload server on http://127.0.0.1:" + port + ", files in " + folder.toAbsolutePath());
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", exchange -> upload(exchange, folder));
        server.createContext("/files", exchange -> files(exchange, folder));
        server.start();
        return server;
    }

    private static void upload(HttpExchange exchange, Path folder) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, ISO_8859_1); // one char a byte, so indexes stay byte offsets
        int boundaryAt = type.indexOf("boundary="), nameAt = text.indexOf("filename=\"");
        int start = text.indexOf("\r\n\r\n", nameAt);
        int end = boundaryAt < 0 ? -1 : text.indexOf("\r\n--" + type.substring(boundaryAt + 9), start);
        if (!exchange.getRequestMethod().equals("POST") || nameAt < 0 || start < 0 || end < 0) {
            send(exchange, 400, "application/json", "{\"error\":\"No file in the request\"}".getBytes(UTF_8));
            return;
        }
        String name = new String(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10)).getBytes(ISO_8859_1), UTF_8)
                .replaceAll("[/\\\\]", "_");
        if (name.isBlank()) name = "file";
        Path file = folder.resolve(name);
        for (int i = 1; Files.exists(file); i++) file = folder.resolve(i + "-" + name);
        Files.write(file, Arrays.copyOfRange(body, start + 4, end));
        send(exchange, 200, "application/json", record(exchange, file).getBytes(UTF_8));
    }

    private static void files(HttpExchange exchange, Path folder) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files".length()), UTF_8);
        if (name.length() > 1) {
            Path file = folder.resolve(name.substring(1));
            if (Files.isRegularFile(file)) {
                String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"No such file\"}".getBytes(UTF_8));
            }
            return;
        }
        try (Stream<Path> stored = Files.list(folder)) {
            String list = stored.sorted(Comparator.comparing(UploadServer::modified).reversed())
                    .map(file -> record(exchange, file)).collect(Collectors.joining(",", "[", "]"));
            send(exchange, 200, "application/json", list.getBytes(UTF_8));
        }
    }

    private static String record(HttpExchange exchange, Path file) {
        String name = file.getFileName().toString();
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/"
                + URLEncoder.encode(name, UTF_8).replace("+", "%20");
        try {
            return "{\"filename\":" + quote(name) + ",\"url\":" + quote(url) + ",\"size\":" + Files.size(file)
                    + ",\"uploadedAt\":" + modified(file) + "}";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static long modified(Path file) {
        try {
            return Files.getLastModifiedTime(file).toMillis();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
