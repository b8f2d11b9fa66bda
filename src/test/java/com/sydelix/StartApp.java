/*
 * Prepares the device-side replacements and opens one activity to look at, with no assertions. The
 * seed tables are copied and the file server started before the system properties that name them
 * are set. All of that happens before the activity is built, because BmobStore.dir reads
 * bmob.data.dir on each call and image and clip requests go through the proxies set here.
 */
package com.sydelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.sydelix.sajiao.http.HttpResponseApi;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: mvn -B -ntp test -Pstart [-Dstart.activity=com.sydelix.sajiao.activity.HuaTiActivity].
 * Does the host's part: seeds the Bmob replacement from stubs/seed, serves its files on 127.0.0.1, names the
 * sample QQ account, starts the LAUNCHER activity (or the one named), prints the texts shown and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        File data = new File("target/bmob-data").getAbsoluteFile();
        File files = new File(data, "files");
        files.mkdirs();
        // stubs/seed must exist. Its files overwrite earlier copies, but tables written by earlier
        // runs that have no seed file stay.
        for (File seed : new File("stubs/seed").listFiles()) {
            if (seed.isFile()) Files.copy(seed.toPath(), new File(data, seed.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Port 0 lets the system pick a free port, which is read back with getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the last path segment is used, so a request for /m/c.mp3 is answered from
            // files/c.mp3.
            File f = new File(files, new File(exchange.getRequestURI().getPath()).getName());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A length of -1 tells HttpServer there is no body; it is used for a missing file and
            // an empty one alike.
            exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("bmob.data.dir", data.getPath());
        System.setProperty("bmob.file.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.setProperty("qq.account", new File("stubs/seed/qq-account.json").getAbsolutePath());
        // every plain-HTTP request (images, clips) goes to the local server, none leaves this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        HttpResponseApi.client.setProxy("127.0.0.1", server.getAddress().getPort());

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String cls = System.getProperty("start.activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // When no start.activity is given, the first LAUNCHER activity of the package is used; an
        // app with none would fail on get(0).
        if (cls.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            cls = found.get(0).activityInfo.name;
        }
        System.out.println("starting " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        Activity a = Robolectric.buildActivity(c, intent.setClassName(pkg, cls)).setup().get();
        // Twenty rounds of running the main looper with 100 ms pauses give background loads about
        // two seconds to post their results. Anything that arrives later is missing from the dump
        // and the screenshot.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View decor = a.getWindow().getDecorView();
        dump(decor);
        // At xhdpi (2 px per dp) the w360dp-h640dp configuration gives a decor view of up to 720
        // by 1280 pixels, and that sets the PNG's size.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + c.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        server.stop(0);
    }

    static void dump(View v) {
        // Skips any view that is not shown, along with its whole subtree. Prints TextView texts
        // depth first, including buttons and edit fields.
        if (!v.isShown()) return;
        if (v instanceof TextView) System.out.println("TEXT: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
        }
    }
}
