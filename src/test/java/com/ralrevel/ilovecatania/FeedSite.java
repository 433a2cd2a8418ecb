package com.ralrevel.ilovecatania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The news site for a test: serves the given files on the port of site_url, counts requests, and
 * sets the device zone to UTC meanwhile. Also the host's waiting and the action bar's menu.
 */
class FeedSite extends ExternalResource {
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, Integer> requests = new ConcurrentHashMap<>();
	private final TimeZone zone = TimeZone.getDefault();
	private HttpServer server;

	@Override
	protected void before() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		files.put("/feed", Files.readAllBytes(Paths.get("stubs/sample-feed.xml")));
		files.put("/sample-photo.png", Files.readAllBytes(Paths.get("stubs/sample-photo.png")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.merge(path, 1, Integer::sum);
			byte[] body = files.get(path);
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@Override
	protected void after() {
		stop();
		TimeZone.setDefault(zone);
	}

	void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, as background work finishes. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The options menu that the framework made and shows in the action bar. */
	static Menu menu(Activity activity) {
		return findToolbar(activity.getWindow().getDecorView()).getMenu();
	}

	private static Toolbar findToolbar(View view) {
		if (view instanceof Toolbar) {
			return (Toolbar) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Toolbar toolbar = findToolbar(((ViewGroup) view).getChildAt(i));
			if (toolbar != null) {
				return toolbar;
			}
		}
		return null;
	}
}
