/*
 * Runs the app update flow against the local server from StandIn.start(), from the splash and from
 * the user centre. setUp gives the server a seeded 300 KiB APK, and assertInstalled compares the
 * downloaded file with it byte by byte. Because the same server serves every test, each test sets
 * the offered version itself and @After withdraws it. Helpers wait for the update dialog, answer
 * permission requests and collect started activities while idling the main looper and letting the
 * download thread run. Whether LoginActivity was started shows whether the splash moved on.
 */
package rich;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.SplashActivity;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import rich.server.GameServer;

import static com.quatatec.myapplication.MainScreen.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app update flow from the splash (XNSDK.update) and from the user centre
 * (UpdateChecker), against the stand-in server offering a version and serving its APK.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so assertInstalled can compare the downloaded file with exactly what the
     * server served.
     */
    private final byte[] apk = new byte[300 * 1024];
    private GameServer server;

    @Before
    public void setUp() {
        // Returns the shared server, whose offer and APK each test sets again.
        server = StandIn.start();
        // A fixed seed gives the same bytes on every run.
        new Random(9).nextBytes(apk);
        server.setApk(apk);
        // Clears remembered dialogs so getLatestDialog cannot return one from an earlier test.
        ShadowDialog.reset();
        // Each test has its own cache folder; FileProvider keeps the first one's roots.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void withdrawTheOffer() {
        // Withdraws the offer so no later test meets this one's version.
        server.setOfferedVersion(null, false, "");
    }

    private UpdateDialog splashDialog(Activity splash) {
        // The check answer comes back on another thread, so this idles and polls until the update
        // dialog shows.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Answers the splash's permission request as the user granting everything. */
    private static void grant(Activity activity, int requestCode) {
        // Grants exactly the permissions last requested, then delivers a granted result for each
        // one with the caller's request code.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(requestCode, asked, granted);
    }

    /** Every activity started from now until the condition holds (or 10 s of clock pass). */
    private List<Intent> startedUntil(java.util.function.Predicate<List<Intent>> done) {
        List<Intent> started = new ArrayList<>();
        // Each round advances the main looper by 100 ms, drains every activity started so far and
        // sleeps 10 ms of real time so the download thread can progress. It stops when the
        // predicate holds or after 400 rounds.
        for (int i = 0; i < 400 && !done.test(started); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return started;
    }

    private static boolean has(List<Intent> started, Class<?> screen) {
        for (Intent intent : started) {
            // Implicit intents such as the install request have no component and are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    private static Intent install(List<Intent> started) {
        for (Intent intent : started) {
            // The install request is recognised by ACTION_VIEW, and the first one started is
            // returned.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void assertInstalled(Intent install) throws Exception {
        assertNotNull("install intent fired", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.quatatec.fenghongmao.updatefileprovider", install.getData().getAuthority());
        // The installer can only open the file through the read grant on the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // This URI path is the FileProvider mapping of update/update.apk in the external cache
        // folder, the file compared below.
        assertEquals("/update_external/update.apk", install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalCacheDir(), "update/update.apk").toPath()));
    }

    @Test
    public void splashUpdateAsksPermissionDownloadsWithProgressAndInstalls() throws Exception {
        server.setOfferedVersion("2.0.0", false, "修复若干问题");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UpdateDialog dialog = splashDialog(splash);
        // The title is the offered version with a "v" in front.
        assertEquals("v2.0.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());

        dialog.findViewById(R.id.update_confirm).performClick();
        // Nothing downloads before the host has the permissions.
        assertNull(dialog.findViewById(R.id.update_progress));
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The splash answers under request code 1.
        grant(splash, 1);

        ProgressBar progress = dialog.findViewById(R.id.update_progress);
        List<Intent> started = startedUntil(s -> install(s) != null);
        // By the time the install request starts, progress is at 100 and the install button is
        // visible.
        assertEquals(100, progress.getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.update_progress_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_install).getVisibility());
        assertInstalled(install(started));
        // The notification ends tapping to install.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted reads as a tap-to-install prompt.
        assertEquals("下载完成，点击安装", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        assertTrue(dialog.isShowing());
        // The dialog stays up after installing starts, and the splash does not go on to login.
        assertFalse(has(started, LoginActivity.class));
    }

    @Test
    public void cancelLetsTheSplashGoOn() {
        server.setOfferedVersion("2.0.0", false, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UpdateDialog dialog = splashDialog(splash);
        // The splash waits while the dialog is up, past its 10 s fallback.
        assertFalse(has(startedUntil(s -> false), LoginActivity.class));
        dialog.findViewById(R.id.update_cancel).performClick();
        // Cancel closes the dialog and the splash then reaches LoginActivity.
        assertTrue(has(startedUntil(s -> has(s, LoginActivity.class)), LoginActivity.class));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backgroundDownloadLetsTheSplashGoOnAndStillInstalls() throws Exception {
        server.setOfferedVersion("2.0.0", false, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UpdateDialog dialog = splashDialog(splash);
        dialog.findViewById(R.id.update_confirm).performClick();
        grant(splash, 1);
        // The background button closes the dialog while the download goes on. The splash reaches
        // login and the install request still comes.
        dialog.findViewById(R.id.update_background).performClick();
        assertFalse(dialog.isShowing());
        List<Intent> started = startedUntil(s -> has(s, LoginActivity.class) && install(s) != null);
        assertTrue(has(started, LoginActivity.class));
        assertInstalled(install(started));
    }

    @Test
    public void forcedUpdateStaysAndRetriesAfterAFailedDownload() {
        server.setOfferedVersion("2.0.0", true, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UpdateDialog dialog = splashDialog(splash);
        // A forced update hides cancel and ignores back.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        server.setOfferedVersion(null, false, "");   // the package URL now answers 404
        dialog.findViewById(R.id.update_confirm).performClick();
        grant(splash, 1);
        // The background button is hidden for a forced update as well.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_background).getVisibility());
        // The confirm button is looked up again until it reappears, so a failed forced download
        // offers a retry.
        StandIn.idleUntil(() -> dialog.findViewById(R.id.update_confirm) != null);
        assertEquals("下载失败：HTTP 404", toastText());
        assertTrue(dialog.isShowing());
        // Login is never reached, so the splash stays behind the forced dialog.
        assertFalse(has(startedUntil(s -> false), LoginActivity.class));
    }

    @Test
    public void failedDownloadReportsAndLetsTheSplashGoOn() {
        server.setOfferedVersion("2.0.0", false, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UpdateDialog dialog = splashDialog(splash);
        server.setOfferedVersion(null, false, "");   // the package URL now answers 404
        dialog.findViewById(R.id.update_confirm).performClick();
        grant(splash, 1);
        // For an optional update, a failed download closes the dialog, toasts the HTTP status and
        // lets the splash go on without any install.
        List<Intent> started = startedUntil(s -> has(s, LoginActivity.class));
        assertTrue(has(started, LoginActivity.class));
        assertNull(install(started));
        assertFalse(dialog.isShowing());
        assertEquals("下载失败：HTTP 404", toastText());
    }

    private AppActivity userCentre() {
        // Clears the SDK singleton's main view so the new AppActivity builds its own.
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        AppActivity main = Robolectric.buildActivity(AppActivity.class, new Intent(app, AppActivity.class)).setup().get();
        // Index 3 selects the user-centre page, and the idle lets it attach so its update row can
        // be found.
        XNSDK.getInstance().swithIndex(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void userCentreCheckShowsTheDialogAndAnswersRequest111() throws Exception {
        server.setOfferedVersion("2.0.0", false, "新版本");
        AppActivity main = userCentre();
        main.findViewById(R.id.layout_update).performClick();
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("v2.0.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());

        dialog.findViewById(R.id.update_confirm).performClick();
        // A denied answer only tells the user; a granted one goes on with the update.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The user centre asks under request code 111. A denied result starts no download and only
        // shows a toast.
        main.onRequestPermissionsResult(111, asked, denied);
        assertNull(dialog.findViewById(R.id.update_progress));
        assertTrue(toastText().startsWith("应用缺少必要的权限"));
        grant(main, 111);
        // Granting afterwards under the same code continues the update through to the install
        // request.
        assertInstalled(install(startedUntil(s -> install(s) != null)));
    }

    @Test
    public void userCentreCheckToastsUpToDate() {
        AppActivity main = userCentre();
        // Both no offer and an offer equal to the installed version count as up to date.
        for (String offered : new String[]{null, DeviceInfo.getAppVersion(app)}) {
            // Cleared each round so the wait below sees this round's toast and not the previous
            // one.
            ShadowToast.reset();
            server.setOfferedVersion(offered, false, "");
            main.findViewById(R.id.layout_update).performClick();
            StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("已经是最新版本", toastText());
            // When up to date, no update dialog is shown.
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        }
    }
}
