// Stand-in for the app's backend (weather, feedback, version): a small in-process HTTP server on
// 127.0.0.1 that answers from the request. Weather comes from WeatherMaker for places in the app's
// city table (src/main/assets/cities.csv); an unknown place gets an error code.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubBackend {
  /** One row of the city table: code, province, city, district (empty when the row is coarser). */
  public static final class Place {
    public final String code, province, city, district;

    Place(String code, String province, String city, String district) {
      this.code = code;
      this.province = province;
      this.city = city;
      this.district = district;
    }

    public String name() {
      return !district.isEmpty() ? district : !city.isEmpty() ? city : province;
    }
  }

  // Robolectric loads this class once per sandbox class loader, so the running server and the
  // feedback it received are kept JVM-wide (in the system properties, as JDK objects).
  private static final String KEY = "stubs.server.StubBackend";

  private final HttpServer server;
  private final List<Place> places;
  private final List<String> feedback;

  private StubBackend(HttpServer server, List<String> feedback) {
    this.server = server;
    this.feedback = feedback;
    this.places = null;
  }

  private StubBackend(int port, List<Place> places) throws IOException {
    this.places = places;
    this.feedback = Collections.synchronizedList(new ArrayList<>());
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-backend");
      t.setDaemon(true);
      return t;
    }));
    server.start();
  }

  /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
  @SuppressWarnings("unchecked")
  public static StubBackend start(int port) throws IOException {
    synchronized (System.class) {
      Object[] shared = (Object[]) System.getProperties().get(KEY);
      if (shared == null) {
        StubBackend backend = new StubBackend(port, readPlaces());
        System.getProperties().put(KEY, new Object[] {backend.server, backend.feedback});
        return backend;
      }
      return new StubBackend((HttpServer) shared[0], (List<String>) shared[1]);
    }
  }

  /** Sets the newest app version that the version endpoint reports (default "1.0.0"). */
  public static void setLatestVersion(String version) {
    System.setProperty(KEY + ".latestVersion", version);
  }

  /** Stops this server, waiting at most delaySeconds for open exchanges; start may be called again. */
  public void stop(int delaySeconds) {
    synchronized (System.class) {
      server.stop(delaySeconds);
      System.getProperties().remove(KEY);
    }
  }

  /** Feedback texts received so far, oldest first. */
  public List<String> feedback() {
    return new ArrayList<>(feedback);
  }

  public static void main(String[] args) throws IOException {
    StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    System.out.println("stub backend on 127.0.0.1:" + backend.server.getAddress().getPort());
  }

  static List<Place> readPlaces() throws IOException {
    Path file = Paths.get(System.getProperty("stub.cities", "src/main/assets/cities.csv"));
    List<Place> list = new ArrayList<>();
    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
      String[] f = line.split(",", -1);
      if (f.length >= 4 && !f[0].trim().isEmpty()) {
        list.add(new Place(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim()));
      }
    }
    return list;
  }

  /** Names match when equal, or when one is the other plus a suffix ("广州" and "广州市"). */
  static boolean same(String a, String b) {
    if (a.isEmpty() || b.isEmpty()) return false;
    if (a.equals(b)) return true;
    String s = a.length() < b.length() ? a : b;
    String l = a.length() < b.length() ? b : a;
    return s.length() >= 2 && l.startsWith(s);
  }

  /**
   * The finest row that fits the request: the district, else the prefecture city (a district the
   * table lacks falls back to its city), else the province (a municipality's city name is its
   * province). Null when no row fits.
   */
  Place find(String province, String city, String area) {
    if (!area.isEmpty()) {
      for (Place p : places) {
        if (same(p.district, area) && (city.isEmpty() || same(p.city, city))) return p;
      }
    }
    if (!city.isEmpty()) {
      for (Place p : places) {
        if (p.district.isEmpty() && same(p.city, city)
            && (province.isEmpty() || same(p.province, province))) return p;
      }
      for (Place p : places) {
        if (p.city.isEmpty() && p.district.isEmpty() && same(p.province, city)) return p;
      }
      return null;
    }
    if (area.isEmpty() && !province.isEmpty()) {
      for (Place p : places) {
        if (p.city.isEmpty() && p.district.isEmpty() && same(p.province, province)) return p;
      }
    }
    return null;
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      String last = path.substring(path.lastIndexOf('/') + 1);
      Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
      form.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
      String body;
      switch (last) {
        case "weather": {
          Place p = find(form.getOrDefault("province", ""), form.getOrDefault("city", ""),
              form.getOrDefault("area", ""));
          body = p == null ? reply(400, "该地区不在服务范围内", "null")
              : reply(200, "ok", new WeatherMaker(p, LocalDate.now()).weatherJson());
          break;
        }
        case "feedback": {
          String content = form.getOrDefault("content", "").trim();
          if (content.isEmpty()) {
            body = reply(400, "反馈内容不能为空", "null");
          } else {
            feedback.add(content);
            body = reply(200, "ok", WeatherMaker.q("感谢您的反馈，我们会尽快处理"));
          }
          break;
        }
        case "version": {
          String v = System.getProperty(KEY + ".latestVersion", "1.0.0");
          body = reply(200, "ok", "{\"versionName\":" + WeatherMaker.q(v) + ",\"desc\":"
              + WeatherMaker.q("V" + v + "：优化天气数据展示，修复已知问题") + "}");
          break;
        }
        default:
          body = reply(404, "not found", "null");
      }
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      ex.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(bytes);
      }
    } finally {
      ex.close();
    }
  }

  private static String reply(int code, String msg, String dataJson) {
    return "{\"code\":" + code + ",\"msg\":" + WeatherMaker.q(msg) + ",\"data\":" + dataJson + "}";
  }

  private static byte[] readAll(InputStream in) throws IOException {
    return in.readAllBytes();
  }

  static Map<String, String> parse(String encoded) {
    Map<String, String> map = new HashMap<>();
    if (encoded == null || encoded.isEmpty()) return map;
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      if (eq <= 0) continue;
      map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return map;
  }
}
