package com.calbedor.media.app.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.stubs.server.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the TV and video job tests share: the content server, waiting for the background loads, and
 * finding views by their text.
 */
public final class Jobs {

	public static final String HOST = "http://m.media-portal.example/";

	private Jobs() {
	}

	public static void startServer() {
		ContentServer.start();
	}

	/** Loads the app's config (MASURL, the share key) as the app does at its start. */
	public static void loadConfig() {
		ApplicationConfig.getInstance().initAppConfig(RuntimeEnvironment.getApplication(), null);
		waitFor(() -> ApplicationConfig.getInstance().getConfigValue("masurl") != null);
	}

	/** Runs the main looper until the condition holds (the HTTP answers arrive on worker threads). */
	public static void waitFor(Callable<Boolean> condition) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				// not there yet
			}
		}
		fail("timed out; requests: " + ContentServer.requests());
	}

	/** The first view under root showing exactly this text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The services of that class started since the last call (the app starts its own as well). */
	public static List<Intent> startedServices(Class<?> service) {
		List<Intent> found = new ArrayList<Intent>();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
			if (service.getName().equals(target(i))) {
				found.add(i);
			}
		}
		return found;
	}

	public static String target(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
