// Stand-in of the app's ASP.NET web service, for runs and tests: an HTTPS server on 127.0.0.1 (its key and
// self-signed certificate in stubs/standin.p12, which runs also give the JVM as its trust store) that answers the
// SOAP methods registered with method(...) from a small store seeded from stubs/seed/ (one JSON array of rows per
// table, in <table>.json), takes the extra endpoints registered with route(...) (also over plain HTTP on the
// upload hosts' port), and records what it took under the record dir.
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer {
    /** A SOAP method: returns a String, a List of rows (a .NET DataSet) or null (no result). */
    public interface Handler {
        Object handle(Map<String, String> params) throws Exception;
    }

    public static final String NS = "http://tempuri.org/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static StandInServer shared;

    private final int port;
    private final int httpPort;
    private final File keyStore;
    private final File recordDir;
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, Handler> methods = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private HttpsServer server;
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer(int port, int httpPort, File keyStore, File seedDir, File recordDir) {
        this.port = port;
        this.httpPort = httpPort;
        this.keyStore = keyStore;
        this.recordDir = recordDir;
        if (seedDir != null) {
            load(seedDir);
        }
        RegisterMethods.install(this);
        SyncMethods.install(this);
        MasterMethods.install(this);
        GatewayRoutes.install(this);
        CustomerMethods.install(this);
        OutstandingMethods.install(this);
        BillingMethods.install(this);
        SalesReturnMethods.install(this);
        OrderMethods.install(this);
        BranchRequestMethods.install(this);
    }

    // ---- life cycle

    public synchronized void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[] {server, http}) {
            s.createContext("/", this::dispatch);
            s.setExecutor(executor);
            s.start();
        }
    }

    /** The server's key and certificate, from the PKCS12 key store (password "standin"). */
    private SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in: cannot use the key store " + keyStore.getAbsolutePath(), e);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            http.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The SOAP service's (HTTPS) port: the bound one once started (so port 0 works), else the configured one. */
    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The instance for tests: started once per class loader with main's defaults. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            StandInServer s = fromProperties();
            try {
                s.start();
            } catch (BindException e) {
                throw new IllegalStateException("stand-in: port " + s.port + " or " + s.httpPort
                        + " is already in use (is another stand-in running?); set -Dstandin.port", e);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            shared = s;
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = fromProperties();
        s.start();
        System.out.println("stand-in web service listening on https://127.0.0.1:" + s.port() + "/MORDER/webservice.asmx");
        Thread.currentThread().join();
    }

    private static StandInServer fromProperties() {
        return new StandInServer(Integer.getInteger("standin.port", 8122), Integer.getInteger("standin.http.port", 8121),
                new File(System.getProperty("standin.keystore", "stubs/standin.p12")),
                new File(System.getProperty("standin.seed", "stubs/seed")),
                new File(System.getProperty("standin.records", "target/standin")));
    }

    // ---- registry

    public void method(String soapMethod, Handler h) {
        methods.put(soapMethod, h);
    }

    /** A non-SOAP endpoint for request paths starting with pathPrefix (longest prefix wins). */
    public void route(String pathPrefix, HttpHandler h) {
        routes.put(pathPrefix, h);
    }

    /** How many times a SOAP method was called. */
    public int calls(String soapMethod) {
        return calls.getOrDefault(soapMethod, 0);
    }

    // ---- store

    /** Reads the seed folder: <table>.json holds the table's array of rows. */
    private void load(File seedDir) {
        Type rowsType = new TypeToken<List<LinkedHashMap<String, String>>>() { }.getType();
        File[] files = seedDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("stand-in: no seed folder " + seedDir.getAbsolutePath());
        }
        for (File file : files) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                tables.put(file.getName().replace(".json", ""), new Gson().fromJson(r, rowsType));
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in: cannot read seed file " + file.getAbsolutePath(), e);
            }
        }
    }

    /** The live rows of a table (created empty if missing). */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a table whose column col equals value (a new list holding the live rows). */
    public synchronized List<Map<String, String>> rows(String table, String col, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(col))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first such row, or null. */
    public synchronized Map<String, String> row(String table, String col, String value) {
        List<Map<String, String>> found = rows(table, col, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Appends a row to a table. */
    public synchronized void insert(String table, Map<String, String> row) {
        table(table).add(row);
    }

    // ---- records

    public File records() {
        return recordDir;
    }

    /** Appends a line to <recordDir>/<what>.log. */
    public synchronized void record(String what, String text) {
        recordDir.mkdirs();
        try (Writer w = new FileWriter(new File(recordDir, what + ".log"), StandardCharsets.UTF_8, true)) {
            w.write(text + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String best = null;
            for (String prefix : routes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best != null) {
                routes.get(best).handle(ex);
            } else if ("POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else {
                reply(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String method;
        Map<String, String> params = new LinkedHashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
            Element body = child(doc.getDocumentElement(), "Body");
            Element call = body == null ? null : child(body, null);
            if (call == null) {
                fault(ex, "No SOAP method in the request");
                return;
            }
            // The method is chosen by the local name of the first element in the Body alone,
            // ignoring the SOAPAction header and the element's namespace, whereas an ASP.NET .asmx
            // service routes on the SOAPAction header by default.
            method = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(ex, "Bad SOAP request: " + e.getMessage());
            return;
        }
        calls.merge(method, 1, Integer::sum);
        Handler h = methods.get(method);
        if (h == null) {
            record("unknown", method);
            fault(ex, "Unknown web method: " + method);
            return;
        }
        Object result;
        try {
            result = h.handle(params);
        } catch (Exception e) {
            e.printStackTrace();
            fault(ex, e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        }
        StringBuilder x = new StringBuilder();
        x.append('<').append(method).append("Response xmlns=\"").append(NS).append('"');
        if (result == null) {
            x.append(" />");
        } else {
            x.append("><").append(method).append("Result>");
            if (result instanceof List) {
                @SuppressWarnings("unchecked")
                List<Map<String, String>> rows = (List<Map<String, String>>) result;
                dataSet(x, rows);
            } else {
                x.append(escape(String.valueOf(result)));
            }
            x.append("</").append(method).append("Result></").append(method).append("Response>");
        }
        reply(ex, 200, "text/xml; charset=utf-8", envelope(x.toString()));
    }

    /** First element child with this local name (any name if null). */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** A .NET DataSet: schema (columns of the first row), then the diffgram; a null value is left out. */
    private static void dataSet(StringBuilder x, List<Map<String, String>> rows) {
        x.append("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">")
                .append("<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\">")
                .append("<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">");
        if (!rows.isEmpty()) {
            x.append("<xs:element name=\"Table\"><xs:complexType><xs:sequence>");
            for (String col : rows.get(0).keySet()) {
                // Every column is declared xs:string here, whereas a .NET DataSet's schema gives
                // each column the XML type of its DataColumn's data type, such as xs:int or
                // xs:dateTime.
                x.append("<xs:element name=\"").append(escape(col)).append("\" type=\"xs:string\" minOccurs=\"0\" />");
            }
            x.append("</xs:sequence></xs:complexType></xs:element>");
        }
        x.append("</xs:choice></xs:complexType></xs:element></xs:schema>");
        x.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
                .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
        if (rows.isEmpty()) {
            x.append(" />");
            return;
        }
        x.append("><NewDataSet xmlns=\"\">");
        for (int i = 0; i < rows.size(); i++) {
            x.append("<Table diffgr:id=\"Table").append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
            for (Map.Entry<String, String> col : rows.get(i).entrySet()) {
                if (col.getValue() == null) {
                    continue;
                }
                x.append(element(col.getKey(), col.getValue()));
            }
            x.append("</Table>");
        }
        x.append("</NewDataSet></diffgr:diffgram>");
    }

    /** The rows, each with just these columns (a column a row lacks is null, which a DataSet leaves out). */
    public static List<Map<String, String>> columns(List<Map<String, String>> rows, String... cols) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> picked = new LinkedHashMap<>();
            for (String col : cols) {
                picked.put(col, row.get(col));
            }
            out.add(picked);
        }
        return out;
    }

    /** Rows as the XML text of a NewDataSet, which some methods answer: <NewDataSet><Table>...</Table>...</NewDataSet>,
     * or <NewDataSet /> without rows. */
    public static String newDataSet(List<Map<String, String>> rows) {
        if (rows.isEmpty()) {
            return "<NewDataSet />";
        }
        StringBuilder x = new StringBuilder("<NewDataSet>");
        for (Map<String, String> row : rows) {
            x.append("<Table>");
            row.forEach((col, value) -> x.append(element(col, value)));
            x.append("</Table>");
        }
        return x.append("</NewDataSet>").toString();
    }

    /** <name>escaped value</name>, or <name /> for an empty value. */
    public static String element(String name, String value) {
        if (value == null || value.isEmpty()) {
            return "<" + name + " />";
        }
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private void fault(HttpExchange ex, String message) throws IOException {
        reply(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                + escape(message) + "</faultstring><detail /></soap:Fault>"));
    }

    /** Sends a whole reply. */
    public static void reply(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
