// The endpoints of the backend stand-in (a stand-in for the app's own server, see BackendStandIn) and the in-memory
// state they work on, seeded from stubs/backend/seed.json. Each endpoint is one route(...) line in the constructor;
// paths are those of the app's Retrofit interfaces (app.terms.*Api, api.*Api) under /api/.
package backend;

import backend.BackendStandIn.Part;
import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public final class Endpoints {
    private static final int PER_PAGE = 20;
    private static final byte[] PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> loginTokens = new HashMap<>();
    private final List<Map<String, Object>> apps;
    private final Map<String, Map<String, Object>> distributions = new LinkedHashMap<>();
    private final List<Map<String, Object>> comments;
    private final List<Map<String, Object>> mutes = new ArrayList<>();
    private final Map<String, Object> terms;
    private final Set<String> termsAccepted = new HashSet<>();
    /** Served under /files/: the revisions' APKs and the comments' images. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, Object>> assets = new HashMap<>();
    /** What the app has posted: reports, installs, removals, updates, logcats, reviews, devices, captures, device states. */
    public final List<Map<String, Object>> posted = new ArrayList<>();
    private int nextId = 1;

    Endpoints(BackendStandIn server, Path seedFile) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) longs(BackendStandIn.JSON.fromJson(Files.readString(seedFile)));
        for (Map<String, Object> user : (List<Map<String, Object>>) seed.get("users")) {
            users.put((String) user.get("name"), user);
            loginTokens.put((String) user.get("login_token"), (String) user.get("name"));
        }
        apps = (List<Map<String, Object>>) seed.get("apps");
        for (Map<String, Object> app : apps) {
            for (Map<String, Object> revision : revisions(app)) files.put(apkPath(app, revision), apk(app, revision));
        }
        for (Map<String, Object> distribution : (List<Map<String, Object>>) seed.get("distributions")) {
            distributions.put((String) distribution.get("access_key"), distribution);
        }
        comments = (List<Map<String, Object>>) seed.get("comments");
        comments.forEach(c -> c.put("id", (long) nextId++));
        comments.forEach(c -> ((List<String>) c.getOrDefault("images", List.of())).forEach(path -> files.put(path, PNG)));
        terms = (Map<String, Object>) seed.get("terms");
        termsAccepted.addAll((List<String>) terms.get("accepted_by"));

        // sessions
        server.route("POST", "/api/sessions", false, r -> {
            Map<String, String> form = r.form();
            for (Map<String, Object> user : users.values()) {
                if (user.get("email").equals(form.get("email")) && user.get("password").equals(form.get("password"))) {
                    return login((String) user.get("name"));
                }
            }
            throw Reply.error(401, "unauthorized", "invalid email or password");
        });
        server.route("POST", "/api/sessions/token", false, r -> {
            String user = loginTokens.remove(r.form().get("token"));
            if (user == null) throw Reply.error(401, "invalid_onetime_session", "This login link is not valid any more");
            return login(user);
        });
        server.route("DELETE", "/api/sessions", true, r -> {
            tokens.remove(token(r.header("Authorization")));
            return message("Logged out");
        });
        server.route("GET", "/api/sessions/new", false, r -> {
            if (r.header("Authorization") == null) throw unauthenticated();
            userOfToken(r.header("Authorization"));
            return Reply.redirect(r.query("return_to"));
        });

        // devices and terms
        server.route("POST", "/api/devices", false, r -> {
            Map<String, Object> device = new LinkedHashMap<>(r.form());
            device.put("kind", "device");
            if (r.header("Authorization") != null) device.put("user", tokens.get(token(r.header("Authorization"))));
            posted.add(device);
            return message("Registered");
        });
        server.route("GET", "/api/terms", true, r -> {
            boolean updated = !termsAccepted.contains(r.user);
            return results(map("terms", updated ? terms.get("content") : null, "is_updated", updated,
                "terms_released_at", updated ? terms.get("released_at") : null,
                "terms_effective_since_at", updated ? terms.get("effective_since_at") : null));
        });
        server.route("POST", "/api/terms/accept", true, r -> {
            termsAccepted.add(r.user);
            return message("Accepted");
        });

        // apps and their revisions
        server.route("GET", "/api/apps", true, r -> {
            List<Object> mine = new ArrayList<>(), shared = new ArrayList<>(), joined = new ArrayList<>();
            for (Map<String, Object> app : apps) {
                if (app.get("owner").equals(r.user)) mine.add(appPackage(r, app, latest(app)));
                else if (((List<String>) app.get("members")).contains(r.user)) shared.add(appPackage(r, app, latest(app)));
            }
            for (Map<String, Object> d : distributions.values()) {
                if (testers(d).containsKey(r.user)) joined.add(distribution(r, d));
            }
            return results(map("my_apps", mine, "shared_apps", shared, "distributions", joined));
        });
        server.route("GET", "/api/apps/{owner}/{package}/revisions", true, r -> {
            Map<String, Object> app = visibleApp(r);
            List<Map<String, Object>> newest = new ArrayList<>(revisions(app));
            newest.sort(Comparator.comparing(rev -> -(long) rev.get("revision")));
            return results(page(newest.stream().map(rev -> appPackage(r, app, rev)).toList(), r.query("page")));
        });
        server.route("GET", "/api/apps/{owner}/{package}/revisions/{revision}", true, r -> {
            Map<String, Object> app = visibleApp(r);
            for (Map<String, Object> rev : revisions(app)) {
                if (rev.get("revision").toString().equals(r.param("revision"))) return results(appPackage(r, app, rev));
            }
            throw notFound();
        });

        server.route("GET", "/api/apps/{owner}/{package}/distributions", true, r -> {
            Map<String, Object> app = visibleApp(r);
            String key = app.get("owner") + "/" + app.get("package_name");
            return results(map("distributions", distributions.values().stream().filter(d -> d.get("app").equals(key))
                .map(d -> distribution(r, d)).toList()));
        });

        // distributions
        server.route("GET", "/api/distributions/{id}", true, r -> {
            Map<String, Object> d = distribution(r.param("id"));
            if (!canSee(r.user, d)) checkPassKey(d, r.query("pass_key"));
            return results(distribution(r, d));
        });
        // a guest (no token) joins under its display name, which no other tester of the distribution may have
        server.route("POST", "/api/distributions/{id}/join", false, r -> {
            Map<String, Object> d = distribution(r.param("id"));
            Map<String, String> form = r.form();
            checkPassKey(d, form.get("pass_key"));
            String name = form.get("display_name");
            String tester = r.header("Authorization") != null ? userOfToken(r.header("Authorization")) : "guest:" + name;
            if (testers(d).entrySet().stream().anyMatch(t -> !t.getKey().equals(tester) && name != null && name.equals(t.getValue()))) {
                throw Reply.error(422, "invalid_request_params", "The name is already taken");
            }
            testers(d).put(tester, name);
            return results(map("identifier", identifier(d, tester), "message", "Joined " + d.get("title")));
        });
        server.route("DELETE", "/api/distributions/{id}/join", true, r -> {
            testers(distribution(r.param("id"))).remove(r.user);
            return message("Left");
        });
        server.route("GET", "/api/distributions/{id}/violation_report_url", true, r ->
            results(map("url", "https://" + r.header("Host") + "/distributions/" + visibleDistribution(r).get("access_key") + "/violations/new")));
        server.route("POST", "/api/distributions/{id}/reviews", true, r -> record(r, "review", r.form()));
        server.route("POST", "/api/(?<target>distributions/{id}|apps/{owner}/{package})/(?<kind>reports|installs|removals|updates|logcats)",
            true, r -> record(r, r.param("kind"), r.form()));

        // the comment board
        server.route("GET", "/api/distributions/{id}/comments", true, r -> {
            Map<String, Object> d = visibleDistribution(r);
            // the authors the caller muted are left out of the caller's board
            List<Map<String, Object>> newest = comments.stream().filter(c -> c.get("distribution").equals(d.get("access_key")))
                .filter(c -> mutes.stream().noneMatch(m -> m.get("user").equals(r.user) && m.get("muted").equals(c.get("user"))
                    && m.get("distribution").equals(c.get("distribution"))))
                .sorted(Comparator.comparing(c -> -(long) c.get("id"))).toList();
            return results(page(newest.stream().map(c -> comment(r, c)).toList(), r.query("page")));
        });
        server.route("POST", "/api/distributions/{id}/comments", true, r -> {
            Map<String, Object> d = visibleDistribution(r);
            long id = nextId++;
            Map<String, Object> comment = map("id", id, "distribution", d.get("access_key"), "user", r.user,
                "created_at", System.currentTimeMillis() / 1000, "images", new ArrayList<String>());
            for (Part part : r.parts()) {
                if (part.filename() != null) {
                    String path = "comments/" + id + "/" + part.filename();
                    files.put(path, part.data());
                    ((List<String>) comment.get("images")).add(path);
                } else if (part.name().equals("in_reply_to")) {
                    comment.put("parent_id", Long.parseLong(new String(part.data(), UTF_8)));
                } else {
                    comment.put(part.name(), new String(part.data(), UTF_8));
                }
            }
            comments.add(comment);
            return results(comment(r, comment));
        });
        server.route("DELETE", "/api/distributions/{id}/comments/{comment}", true, r -> {
            Map<String, Object> comment = comment(r);
            if (!comment.get("user").equals(r.user)) {
                throw Reply.error(403, "forbidden_action", "Only its author can delete a comment");
            }
            comments.remove(comment);
            return message("Deleted");
        });
        server.route("GET", "/api/distributions/{id}/comments/{comment}/violation_report_url", true, r ->
            results(map("url", "https://" + r.header("Host") + "/comments/" + comment(r).get("id") + "/violations/new")));
        server.route("POST", "/api/distributions/{id}/comments/{comment}/mute", true, r -> {
            Map<String, Object> comment = comment(r);
            mutes.add(map("id", (long) nextId++, "user", r.user, "muted", comment.get("user"),
                "distribution", comment.get("distribution"), "created_at", date(System.currentTimeMillis())));
            return message("Muted");
        });
        server.route("GET", "/api/comment_mutes", true, r -> map("comment_mutes", mutes.stream()
            .filter(m -> m.get("user").equals(r.user)).map(this::mutedComment).toList()));
        server.route("DELETE", "/api/comment_mutes/{mute}", true, r -> {
            if (!mutes.removeIf(m -> m.get("user").equals(r.user) && m.get("id").toString().equals(r.param("mute")))) throw notFound();
            return message("Unmuted");
        });

        // device captures: assets are uploaded to /storage/ (the stand-in of the object storage) before the capture
        server.route("POST", "/api/devices/{device}/capture_assets", true, r -> {
            Map<String, Object> asset = new LinkedHashMap<>(r.json());
            String id = UUID.randomUUID().toString();
            asset.putAll(map("id", id, "device", r.param("device"), "user", r.user, "state", "reserved"));
            assets.put(id, asset);
            return map("asset", uploadable(r, asset));
        });
        server.route("PUT", "/api/devices/{device}/capture_assets/{asset}", true, r -> {
            Map<String, Object> asset = asset(r);
            asset.putAll(r.json());
            return map("asset", uploadable(r, asset));
        });
        server.route("PUT", "/storage/{asset}", false, r -> {
            Map<String, Object> asset = assets.get(r.param("asset"));
            if (asset == null) throw notFound();
            String md5 = md5(r.body);
            if (!md5.equals(r.header("Content-MD5")) || !md5.equals(asset.get("base64_content_md5"))) {
                throw Reply.error(400, "invalid_request_params", "Content-MD5 does not match");
            }
            files.put("assets/" + asset.get("id"), r.body);
            asset.put("state", "uploaded");
            return new Reply(200, null, new byte[0]);
        });
        server.route("POST", "/api/devices/{device}/capture_assets/{asset}/verify", true, r -> {
            Map<String, Object> asset = asset(r);
            byte[] data = files.get("assets/" + asset.get("id"));
            boolean verified = data != null && data.length == ((Number) asset.get("content_length")).longValue()
                && md5(data).equals(asset.get("base64_content_md5"));
            if (verified) asset.put("state", "verified");
            return map("id", asset.get("id"), "verified", verified, "verifiable", data != null);
        });
        server.route("POST", "/api/devices/{device}/captures", true, r -> {
            Map<String, Object> capture = r.json();
            for (Object id : (List<Object>) capture.get("asset_ids")) {
                Map<String, Object> asset = assets.get(String.valueOf(id));
                if (asset == null || !asset.get("state").equals("verified")) {
                    throw Reply.error(422, "invalid_request_entity", "Asset " + id + " is not verified");
                }
            }
            String id = UUID.randomUUID().toString();
            record(r, "capture", map("id", id, "device", r.param("device"), "request", capture));
            // the capture's page is for browsers, which the app opens on https only
            return map("device_capture", map("id", id, "url", "https://" + r.header("Host") + "/captures/" + id,
                "created_at", date(System.currentTimeMillis())));
        });

        // the device states an SDK client app reported for a capture (event_token = the capture id)
        server.route("POST", "/api/devices/{device}/snapshot_devices", true, r ->
            record(r, "device_states", map("device", r.param("device"), "request", r.json())));

        // files: revisions' APKs (with ranges), comment images, icons
        server.route("GET", "/files/(?<path>.+)", false, r -> {
            byte[] data = files.get(r.param("path"));
            if (data == null) throw notFound();
            String range = r.header("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            if (from >= data.length && data.length > 0) throw new Reply(416, null, new byte[0]).with("Content-Range", "bytes */" + data.length);
            Reply reply = new Reply(from > 0 ? 206 : 200, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, data.length))
                .with("Accept-Ranges", "bytes");
            return from > 0 ? reply.with("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length) : reply;
        });
        server.route("GET", "/icons/{name}", false, r -> new Reply(200, "image/png", PNG));
    }

    /** The account of an "Authorization: token ..." header; 401 when no account has that token. */
    String userOfToken(String authorization) {
        String user = tokens.get(token(authorization));
        if (user == null) throw unauthenticated();
        return user;
    }

    /** Publishes a new version of the terms of use: every account is asked to accept it again. */
    public void publishTerms(String content) {
        terms.put("content", content);
        termsAccepted.clear();
    }

    private static String token(String authorization) {
        return authorization.startsWith("token ") ? authorization.substring(6) : authorization;
    }

    private Map<String, Object> login(String name) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, name);
        return results(map("api_token", token, "name", name, "user", user(name)));
    }

    private Map<String, Object> record(Request r, String kind, Map<String, ?> fields) {
        Map<String, Object> entry = new LinkedHashMap<>(fields);
        entry.putAll(map("kind", kind, "user", r.user, "path", r.exchange.getRequestURI().getPath()));
        posted.add(entry);
        return message("Received");
    }

    // lookups that end the request with 403/404

    private Map<String, Object> app(String owner, String packageName) {
        return apps.stream().filter(a -> a.get("owner").equals(owner) && a.get("package_name").equals(packageName))
            .findFirst().orElseThrow(Endpoints::notFound);
    }

    private Map<String, Object> visibleApp(Request r) {
        Map<String, Object> app = app(r.param("owner"), r.param("package"));
        if (!app.get("owner").equals(r.user) && !((List<String>) app.get("members")).contains(r.user)) throw notFound();
        return app;
    }

    private Map<String, Object> distribution(String key) {
        Map<String, Object> d = distributions.get(key);
        if (d == null) throw Reply.error(404, "resource_not_found", "distribution not found");
        return d;
    }

    private Map<String, Object> visibleDistribution(Request r) {
        Map<String, Object> d = distribution(r.param("id"));
        if (!canSee(r.user, d)) throw notFound();
        return d;
    }

    private boolean canSee(String user, Map<String, Object> d) {
        return owner(d).equals(user) || testers(d).containsKey(user);
    }

    private static void checkPassKey(Map<String, Object> d, String passKey) {
        if (d.get("pass_key") != null && !d.get("pass_key").equals(passKey)) {
            throw Reply.error(403, "invalid_distribution_passkey", "invalid key");
        }
    }

    private Map<String, Object> comment(Request r) {
        Map<String, Object> d = visibleDistribution(r);
        return comments.stream().filter(c -> c.get("distribution").equals(d.get("access_key"))
            && c.get("id").toString().equals(r.param("comment"))).findFirst().orElseThrow(Endpoints::notFound);
    }

    private Map<String, Object> asset(Request r) {
        Map<String, Object> asset = assets.get(r.param("asset"));
        if (asset == null || !asset.get("user").equals(r.user)) throw notFound();
        return asset;
    }

    // the JSON of the API's entities (com.zenvevex.api.entity.*)

    private Map<String, Object> user(String name) {
        return map("name", name, "profile_icon", users.get(name).get("profile_icon"));
    }

    private Map<String, Object> appPackage(Request r, Map<String, Object> app, Map<String, Object> rev) {
        byte[] apk = files.get(apkPath(app, rev));
        return map("name", app.get("name"), "user", map("name", app.get("owner")), "package_name", app.get("package_name"),
            "revision", rev.get("revision"), "file", r.baseUrl() + "/files/" + apkPath(app, rev), "file_size", (long) apk.length,
            "md5", rev.containsKey("md5") ? rev.get("md5") : hex("MD5", apk), "icon", app.get("icon"), "message", rev.get("message"), "signature", signature(app, apk),
            "version_code", rev.get("version_code"), "version_name", rev.get("version_name"),
            "sdk_version", rev.get("sdk_version"), "target_sdk_version", rev.get("target_sdk_version"),
            "sdk_abilities", app.get("sdk_abilities"), "embedded_sdk", rev.get("embedded_sdk"));
    }

    private Map<String, Object> distribution(Request r, Map<String, Object> d) {
        String[] app = ((String) d.get("app")).split("/");
        Map<String, Object> application = app(app[0], app[1]);
        Map<String, Object> rev = revisions(application).stream().filter(x -> x.get("revision").equals(d.get("revision")))
            .findFirst().orElseThrow();
        return map("access_key", d.get("access_key"), "title", d.get("title"), "description", d.get("description"),
            "release_note", d.get("release_note"), "updated_at", d.get("updated_at"),
            "application", appPackage(r, application, rev), "display_name", testers(d).get(r.user), "extension_type", null);
    }

    private Map<String, Object> comment(Request r, Map<String, Object> c) {
        Map<String, Object> d = distribution((String) c.get("distribution"));
        String author = (String) c.get("user");
        Object parentId = c.get("parent_id");
        String parentAuthor = comments.stream().filter(p -> p.get("id").equals(parentId)).map(p -> (String) p.get("user"))
            .findFirst().orElse(null);
        long replies = comments.stream().filter(p -> c.get("id").equals(p.get("parent_id"))).count();
        List<String> images = (List<String>) c.getOrDefault("images", List.of());
        return map("id", c.get("id"), "message", c.get("message"), "created_at", c.get("created_at"),
            "display_name", testers(d).getOrDefault(author, author), "identifier", identifier(d, author), "user", user(author),
            "violated", false, "parent_id", parentId, "parent_author", parentAuthor, "replies", replies,
            "is_admin", owner(d).equals(author), "image_urls", images.stream().map(p -> r.baseUrl() + "/files/" + p).toList());
    }

    private Map<String, Object> mutedComment(Map<String, Object> mute) {
        String muted = (String) mute.get("muted");
        Map<String, Object> device = map("serial_name", identifier(distribution((String) mute.get("distribution")), muted),
            "created_at", mute.get("created_at"), "updated_at", mute.get("created_at"));
        return map("id", mute.get("id"), "muted_device", device, "muted_device_user",
            map("display_name", muted, "profile_icon_url", users.get(muted).get("profile_icon")),
            "created_at", mute.get("created_at"), "updated_at", mute.get("created_at"));
    }

    private static Map<String, Object> uploadable(Request r, Map<String, Object> asset) {
        String state = asset.get("state").equals("verified") ? "verified" : "reserved";
        return map("id", asset.get("id"), "state", state, "uploadable_url", r.baseUrl() + "/storage/" + asset.get("id"));
    }

    private static Map<String, Object> page(List<?> all, String page) {
        int current = page == null ? 1 : Integer.parseInt(page);
        int from = Math.min((current - 1) * PER_PAGE, all.size());
        return map("entries", all.subList(from, Math.min(from + PER_PAGE, all.size())), "current_page", current,
            "per_page", PER_PAGE, "total_entries", all.size(), "total_pages", (all.size() + PER_PAGE - 1) / PER_PAGE);
    }

    // helpers

    private static List<Map<String, Object>> revisions(Map<String, Object> app) {
        return (List<Map<String, Object>>) app.get("revisions");
    }

    private static Map<String, Object> latest(Map<String, Object> app) {
        return revisions(app).stream().max(Comparator.comparing(rev -> (long) rev.get("revision"))).orElseThrow();
    }

    private static Map<String, String> testers(Map<String, Object> d) {
        return (Map<String, String>) d.get("testers");
    }

    private static String owner(Map<String, Object> d) {
        return ((String) d.get("app")).split("/")[0];
    }

    private static String identifier(Map<String, Object> d, String user) {
        return hex("SHA-1", (d.get("access_key") + "/" + user).getBytes(UTF_8)).substring(0, 12);
    }

    /** The SHA-1 of the signing certificate in the APK's signature block; a zip made at start has none and gets "signing key of <owner>". */
    static String signature(Map<String, Object> app, byte[] apk) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().matches("META-INF/[^/]+\\.RSA")) {
                    return hex("SHA-1", CertificateFactory.getInstance("X.509").generateCertificates(zip).iterator().next().getEncoded());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return hex("SHA-1", ("signing key of " + app.get("owner")).getBytes(UTF_8));
    }

    private static String apkPath(Map<String, Object> app, Map<String, Object> rev) {
        return "apk/" + app.get("owner") + "/" + app.get("package_name") + "/" + rev.get("revision") + ".apk";
    }

    /** A revision's APK: stubs/backend/apk/<owner>/<package>/<revision>.apk, else a tiny zip made at start (its size goes into the AppPackage JSON). */
    private static byte[] apk(Map<String, Object> app, Map<String, Object> rev) throws IOException {
        Path file = Path.of("stubs/backend", apkPath(app, rev));
        if (Files.exists(file)) return Files.readAllBytes(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("package=" + app.get("package_name") + " versionCode=" + rev.get("version_code")).getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(millis);
    }

    /** Whole JSON numbers as Long (the seed is read with Moshi, which gives Double). */
    private static Object longs(Object value) {
        if (value instanceof Double d && d == Math.rint(d)) return d.longValue();
        if (value instanceof Map<?, ?> m) ((Map<Object, Object>) m).replaceAll((k, v) -> longs(v));
        if (value instanceof List<?> l) ((List<Object>) l).replaceAll(Endpoints::longs);
        return value;
    }

    private static Map<String, Object> results(Object value) {
        return map("results", value);
    }

    private static Map<String, Object> message(String text) {
        return results(map("message", text));
    }

    private static Reply notFound() {
        return Reply.error(404, "resource_not_found", "Not found");
    }

    private static Reply unauthenticated() {
        return Reply.error(401, "unauthorized", "You are not authenticated");
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
