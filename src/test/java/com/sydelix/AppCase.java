package com.sydelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.sydelix.sajiao.activity.MainActivity;
import com.sydelix.sajiao.http.HttpResponseApi;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Base of the tests: each test runs on a fresh App with an empty Bmob replacement folder (the app's files dir). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected HttpServer server;

    @Before
    public void resetHost() {
        System.clearProperty("qq.account");
        System.clearProperty("bmob.data.dir");
        System.setProperty("bmob.file.url", "http://127.0.0.1:1/");
        MainActivity.WhichJingru = 0;
        ImageLoader.getInstance().denyNetworkDownloads(true); // images of the fixed file host are never fetched
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
            HttpResponseApi.client = new AsyncHttpClient();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds or 5 s pass; answers of the stubs and downloads come there. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names a QQ account (a JSON profile file) for the sign-in stand-in. */
    protected static void qqAccount(String nickname, String figure) throws Exception {
        File f = File.createTempFile("qq-", ".json");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("{\"nickname\":\"" + nickname + "\",\"gender\":\"女\",\"city\":\"深圳\",\"figureurl_qq_2\":\""
                    + figure + "\",\"openid\":\"oid-" + nickname + "\",\"access_token\":\"tok-" + nickname + "\"}").getBytes("UTF-8"));
        }
        System.setProperty("qq.account", f.getPath());
    }

    /** Writes a table of the Bmob replacement as it keeps it (rows with given objectIds). */
    protected static void table(String name, String rowsJson) throws Exception {
        File dir = new File(app().getFilesDir(), "bmob");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".json"))) {
            out.write(rowsJson.getBytes("UTF-8"));
        }
    }

    /** The rows of a table as the Bmob replacement keeps them. */
    protected static JSONArray server(String table) {
        try {
            return JSON.parseArray(new String(Files.readAllBytes(new File(app().getFilesDir(), "bmob/" + table + ".json").toPath()), "UTF-8"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static JSONObject server(String table, String id) {
        for (Object o : server(table)) if (id.equals(((JSONObject) o).getString("objectId"))) return (JSONObject) o;
        return null;
    }

    /** The next query of table fails (its file can't be read) while scroll runs; its error is toasted, then the table is back. */
    protected static void failNextPage(String table, Runnable scroll) throws Exception {
        File f = new File(app().getFilesDir(), "bmob/" + table + ".json");
        byte[] rows = Files.readAllBytes(f.toPath());
        Files.write(f.toPath(), "{".getBytes());
        ShadowToast.reset();
        scroll.run();
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        Files.write(f.toPath(), rows);
    }

    /** Serves body (or 404 when null) on 127.0.0.1 and points the app's HTTP client at it as its proxy. */
    protected void serve(byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpResponseApi.client.setProxy("127.0.0.1", server.getAddress().getPort());
    }
}
