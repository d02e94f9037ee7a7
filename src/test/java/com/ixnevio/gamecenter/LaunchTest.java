/*
 * Checks the launch chain under Robolectric. BDInitActivity starts the SDK and opens
 * IxnevioPermissionActivity, which asks for the three permissions in ALL and opens
 * GameCenterActivity once all are held. A refusal that has a rationale brings a notice whose yes
 * button asks for that permission again. A refusal without one leads through app settings, and the
 * permission is asked for again on return. started reads back started activities one at a time,
 * and answer replays the system's permission reply.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.ixnevio.gamecenter.utl.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Order matters: the first request is compared with this array, and answer pairs each result
	 * with the name at the same index.
	 */
	private static final String[] ALL = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * G and D shorten the granted and denied result codes in answer calls.
	 */
	private static final int G = PackageManager.PERMISSION_GRANTED;
	private static final int D = PackageManager.PERMISSION_DENIED;
	/**
	 * Extra key under which the request intent carries the permission names; the reply carries
	 * them back under the same key.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	private final Application app = RuntimeEnvironment.getApplication();

	/** The user's answer to the permission screen's request, given back as the system's screen does. */
	private void answer(Activity screen, int... results) {
		// The permission request shows up as the next started activity, carrying the system's
		// request action.
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
		String[] names = request.getStringArrayExtra(NAMES);
		for (int i = 0; i < names.length; i++) {
			// Only granted names are added to the app, so the permissions it holds match the
			// answer.
			if (results[i] == G) {
				shadowOf(app).grantPermissions(names[i]);
			}
		}
		// The reply comes back as the system screen's would, with names and results as extras;
		// results must have at least as many entries as names.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Each call takes one activity off the queue; null means nothing more was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startedSdkOpensPermissionScreen() {
		Activity init = Robolectric.buildActivity(BDInitActivity.class).setup().get();
		// Under the test application the SDK starts and the launcher goes straight to the
		// permission screen.
		assertEquals(IxnevioPermissionActivity.class.getName(), started(init));
	}

	/** Without MyApplication handing itself over, the SDK refuses to start. */
	@Test
	@Config(application = Application.class)
	public void refusedSdkToastsAndFinishes() {
		// The launcher shows the 启动失败 toast, finishes and starts nothing.
		Activity init = Robolectric.buildActivity(BDInitActivity.class).setup().get();
		assertEquals("启动失败", ShadowToast.getTextOfLatestToast());
		assertTrue(init.isFinishing());
		assertNull(started(init));
	}

	@Test
	public void heldPermissionsOpenGameAtOnce() {
		// With all three held before create, the first started activity is the game and the screen
		// finishes.
		shadowOf(app).grantPermissions(ALL);
		Activity screen = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
		assertEquals(GameCenterActivity.class.getName(), started(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void grantedPermissionsOpenGame() {
		Activity screen = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
		// The first request names all three permissions, in ALL's order.
		assertArrayEquals(ALL, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
		answer(screen, G, G, G);
		assertEquals(GameCenterActivity.class.getName(), started(screen));
	}

	@Test
	public void refusedPermissionIsAskedAgainFromNotice() {
		Activity screen = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
		// A rationale of true for RECORD_AUDIO marks its refusal as one that may be asked again.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		answer(screen, G, D, G);

		Dialog notice = ShadowDialog.getLatestDialog();
		// The notice is the app's own dialog, found through its title view.
		assertEquals("提示", ((TextView) notice.findViewById(R.id.ixnevio_dialog_title_textview)).getText().toString());
		notice.findViewById(R.id.ixnevio_dialog_yes_button).performClick();
		// Only the refused permission is requested again.
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO },
				shadowOf(screen).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void permissionRefusedForGoodSendsToSettingsAndAsksOnReturn() {
		Activity screen = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
		// READ_PHONE_STATE is refused with no rationale set, which counts as refused for good.
		answer(screen, D, G, G);

		// The yes button opens this app's details page in settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.ixnevio_dialog_yes_button).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.ixnevio.gamecenter", settings.getDataString());

		// Coming back from settings closes the notice and asks again for the permission still
		// missing.
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE },
				shadowOf(screen).getLastRequestedPermission().requestedPermissions);
	}

	/** Recreated while the user was in the settings: the screen checks again and opens the game once. */
	@Test
	public void returnToRecreatedScreenChecksPermissions() {
		IxnevioPermissionActivity screen = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
		// A result for request code 10003 reaches a screen that was only just created, which makes
		// it check permissions again.
		screen.onActivityResult(10003, Activity.RESULT_OK, null);
		answer(screen, G, G, G);
		assertEquals(GameCenterActivity.class.getName(), started(screen));
		// Nothing further is started, so the game opens once despite the two checks.
		assertNull(started(screen));
		DialogManager.dialogDismiss(); // the hint that the second request's empty answer raised leaves with the screen
	}
}
