package com.dallevex.keke.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The local server: a small working replacement for the app's backend, which can't be had. It
 * answers the app's HTTP calls with the JSON envelope the client reads ({"code":..} first, compact)
 * and pushes room events over the websocket at /ws in the app's 18-byte frame. State is in memory,
 * seeded from seed.json. Each feature's endpoints are one small {@link Endpoints} class.
 * Runs on 127.0.0.1 at the port of the app's server setting (AppConfig2.ServerConfig).
 */
public final class LocalServer extends Dispatcher {

    /** What a feature adds: its paths and handlers, and any polling answers. */
    public interface Endpoints {
        void register(LocalServer server);
    }

    /** Answers one path; returns the envelope's data (or a whole response) or throws {@link ApiError}. */
    public interface Handler {
        Object handle(Call call);
    }

    private final MockWebServer web = new MockWebServer();
    private final Map<String, Handler> routes = new HashMap<>();
    public final State state;
    public final Push push;
    /** The room flow task, which the gifts sent in a room move. */
    public final FlowTaskEndpoints flowTask = new FlowTaskEndpoints();
    /** The rooms' lucky boxes. */
    public final LuckyBoxEndpoints luckyBox = new LuckyBoxEndpoints();
    /** The lucky-number game (a test may set its draw). */
    public final LuckyNumberEndpoints luckyNumber = new LuckyNumberEndpoints();
    public final LudoEndpoints ludo = new LudoEndpoints();
    public final SingleChatEndpoints singleChat = new SingleChatEndpoints();
    /** The rooms' votes (a test may shorten their seconds). */
    public final VoteEndpoints vote = new VoteEndpoints();
    /** The rooms' tarot games (a test may shorten their rounds and seed their draw). */
    public final TarotEndpoints tarot = new TarotEndpoints();
    /** The food game (a test may set its draw and clock). */
    public final FoodEndpoints food = new FoodEndpoints();
    /** The dice game (a test may set its throw and clock). */
    public final DiceEndpoints dice = new DiceEndpoints();
    /** The Quran rooms' sections on air (a leaving player's goes off the air). */
    final QuranEndpoints quran = new QuranEndpoints();
    /** The singing rooms' jukeboxes (a leaving singer's songs leave the queue). */
    final SingEndpoints sing = new SingEndpoints();
    /** The PK battles (a gift from a room's panel scores in a one-to-one PK). */
    final PkEndpoints pk = new PkEndpoints();
    /** The fan groups (the room's user card shows the medal a user wears). */
    public final FansGroupEndpoints fansGroup = new FansGroupEndpoints();

    public LocalServer() {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        state = State.seed();
        push = new Push(state);
        ChatEndpoints chat = new ChatEndpoints();
        for (Endpoints e : List.of(new LoginEndpoints(), new RoomEndpoints(), new WalletEndpoints(),
                new SupportEndpoints(), new ArgoEndpoints(), new HomeEndpoints(), new UserEndpoints(),
                new LiveEndpoints(), new ReportEndpoints(), new WebPages(), chat,
                new GiftEndpoints(chat), new MusicEndpoints(), new VideoEndpoints(),
                new MonthCardEndpoints(), new AirdropEndpoints(), flowTask, luckyBox,
                new BaijiaEndpoints(), new BigWinnerEndpoints(), new LuckWheelEndpoints(),
                new GoldDrawEndpoints(), new LotteryEndpoints(), fansGroup,
                pk, luckyNumber, quran, sing, singleChat,
                new RoomOverlayEndpoints(), new LuckyGoldEndpoints(), new RaceEndpoints(), vote,
                tarot, food, ludo, dice, new TaskEndpoints())) {
            e.register(this);
        }
        web.setDispatcher(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public LocalServer start(int port) throws IOException {
        web.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** The address of a path on this server. */
    public String url(String path) {
        return web.url(path).toString();
    }

    public void stop() throws IOException {
        ludo.stop();
        push.closeAll();
        web.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String token = token(request);
        if ("/ws".equals(url.encodedPath())) {
            return new MockResponse().withWebSocketUpgrade(push.connection(token));
        }
        Handler handler = routes.get(url.encodedPath());
        if (handler == null) {
            // a route "/first/*" answers every path under /first/
            handler = routes.get(url.encodedPath().replaceFirst("^(/[^/]+/).*$", "$1*"));
        }
        if (handler == null) {
            return envelope(404, 404, "no such path: " + url.encodedPath(), null);
        }
        try {
            Object data;
            byte[] body = body(request);
            synchronized (state) {
                data = handler.handle(new Call(this, params(body, url), body, token));
            }
            // A service with its own format (not the app's envelope) answers the whole response.
            return data instanceof MockResponse ? (MockResponse) data : envelope(200, 200, "ok", data);
        } catch (ApiError e) {
            return envelope(200, e.code, e.getMessage(), e.data);
        } catch (RuntimeException e) {
            return envelope(500, 500, String.valueOf(e), null);
        }
    }

    /** The request's body; a gzip body (Content-Encoding gzip) is unpacked, other bytes are kept. */
    private static byte[] body(RecordedRequest request) {
        byte[] bytes = request.getBody().readByteArray();
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b
                && "gzip".equalsIgnoreCase(request.getHeader("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                return in.readAllBytes();
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return bytes;
    }

    /** The request's query parameters and JSON object body, merged. */
    private static JsonObject params(byte[] bytes, HttpUrl url) {
        JsonObject params = new JsonObject();
        for (String name : url.queryParameterNames()) {
            params.addProperty(name, url.queryParameter(name));
        }
        String body = new String(bytes, StandardCharsets.UTF_8);
        if (!body.isEmpty() && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    /** The session token from the mm-token header or cookie. */
    private static String token(RecordedRequest request) {
        String token = request.getHeader("mm-token");
        String cookie = request.getHeader("Cookie");
        if (token == null && cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("mm-token=")) {
                    token = part.trim().substring("mm-token=".length());
                }
            }
        }
        return token;
    }

    /** The client reads the code from the first bytes: {"code":N, compact, then the rest. */
    private static MockResponse envelope(int httpStatus, int code, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("success", code == 200);
        json.addProperty("message", message);
        json.addProperty("msg", message);
        json.add("data", Json.GSON.toJsonTree(data));
        return new MockResponse().setResponseCode(httpStatus)
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(Json.GSON.toJson(json));
    }

    /** Runs the server alone: java ... LocalServer PORT */
    public static void main(String[] args) throws IOException {
        new LocalServer().start(Integer.parseInt(args[0]));
        System.out.println("Local server on 127.0.0.1:" + args[0]);
    }
}
