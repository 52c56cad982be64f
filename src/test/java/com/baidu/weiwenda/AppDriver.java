package com.baidu.weiwenda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi.SapiContext;
import com.baidu.weiwenda.activity.MainTabActivity;
import com.baidu.weiwenda.activity.SplashActivity;
import com.baidu.weiwenda.config.Config;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.utils.TipHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * Test helper: the stand-in server on a free port, the app pointed at it through the proxy and
 * passport settings, and the app's screens followed from its start as Android would open them.
 */
public class AppDriver
{
	public static final String PASSWORD = "secret12";
	private static final Charset GBK = Charset.forName("GBK");

	public final StandInServer server;
	public final Application app = RuntimeEnvironment.getApplication();

	/** A user of the stand-in service. */
	public static class Account
	{
		public String uid;
		public String name;
		public String bduss;
	}

	public AppDriver() throws Exception
	{
		resetStatics();
		server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		prefs().edit().putString("passport_ip", "127.0.0.1:" + server.getPort()).commit();
	}

	public void close()
	{
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// The app's request threads end once the server is gone; none may reach the next test's app.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.baidu.")) {
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * The app keeps its controllers, contexts and caches in static fields, which outlive a test in
	 * Robolectric's class loader; each test starts the app afresh, as a new process would.
	 */
	private static void resetStatics() throws Exception
	{
		File root = new File("target/classes");
		reset(root, root);
		// TipHelper keeps its tip view, window manager and toasts in static fields of Android types;
		// a tip left by an earlier test would be removed from that test's window manager.
		for (String name : new String[] { "dialogView", "windowManager", "toast", "imageToast", "context" }) {
			Field field = TipHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Config.friendListChanged = false;
		Config.isNeedUpdate = true;
	}

	private static void reset(File root, File dir) throws Exception
	{
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				reset(root, f);
				continue;
			}
			String path = root.toPath().relativize(f.toPath()).toString();
			if (!path.endsWith(".class")) {
				continue;
			}
			Class<?> c = Class.forName(path.replace(".class", "").replace(File.separatorChar, '.'), false,
					AppDriver.class.getClassLoader());
			for (Field field : c.getDeclaredFields()) {
				int m = field.getModifiers();
				String type = field.getType().getName();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && type.startsWith("com.baidu.")
						&& !type.endsWith("MyLogger")) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	// ---------------------------------------------------------------- the service, as a client

	/** POSTs a GBK form to the stand-in as the app would, and returns the answer's text. */
	public String call(String path, String bduss, String... keyValues) throws Exception
	{
		StringBuilder body = new StringBuilder("BDUSS=" + (bduss == null ? "" : bduss) + "&ver=android");
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append('&').append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "GBK"));
		}
		return send(path, bduss, "application/x-www-form-urlencoded", body.toString().getBytes(GBK));
	}

	/**
	 * POSTs a multipart form as the app's uploads do (the picture, then BDUSS, ver and the fields as GBK
	 * text), and returns the answer's text.
	 */
	public String post(String path, Account a, byte[] image, String... keyValues) throws Exception
	{
		String b = "----weiwenda";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes(GBK));
		body.write(image);
		String[] kv = Stream.concat(Stream.of("BDUSS", a.bduss, "ver", "android"), Stream.of(keyValues))
				.toArray(String[]::new);
		for (int i = 0; i < kv.length; i += 2) {
			body.write(("\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i]
					+ "\"\r\nContent-Type: text/plain; charset=GBK\r\n\r\n" + kv[i + 1]).getBytes(GBK));
		}
		body.write(("\r\n--" + b + "--\r\n").getBytes(GBK));
		return send(path, a.bduss, "multipart/form-data; boundary=" + b, body.toByteArray());
	}

	private String send(String path, String bduss, String type, byte[] body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "BDUSS=" + bduss);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A red JPEG of the given size (the app's placeholders are grey). */
	public static byte[] jpeg(int width, int height) throws Exception
	{
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < width * height; i++) {
			img.setRGB(i % width, i / width, 0xFF0000);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Registers a passport account; sex 1 male, 2 female. */
	public Account register(String name, int sex) throws Exception
	{
		JSONObject o = new JSONObject(call("/sapi/reg", null, "username", name, "password",
				Base64.getEncoder().encodeToString(PASSWORD.getBytes(GBK)), "sex", String.valueOf(sex),
				"crypttype", "1", "clientid", name));
		Account a = new Account();
		a.uid = o.getString("uid");
		a.name = name;
		a.bduss = o.getString("bduss");
		return a;
	}

	/** A registered and activated user; age is the index in age_stage_array. */
	public Account user(String name, int sex, int age) throws Exception
	{
		Account a = register(name, sex);
		call("/appno/submit/useractive", a.bduss, "age", String.valueOf(age), "email", name + "@mail.example",
				"nickname", name);
		return a;
	}

	/** a asks b to be friends and b approves. */
	public void befriend(Account a, Account b) throws Exception
	{
		call("/appno/submit/addfriend", a.bduss, "uid", b.uid);
		call("/appno/submit/approvefriend", b.bduss, "uid", a.uid, "type", "1");
	}

	/** Leaves the session as the app's own login does (LoginHelper.loginSuccess), activated. */
	public void signIn(Account a)
	{
		SapiContext sapi = SapiContext.getInstance(app);
		sapi.setUid(a.uid);
		sapi.setUsername(a.name);
		sapi.setPassword(PASSWORD);
		sapi.setBduss(a.bduss);
		LoginHelper.loginSuccess(app);
		LoginHelper.saveActivateStatus(app, 1);
	}

	// ---------------------------------------------------------------- the app's screens

	/** Lets the main looper and the clock run while the app's network threads work. */
	public void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// the app's clock stays behind real time, so its timeouts don't fire before the server answers
			run(5);
		}
	}

	/** Runs the app for ms of its clock. */
	public void run(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher activity as the manifest declares it. */
	public Activity launch()
	{
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (main == null || !SplashActivity.class.getName().equals(main.getComponent().getClassName())) {
			throw new AssertionError("the manifest's launcher is not SplashActivity");
		}
		return Robolectric.buildActivity(SplashActivity.class, main).setup().get();
	}

	/** Signs a in and launches the app; returns the tab host it opens. */
	public MainTabActivity start(Account a)
	{
		signIn(a);
		launch();
		return next(MainTabActivity.class);
	}

	/** Waits for the next activity that the app starts, and creates it from that intent. */
	public Activity next()
	{
		waitFor("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent()
					.getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** As next(), checking the class. */
	public <T extends Activity> T next(Class<T> cls)
	{
		Activity a = next();
		if (!cls.isInstance(a)) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but " + a.getClass().getSimpleName()
					+ " started");
		}
		return cls.cast(a);
	}

	/** Hands a finished child's result back to the activity that started it for a result. */
	public void deliverResult(Activity parent, Activity child)
	{
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		run(10);
	}

	/** Presses and releases the back key on a. */
	public void back(Activity a)
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(10);
	}

	/** The text of the latest toast with the app's picture layout (TipHelper's image tips); null when none showed. */
	public static String toast()
	{
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The texts that show in an activity's window. */
	public static String texts(Activity a)
	{
		return texts(a.getWindow().getDecorView());
	}

	/** The texts that show on screen, in tree order. */
	public static String texts(View v)
	{
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb)
	{
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
