package com.calbevan.lapz;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Seeds and removes backend rows through the Parse REST API with the master key, so a test can
 * set up exactly the data its screen reads and clean up after itself. Each created row is
 * remembered and {@link #cleanUp()} deletes them all.
 */
public final class ParseRest {
    public static final String SERVER = "https://www.app-backend.example/";
    private static final List<String> created = new ArrayList<>();

    private ParseRest() {
    }

    public static JSONObject call(String method, String path, String body, String contentType) throws Exception {
        return new JSONObject(send(method, SERVER + path, body == null ? null : body.getBytes(StandardCharsets.UTF_8), contentType));
    }

    static String send(String method, String url, byte[] body, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "lapz-test-app");
        c.setRequestProperty("X-Parse-Master-Key", "lapz-test-master");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        String text = bytes.toString("UTF-8");
        if (status >= 400) {
            throw new IOException(method + " " + url + " -> " + status + " " + text);
        }
        return text;
    }

    /** Creates a row (a user for class "_User") and returns its objectId. */
    public static String create(String className, JSONObject fields) throws Exception {
        String path = className.equals("_User") ? "parse/users" : "parse/classes/" + className;
        String id = call("POST", path, fields.toString(), "application/json").getString("objectId");
        created.add(className + "/" + id);
        return id;
    }

    public static JSONObject get(String className, String id) throws Exception {
        return call("GET", classPath(className) + "/" + id, null, null);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        return call("GET", classPath(className) + "?limit=1000&where=" + URLEncoder.encode(where.toString(), "UTF-8"),
                null, null).getJSONArray("results");
    }

    /** Uploads a file and returns it as a Parse File value ({__type, name, url}). */
    public static JSONObject file(String name, byte[] data, String contentType) throws Exception {
        JSONObject stored = new JSONObject(send("POST", SERVER + "parse/files/" + name, data, contentType));
        return new JSONObject().put("__type", "File").put("name", stored.getString("name")).put("url", stored.getString("url"));
    }

    /** Uploads a small PNG of one colour and returns it as a Parse File value. */
    public static JSONObject image(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return file("seed.png", png.toByteArray(), "image/png");
    }

    public static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /** Deletes every row matching where (rows the app itself created). */
    public static void deleteWhere(String className, JSONObject where) throws Exception {
        JSONArray rows = find(className, where);
        for (int i = 0; i < rows.length(); i++) {
            call("DELETE", classPath(className) + "/" + rows.getJSONObject(i).getString("objectId"), null, null);
        }
    }

    /** Deletes every row this helper created, newest first. */
    public static void cleanUp() throws Exception {
        for (int i = created.size() - 1; i >= 0; i--) {
            String[] row = created.get(i).split("/");
            try {
                call("DELETE", classPath(row[0]) + "/" + row[1], null, null);
            } catch (Exception alreadyGone) {
                // removed by the test itself
            }
        }
        created.clear();
    }

    /** The mails the backend has sent, oldest first. */
    public static JSONArray mails() throws Exception {
        return new JSONArray(send("GET", SERVER + "__test/mail", null, null));
    }

    /** How many password-reset mails the backend has sent to email. */
    public static int resetMails(String email) throws Exception {
        JSONArray mails = mails();
        int count = 0;
        for (int i = 0; i < mails.length(); i++) {
            JSONObject mail = mails.getJSONObject(i);
            if (email.equals(mail.optString("to")) && "passwordReset".equals(mail.optString("kind"))) {
                count++;
            }
        }
        return count;
    }

    private static String classPath(String className) {
        return className.equals("_User") ? "parse/users" : "parse/classes/" + className;
    }
}
