package ir.eltevan.app.chidane;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Runs the app as the host would: the stand-in server up, activities started from the intents the app sends. */
public class AppRun {
    static final String BUILD = System.getProperty("build.dir", "target");
    static final String BASE = System.getProperty("project.basedir", ".");
    static Process server;
    public static final List<String> screens = new ArrayList<>();
    static final java.util.Locale LOCALE = java.util.Locale.getDefault();

    public static synchronized void startServer() throws Exception {
        if (server != null && server.isAlive()) return;
        String cp = BUILD + "/stub-server/classes" + File.pathSeparator + BUILD + "/stub-server/json.jar";
        server = new ProcessBuilder("java", "-cp", cp, "stubs.server.StubServer",
                BASE + "/stubs/server/seed.json", BUILD + "/stub-server/server.p12", "--bind", System.getProperty("stub.ip", "127.0.0.1"))
                .redirectErrorStream(true).start();
        java.io.PrintStream log = new java.io.PrintStream(new FileOutputStream(new File(BUILD, "stub-server.log"), true), true);
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("stub server ready")) { }
        if (line == null) throw new IllegalStateException("stub server did not start");
        new Thread(() -> { try { String l; while ((l = out.readLine()) != null) log.println(l); } catch (Exception ignored) { } }).start();
        Runtime.getRuntime().addShutdownHook(new Thread(AppRun::stopServer));
    }

    public static synchronized void stopServer() {
        if (server == null) return;
        server.destroy();
        try { server.waitFor(); } catch (InterruptedException ignored) { }
        server = null;
    }

    /** Starts an activity from the launcher intent, as the launcher does, in the locale a new process has. */
    public static <T extends Activity> T launch(Class<T> cls) {
        java.util.Locale.setDefault(LOCALE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return show(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /** Lets the app run (main looper and its network threads) until it starts an activity of the given class, then starts it. */
    public static <T extends Activity> T next(Class<T> cls, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowApplication app = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent intent = app.getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                return show(Robolectric.buildActivity(cls, intent).setup().get());
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not open " + cls.getSimpleName());
    }

    /** True when the last request the stand-in answered that starts so (as "GET /api/faq?") came over https. */
    public static boolean overHttps(String request) throws java.io.IOException {
        String last = "";
        for (String line : java.nio.file.Files.readAllLines(new File(BUILD, "stub-server.log").toPath()))
            if (line.startsWith(request)) last = line;
        return last.endsWith(" https");
    }

    /** Lets the app run for a while. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Lets the work a test started end inside that test, so that none of it runs into the next. */
    public static void settle() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do run(300); while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end);
    }

    /** Notes the screen reached and saves it as PNG where native graphics draw. */
    static <T extends Activity> T show(T activity) {
        screens.add(activity.getClass().getSimpleName());
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        try {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File dir = new File(BUILD, "screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, screens.size() + "-" + activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable ignored) {
        }
        return activity;
    }
}
