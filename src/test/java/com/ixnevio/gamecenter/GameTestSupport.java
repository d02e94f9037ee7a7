package com.ixnevio.gamecenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.ixnevio.stubs.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game servers' stand-in on a copy of its data folder, as the HTTP proxy; the device's storage and phone permission. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File data;
	protected GameServer server;

	@Before
	public void startServer() throws IOException {
		data = folder.newFolder("gameserver");
		Path from = new File("stubs/gameserver").toPath();
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			if (Files.isRegularFile(p)) {
				Path to = data.toPath().resolve(from.relativize(p));
				Files.createDirectories(to.getParent());
				Files.copy(p, to);
			}
		}
		server = new GameServer(data).useAsProxy();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopServer() throws IOException {
		server.close();
	}

	/** The launcher starts the SDK; then the game activity opens, as the permission screen opens it. */
	protected static GameCenterActivity startGame() {
		shadowOf(Robolectric.buildActivity(BDInitActivity.class).setup().get()).clearNextStartedActivities();
		return Robolectric.buildActivity(GameCenterActivity.class).setup().get();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** The bodies of what Unity was told under that head. */
	protected static List<String> told(String head) {
		List<String> bodies = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sendMessageToUnityPlayer")) {
			try {
				JSONObject json = new JSONObject(item.msg);
				if (head.equals(json.getString("head"))) {
					bodies.add(json.optString("body"));
				}
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}
		return bodies;
	}

	/** Waits for the first message under that head and gives its body. */
	protected static String awaitTold(String head) throws InterruptedException {
		waitFor(() -> !told(head).isEmpty());
		return told(head).get(0);
	}

	/** Waits for an alert with that message in front. */
	protected static AlertDialog awaitAlert(String message) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected long requests(String request) {
		return server.requests.stream().filter(r -> r.startsWith(request)).count();
	}
}
