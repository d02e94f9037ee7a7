/*
 * The start: plays the hosts' part around the app under Robolectric, and no more. Android's part:
 * it starts the game servers' stand-in as the HTTP proxy and the push server's, mounts external storage,
 * gives the phone an ANDROID_ID and a package installer, launches BDInitActivity and builds each activity
 * and service that the app starts, granting what the permission screen asks for as a user would.
 * Unity's part: it calls each entry of -Dunity.calls (";"-separated, "name arg...") by name on
 * UnityPlayer.currentActivity, or a public static method of the app's own classes ("package.Class.method arg..."),
 * "click TEXT" on the dialog in front, or "push TEXT" from the push server to every user online.
 * Between entries it lets background work settle and prints each dialog, notification and other activity.
 * Run: mvn -q test -Dtest=GameCenterLaunch -Dunity.calls="platform;getAppInfo;serverList"
 */
package com.ixnevio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevio.gamecenter.BDInitActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCenterLaunch {

	private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
	private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
	/** The only package whose static methods the start calls: the app's own. */
	private static final String APP_PACKAGE = "com.ixnevio.gamecenter.";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Activity> activities = new ArrayList<>();
	private int dialogs = 0;
	private int notifications = 0;

	@Test
	public void launch() throws Exception {
		try (GameServer server = GameServer.start().useAsProxy(); PushServer pushServer = PushServer.start()) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2b9c07d14a83f6");
			ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
			IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
			apk.addCategory(Intent.CATEGORY_DEFAULT);
			apk.addDataType("application/vnd.android.package-archive");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
			activities.add(Robolectric.buildActivity(BDInitActivity.class).setup().get());
			settle();
			for (String call : System.getProperty("unity.calls", "platform;getAppInfo;serverList").split(";")) {
				call = call.trim();
				if (call.isEmpty()) {
					continue;
				}
				System.out.println("Unity> " + call);
				if (call.startsWith("click ")) {
					click(call.substring(6));
				} else if (call.startsWith("push ")) {
					pushServer.push(call.substring(5));
				} else {
					String[] words = call.split("\\s+");
					String[] args = Arrays.copyOfRange(words, 1, words.length);
					if (words[0].contains(".")) {
						invokeStatic(words[0], args);
					} else {
						invoke(UnityPlayer.currentActivity, words[0], args);
					}
				}
				settle();
			}
		}
	}

	/** Runs the main looper and answers the app until nothing has happened for a second. */
	private void settle() throws Exception {
		for (int quiet = 0; quiet < 10; ) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= host();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(100);
		}
	}

	/** The host's part: builds what the app started, answers the permission screen, prints what it shows. */
	private boolean host() throws Exception {
		boolean busy = false;
		for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
			busy = true;
			Class<?> cls = appClass(intent);
			if (PERMISSIONS.equals(intent.getAction())) {
				// The newest activity asked; the user grants all.
				String[] names = intent.getStringArrayExtra(PERMISSIONS_NAMES);
				System.out.println("Android> user grants " + Arrays.toString(names));
				shadowOf(app).grantPermissions(names);
				shadowOf(activities.get(activities.size() - 1)).receiveResult(intent, Activity.RESULT_OK,
						new Intent().putExtra(PERMISSIONS_NAMES, names).putExtra(PERMISSIONS_RESULTS, new int[names.length]));
			} else if (cls != null && Activity.class.isAssignableFrom(cls)) {
				System.out.println("Android> start " + cls.getSimpleName());
				activities.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
			} else {
				System.out.println("Android> activity started: " + intent.getAction() + " data=" + intent.getDataString()
						+ " type=" + intent.getType());
			}
		}
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
			busy = true;
			System.out.println("Android> start service " + intent.getComponent().getClassName());
			Robolectric.buildService(appClass(intent).asSubclass(Service.class), intent).create().startCommand(0, 1);
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			busy = true;
			List<String> texts = new ArrayList<>();
			for (TextView view : texts(shown.get(dialogs).getWindow().getDecorView(), new ArrayList<>())) {
				texts.add(view.getText().toString());
			}
			System.out.println("Android> dialog " + texts);
		}
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		for (; notifications < posted.size(); notifications++) {
			busy = true;
			Notification n = posted.get(notifications);
			System.out.println("Android> notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return busy;
	}

	private static Class<?> appClass(Intent intent) {
		try {
			return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The visible TextViews (buttons too) with a text, in the order of the view tree. */
	private static List<TextView> texts(View view, List<TextView> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	/** Clicks the button with that text on the newest dialog that is showing. */
	private static void click(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				for (TextView button : texts(shown.get(i).getWindow().getDecorView(), new ArrayList<>())) {
					if (text.contentEquals(button.getText())) {
						button.performClick();
						return;
					}
				}
				throw new IllegalStateException("no button " + text + " on the dialog in front");
			}
		}
		throw new IllegalStateException("no dialog is showing");
	}

	/** Calls a method by name with String arguments, at any access level, as Unity's scripts do. */
	private static void invoke(Object target, String name, String[] args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					m.invoke(target, (Object[]) args);
					return;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Calls a public static method of the app's own classes, as Unity's scripts do: the words fill its String
	 * parameters in order, and an interface parameter gets a proxy that prints each call as Unity's callback.
	 */
	private static void invokeStatic(String name, String[] args) throws Exception {
		if (!name.startsWith(APP_PACKAGE)) {
			throw new IllegalArgumentException("refused " + name + ": only the app's own classes (" + APP_PACKAGE + "*) are called");
		}
		int dot = name.lastIndexOf('.');
		for (Method m : Class.forName(name.substring(0, dot)).getMethods()) {
			if (!m.getName().equals(name.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[types.length];
			int word = 0;
			for (int i = 0; i < types.length && word >= 0; i++) {
				if (types[i] == String.class && word < args.length) {
					values[i] = args[word++];
				} else if (types[i].isInterface()) {
					values[i] = Proxy.newProxyInstance(types[i].getClassLoader(), new Class<?>[] { types[i] },
							(proxy, method, margs) -> {
								System.out.println("Unity< " + method.getName() + " " + Arrays.toString(margs));
								return null;
							});
				} else {
					word = -1;
				}
			}
			if (word == args.length) {
				m.invoke(null, values);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}
}
