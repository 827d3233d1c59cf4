package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend server (www.app.example), which can't be had: an HTTP server on
 * 127.0.0.1 answering the app's endpoints and the chat relay (Api), keeping its data in memory and,
 * when a data file is named, in that file, and serving uploaded files back under /files/.
 * Verification codes and feedback are printed on its console; the operator types commands there.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Server
 * -Dexec.args="PORT [data.json] [--latest VERSION] [--force]"
 */
public class Server {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Api api;
    private final File dataFile, filesDir;

    /** Starts a server on 127.0.0.1 (port 0: any free port) with empty data. */
    public static Server start(int port) throws IOException {
        return new Server(port, null);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port), loading and saving its data in dataFile when not null. */
    public Server(int port, String dataFile) throws IOException {
        this.dataFile = dataFile == null ? null : new File(dataFile);
        Api.Data data = null;
        if (this.dataFile != null && this.dataFile.exists()) {
            try (Reader r = Files.newBufferedReader(this.dataFile.toPath(), StandardCharsets.UTF_8)) {
                data = gson.fromJson(r, Api.Data.class);
            }
        }
        api = new Api(data == null ? new Api.Data() : data, this);
        filesDir = dataFile == null ? Files.createTempDirectory("backend-files").toFile() : new File(dataFile + ".files");
        filesDir.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** The base URL, for the api.url setting, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last verification code sent to an email address or phone number, or null. */
    public String lastCode(String address) {
        synchronized (api) {
            return api.d.codes.get(address);
        }
    }

    /** Posts a form (keys and values in turn) to one of its endpoints, as the app does, and returns the answer. */
    public String post(String path, String... kv) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs an operator command (as typed on the console) and returns its output. */
    public String command(String line) {
        synchronized (api) {
            String out = api.command(line.trim().split("\\s+"));
            save();
            return out;
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    void log(String message) {
        System.out.println("[backend] " + message);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                File f = new File(filesDir, path.substring(6));
                if (path.indexOf('/', 6) >= 0 || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Api.Call call = read(ex, path);
            JsonObject answer;
            synchronized (api) {
                try {
                    answer = api.handle(call);
                } catch (Api.Fail f) {
                    answer = new JsonObject();
                    answer.addProperty("status", 0);
                    answer.addProperty("errorMsg", f.code);
                    answer.addProperty("alertMsg", f.getMessage());
                }
                if (answer != null && !path.startsWith("chat/")) save();
            }
            int code = 200;
            if (answer == null) {
                code = 404;
                answer = new JsonObject();
                answer.addProperty("status", 0);
                answer.addProperty("errorMsg", "No such endpoint: " + path);
            }
            send(ex, code, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The parameters of the query string and of a form-encoded or multipart body; file parts are stored at once. */
    private Api.Call read(HttpExchange ex, String path) throws IOException {
        Api.Call c = new Api.Call();
        c.path = path;
        form(ex.getRequestURI().getRawQuery(), c.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (type != null && type.toLowerCase().startsWith("multipart/") && b >= 0) {
            multipart(body, type.substring(b + 9).split(";")[0].trim().replace("\"", ""), c);
        } else {
            form(new String(body, StandardCharsets.UTF_8), c.p);
        }
        return c;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Parts between "--boundary" lines; the boundary may be any text, such as the app's *****. */
    private void multipart(byte[] body, String boundary, Api.Call c) throws IOException {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int end = indexOf(body, delimiter, start), head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || head < 0 || head > end) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, end);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    c.files.put(name.group(1), store(filename.group(1), content));
                } else {
                    c.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Keeps an uploaded file and returns the absolute URL it is served at. */
    private String store(String filename, byte[] content) throws IOException {
        String name = UUID.randomUUID().toString().substring(0, 8) + "-" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(filesDir, name).toPath(), content);
        return url() + "/files/" + name;
    }

    private void save() {
        if (dataFile == null) return;
        try {
            File tmp = new File(dataFile.getPath() + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
                gson.toJson(api.d, w);
            }
            Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log("can't save " + dataFile + ": " + e);
        }
    }

    /** PORT [data.json] [--latest VERSION] [--force]; then reads operator commands on standard input. */
    public static void main(String[] args) throws IOException {
        String dataFile = null, latest = null;
        boolean force = false;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--latest") && i + 1 < args.length) latest = args[++i];
            else if (args[i].equals("--force")) force = true;
            else dataFile = args[i];
        }
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080, dataFile);
        if (latest != null) server.command("latest " + latest + (force ? " force" : ""));
        server.log("listening on " + server.url() + (dataFile != null ? ", data in " + dataFile : "")
                + "; commands: approve ID | reject ID | pending | users | latest VERSION [force] | code ADDRESS | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().isEmpty()) continue;
            if (line.trim().equals("quit")) {
                server.stop();
                System.exit(0);
            }
            System.out.println(server.command(line));
        }
    }
}
