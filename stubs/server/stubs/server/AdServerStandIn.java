// Stands in for the voice-ad SDK's ad service (the server behind ApiConfig.BASE_URL, paths voice/...), which
// can't be had. Ad services are not rebuilt: this is a plain stand-in that lets the SDK's code run.
// A small server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. The apps, ads, page config and
// more-ads list come from the classpath resource /stubs/server/ad-data.json; sessions, log ids and what
// was read live in memory. Requests carry the SDK's common parameters in the query and a JSON body (the
// read-success call a form); every request is recorded per path. Replies are {code, msg, data}, code 200 = ok.
// It also serves the files the ads name: PNG placeholders (img/), silent WAV audio (audio/), the
// advertised apps (download/, a small zip) and plain HTML pages (page/).
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AdServerStandIn extends StandInServer {
    private static final int OK = 200;
    private static final int WAV_RATE = 8000;

    /** A login: one media user of one app. */
    private static class Session {
        int appId;
        String mediaUserId, trackId, reward;
    }

    /** One detail served: the ad and the session it was served to. */
    private static class Served {
        JsonObject ad;
        Session session;
        boolean read;
    }

    private final List<JsonObject> apps = new ArrayList<>();
    private final List<JsonObject> ads = new ArrayList<>();
    private final List<JsonObject> moreAds = new ArrayList<>();
    private final JsonObject pageConfig;
    private final String successAudio;
    private final Map<String, Integer> audioSeconds = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();        // token -> session
    private final Set<String> knownUsers = new HashSet<>();               // appId + ":" + mediaUserId
    private final Set<String> noAdUsers = new HashSet<>();
    private final Map<Integer, Served> served = new HashMap<>();          // logId -> detail served
    private String nextAdId;
    private int nextLogId = 30001;

    private AdServerStandIn(int port) throws IOException {
        super(port, new GsonBuilder().disableHtmlEscaping().serializeNulls().create());
        JsonObject data;
        try (Reader r = new InputStreamReader(AdServerStandIn.class.getResourceAsStream("/stubs/server/ad-data.json"),
                StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("apps")) apps.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("ads")) ads.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("moreAds")) moreAds.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("audios")) {
            audioSeconds.put(e.getAsJsonObject().get("path").getAsString(), e.getAsJsonObject().get("seconds").getAsInt());
        }
        pageConfig = data.getAsJsonObject("pageConfig");
        successAudio = data.get("successAudio").getAsString();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port). */
    public static AdServerStandIn start(int port) throws IOException {
        AdServerStandIn s = new AdServerStandIn(port);
        s.serve();
        return s;
    }

    /** With noAd, checkStatus answers that no ad exists for this media user and detail serves none. */
    public synchronized void setNoAd(String mediaUserId, boolean noAd) {
        if (noAd) noAdUsers.add(mediaUserId); else noAdUsers.remove(mediaUserId);
    }

    /** The next detail served is this ad of the data file (otherwise the first one the user has not read). */
    public synchronized void setNextAd(String adId) {
        nextAdId = adId;
    }

    /** Absolute URL and length in milliseconds of every audio file the ads name. */
    public Map<String, Integer> audioDurations() {
        Map<String, Integer> m = new LinkedHashMap<>();
        audioSeconds.forEach((path, s) -> m.put(baseUrl + path, s * 1000));
        return m;
    }

    @Override
    protected Object route(String path, Map<String, String> p, HttpExchange ex) throws IOException {
        if (path.startsWith("voice/")) {
            record(path, p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        Session session = token == null ? null : sessions.get(token);
        switch (path) {
            case "voice/checkStatus": return checkStatus(p);
            case "voice/login": return login(p);
            case "voice/detail": return detail(session);
            case "voice/pageConfig": return ok(pageConfig);
            case "voice/matchContent": return matchContent(p);
            case "voice/readSuccess": return readSuccess(p, session);
            case "voice/moreAd": return moreAd(p);
            case "voice/retryInstall": return retryInstall(session);
            case "voice/report":
            case "voice/unreadExit":
            case "voice/install":
            case "voice/installSuccess":
            case "voice/audioPermission":
                return ok(null);
            default:
                if (path.startsWith("img/") && path.endsWith(".png")) return image(path);
                if (audioSeconds.containsKey(path)) return wav(audioSeconds.get(path));
                if (path.startsWith("download/") && path.endsWith(".apk")) return apk(path);
                if (path.startsWith("page/") && path.endsWith(".html")) return page(path);
                return null;
        }
    }

    // ---- voice/...

    private Object checkStatus(Map<String, String> p) {
        JsonObject app = app(p);
        if (app == null) return fail(1001, "appId或appSecret错误");
        if (blank(p.get("mediaUserId"))) return fail(1002, "用户id不能为空");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("adIsExist", adFor(p.get("appId"), p.get("mediaUserId")) != null);
        return ok(data);
    }

    private Object login(Map<String, String> p) {
        JsonObject app = app(p);
        if (app == null) return fail(1001, "appId或appSecret错误");
        if (blank(p.get("mediaUserId")) || blank(p.get("speechReward"))) return fail(1002, "用户id和用户奖励不能为空");
        Session s = new Session();
        s.appId = app.get("appId").getAsInt();
        s.mediaUserId = p.get("mediaUserId");
        s.reward = p.get("speechReward");
        s.trackId = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("isNewUser", knownUsers.add(s.appId + ":" + s.mediaUserId) ? 1 : 0);
        data.put("trackId", s.trackId);
        data.put("resourceName", app.get("resourceName").getAsString());
        data.put("resourceLogo", absolute(app.get("resourceLogo").getAsString()));
        return ok(data);
    }

    private Object detail(Session s) {
        if (s == null) return fail(401, "请先登录");
        JsonObject ad = adFor(String.valueOf(s.appId), s.mediaUserId);
        if (ad == null) return fail(1004, "暂无可领取的语音广告");
        nextAdId = null;
        Served sv = new Served();
        sv.ad = ad;
        sv.session = s;
        int logId = nextLogId++;
        served.put(logId, sv);
        JsonObject detail = ad.deepCopy();
        detail.addProperty("logId", String.valueOf(logId));
        for (String key : new String[]{"downloadUrl", "iconUrl", "packetImg", "audio"}) absolutize(detail, key);
        if (detail.has("packetImgList")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : detail.getAsJsonArray("packetImgList")) list.add(absolute(e.getAsString()));
            detail.add("packetImgList", list);
        }
        absolutize(detail.getAsJsonObject("advertAppInfo"), "privacyAgreement");
        absolutize(detail.getAsJsonObject("advertVoiceIntroduce"), "audio");
        absolutize(detail.getAsJsonObject("helpRead"), "beginAudio");
        return ok(detail);
    }

    // The text matches when, without punctuation and spaces, it contains the ad's slogan (its adContent).
    // Help reading (type 1) was read by the SDK itself, so there is no text to compare.
    private Object matchContent(Map<String, String> p) {
        int logId = (int) num(p.get("logId"));
        Served sv = served.get(logId);
        JsonObject ad = sv != null ? sv.ad : adById(p.get("adId"));
        if (ad == null) return fail(1004, "广告不存在");
        boolean help = num(p.get("type")) == 1;
        String slogan = letters(ad.get("adContent").getAsString());
        if (!help && (slogan.isEmpty() || !letters(String.valueOf(p.get("content"))).contains(slogan))) {
            return fail(9001, "朗读内容与广告语不一致");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("logId", logId);
        data.put("audio", absolute(successAudio));
        return ok(data);
    }

    // The landing page's data (its getOverPageData): the ad read and the reward the user gets.
    private Object readSuccess(Map<String, String> p, Session s) {
        if (s == null) return fail(401, "请先登录");
        JsonObject d = blank(p.get("data")) ? new JsonObject() : new JsonParser().parse(p.get("data")).getAsJsonObject();
        int logId = d.has("logId") ? (int) num(d.get("logId").getAsString()) : 0;
        Served sv = served.get(logId);
        if (sv == null || !sv.session.mediaUserId.equals(s.mediaUserId)) return fail(1004, "广告不存在");
        sv.read = true;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("logId", logId);
        data.put("adId", sv.ad.get("adId").getAsString());
        data.put("adName", sv.ad.get("adName").getAsString());
        data.put("reward", s.reward);
        data.put("fromPage", d.has("fromPage") ? d.get("fromPage").getAsInt() : 0);
        return ok(data);
    }

    // Page pageNo (from 1) of pageSize rows; total is the number of all rows.
    private Object moreAd(Map<String, String> p) {
        int pageNo = (int) Math.max(1, num(p.get("pageNo")));
        int pageSize = (int) Math.max(1, num(p.get("pageSize")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < moreAds.size() && list.size() < pageSize; i++) {
            JsonObject a = moreAds.get(i);
            String adId = a.get("adId").getAsString();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("logId", String.valueOf(40000 + Integer.parseInt(adId)));
            row.put("adId", adId);
            row.put("adName", a.get("adName").getAsString());
            row.put("iconUrl", baseUrl + "img/more-" + adId + ".png");
            row.put("url", baseUrl + "page/more-" + adId + ".html");
            row.put("packetImg", baseUrl + "img/more-" + adId + "-packet.png");
            row.put("adContent", a.get("adContent").getAsString());
            row.put("reward", a.get("reward").getAsString());
            list.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", moreAds.size());
        data.put("list", list);
        return ok(data);
    }

    // The latest app whose install was started (voice/install) for this user and not yet reported installed.
    private Object retryInstall(Session s) {
        if (s == null) return fail(401, "请先登录");
        List<Map<String, String>> installs = reports("voice/install");
        for (int i = installs.size() - 1; i >= 0; i--) {
            Served sv = served.get((int) num(installs.get(i).get("logId")));
            String pkg = installs.get(i).get("packageName");
            if (sv == null || !sv.session.mediaUserId.equals(s.mediaUserId)) continue;
            boolean installed = false;
            for (Map<String, String> r : reports("voice/installSuccess")) {
                installed |= ("package:" + pkg).equals(r.get("packageName")) || String.valueOf(pkg).equals(r.get("packageName"));
            }
            if (installed) continue;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("packageName", pkg);
            data.put("pageId", (int) num(sv.ad.get("pageId").getAsString()));
            data.put("adId", (int) num(sv.ad.get("adId").getAsString()));
            data.put("logId", (int) num(installs.get(i).get("logId")));
            data.put("titleId", (int) num(sv.ad.get("titleId").getAsString()));
            data.put("sloganId", (int) num(sv.ad.get("sloganId").getAsString()));
            return ok(data);
        }
        return fail(1004, "没有待安装的应用");
    }

    // ---- files

    // Silence: 8 kHz, 8-bit mono PCM.
    private static byte[] wav(int seconds) {
        int n = seconds * WAV_RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(WAV_RATE).putInt(WAV_RATE).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 0x80);
        return b.array();
    }

    private byte[] apk(String path) throws IOException {
        String pkg = path.substring("download/".length(), path.length() - ".apk".length());
        return zip("stand-in-app.txt", "package=" + pkg);
    }

    private byte[] page(String path) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><p>"
                + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers

    private JsonObject app(Map<String, String> p) {
        for (JsonObject a : apps) {
            if (a.get("appId").getAsString().equals(p.get("appId")) && a.get("appSecret").getAsString().equals(p.get("appSecret"))) {
                return a;
            }
        }
        return null;
    }

    // The ad to serve this user: the one set by setNextAd, else the first the user has not read yet.
    private JsonObject adFor(String appId, String mediaUserId) {
        if (noAdUsers.contains(mediaUserId)) return null;
        if (nextAdId != null) return adById(nextAdId);
        for (JsonObject ad : ads) {
            boolean read = false;
            for (Served sv : served.values()) {
                read |= sv.read && sv.ad == ad && String.valueOf(sv.session.appId).equals(appId)
                        && sv.session.mediaUserId.equals(mediaUserId);
            }
            if (!read) return ad;
        }
        return null;
    }

    private JsonObject adById(String adId) {
        for (JsonObject ad : ads) if (ad.get("adId").getAsString().equals(adId)) return ad;
        return null;
    }

    private void absolutize(JsonObject o, String key) {
        if (o != null && o.has(key) && !o.get(key).isJsonNull()) o.addProperty(key, absolute(o.get(key).getAsString()));
    }

    private static String letters(String s) {
        StringBuilder b = new StringBuilder();
        s.codePoints().filter(Character::isLetterOrDigit).forEach(c -> b.appendCodePoint(Character.toLowerCase(c)));
        return b.toString();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", OK);
        m.put("msg", "ok");
        m.put("data", data);
        return m;
    }

    @Override
    protected Object error(int code, String msg) {
        return fail(code, msg);
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", null);
        return m;
    }
}
