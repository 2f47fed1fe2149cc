// Stand-in for the exchange service (not reachable here): see the class comment below.
package exchange;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the exchange service, which can't be had here: a small server on 127.0.0.1, built on
 * okhttp's mockwebserver, that serves from stubs/service/exchange-data.json
 * <ul>
 * <li>/api/get_currency_list_for_app: the currencies, code and names in az, en, ru, tr;</li>
 * <li>/api/get_rates_for_app?code=USD&amp;date=yyyy-MM-dd: how many of each currency one USD buys,
 * cross rates from the table's "usd" column, each with its source; 404 for an unknown code;</li>
 * <li>/api/get_language_list_for_app: the texts of every key in the four languages;</li>
 * <li>/api/get_quote_list_for_app: the quotes, code and names;</li>
 * <li>/rates/app/bg/CODE.jpg: a plain background of one colour that the code picks;</li>
 * <li>/quotes: a WebSocket sending, twice a second, a JSON array of every quote's prices, which
 * move from message to message.</li>
 * </ul>
 */
public class ExchangeServiceStub extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final Random random = new Random();
    private final List<String> served = new ArrayList<>();

    public ExchangeServiceStub() throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/service/exchange-data.json")),
                StandardCharsets.UTF_8), JsonObject.class);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The address to save as the app's service address, e.g. "http://127.0.0.1:40123". */
    public String address() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The paths, with their queries, of the requests served so far, in order. */
    public List<String> requests() {
        try {
            for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.MILLISECONDS)) != null; ) {
                served.add(request.getPath());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new ArrayList<>(served);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        switch (path) {
            case "/api/get_currency_list_for_app":
                return json(names(data.getAsJsonArray("currencies"), "code"));
            case "/api/get_language_list_for_app":
                return json(names(data.getAsJsonArray("languages"), "key"));
            case "/api/get_quote_list_for_app":
                return json(names(data.getAsJsonArray("quotes"), "code"));
            case "/api/get_rates_for_app":
                return rates(request.getRequestUrl().queryParameter("code"), request.getRequestUrl().queryParameter("date"));
            case "/quotes":
                return new MockResponse().withWebSocketUpgrade(new Feed());
            default:
                if (path.matches("/rates/app/bg/[A-Z]+\\.jpg")) return background(path.substring(14, path.length() - 4));
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** The rows with only their id and the four names, as the app reads them. */
    private static JsonArray names(JsonArray rows, String id) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject in = row.getAsJsonObject(), item = new JsonObject();
            for (String field : new String[]{id, "az", "en", "ru", "tr"}) item.add(field, in.get(field));
            out.add(item);
        }
        return out;
    }

    private MockResponse rates(String base, String date) {
        JsonObject baseRow = currency(base);
        if (baseRow == null || date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return new MockResponse().setResponseCode(404).setBody("{\"error\":\"unknown code or date\"}");
        }
        JsonArray out = new JsonArray();
        for (JsonElement row : data.getAsJsonArray("currencies")) {
            JsonObject in = row.getAsJsonObject(), item = new JsonObject();
            item.add("code", in.get("code"));
            item.addProperty("rate", in.get("usd").getAsDouble() / baseRow.get("usd").getAsDouble());
            item.add("source", in.get("source"));
            out.add(item);
        }
        return json(out);
    }

    private JsonObject currency(String code) {
        for (JsonElement row : data.getAsJsonArray("currencies")) {
            if (row.getAsJsonObject().get("code").getAsString().equals(code)) return row.getAsJsonObject();
        }
        return null;
    }

    private static MockResponse background(String code) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((code.hashCode() & 0xff) / 256f, 0.6f, 0.5f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(out.toByteArray()));
    }

    /** One socket's feed: each message moves every quote's price by a few points. */
    private final class Feed extends WebSocketListener {
        private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        private final double[] prices = new double[data.getAsJsonArray("quotes").size()];

        @Override
        public void onOpen(WebSocket socket, Response response) {
            for (int i = 0; i < prices.length; i++) {
                prices[i] = data.getAsJsonArray("quotes").get(i).getAsJsonObject().get("price").getAsDouble();
            }
            timer.scheduleAtFixedRate(() -> socket.send(message()), 0, 500, TimeUnit.MILLISECONDS);
        }

        private synchronized String message() {
            JsonArray out = new JsonArray();
            String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
            for (int i = 0; i < prices.length; i++) {
                JsonObject quote = data.getAsJsonArray("quotes").get(i).getAsJsonObject();
                int digits = quote.get("digits").getAsInt();
                double point = Math.pow(10, -digits), move = (random.nextInt(21) - 10) * point;
                if (move == 0) move = point;
                prices[i] += move;
                int spread = 10 + random.nextInt(20);
                JsonObject item = new JsonObject();
                item.addProperty("0", move > 0 ? "up" : "down");
                item.addProperty("1", quote.get("code").getAsString());
                item.addProperty("2", String.format(Locale.US, "%." + digits + "f", prices[i] + spread * point));
                item.addProperty("3", String.format(Locale.US, "%." + digits + "f", prices[i]));
                item.addProperty("6", String.format(Locale.US, "%.1f", spread / 10.0));
                item.addProperty("7", date);
                out.add(item);
            }
            return out.toString();
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            timer.shutdownNow();
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            timer.shutdownNow();
        }
    }
}
