/*
 * Builder collects the settings, and build() makes the dialog with its tips layout already set;
 * the caller still has to show it. Confirming either hands this agent to the listener's
 * requestPermission, or calls update() directly when there is no listener. update() starts a
 * download whose callbacks go to downloadAgent. That agent drives the progress views, which exist
 * only with showProgress, and the notification, which exists only with showNotification. On
 * success it offers the installer intent for the fixed APK path.
 */
package rich;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.update.UpdateDownloader;
import com.quatatec.rich.update.UpdateFileProvider;
import com.quatatec.rich.update.listener.IDownloadAgent;
import com.quatatec.rich.update.listener.IUpdateAgent;
import com.quatatec.rich.update.listener.OnUpdateListener;
import com.quatatec.rich.utils.toast.ToastUtils;

import java.io.File;

/**
 * The update prompt and the agent that carries the update out. The tips layout shows the version
 * and its text; "update" asks the host for permissions through OnUpdateListener.requestPermission,
 * and the host calls update() once they are granted. update() downloads the APK with progress in
 * the loading layout (and in a notification when asked) and installs it through
 * UpdateFileProvider. A forced update has no cancel or background button and cannot be dismissed.
 */
public class UpdateDialog extends Dialog implements IUpdateAgent {

    /**
     * One id for every download notification, so each progress update replaces the previous one
     * and an error can cancel it.
     */
    private static final int NOTIFICATION_ID = 0x7570;

    private final Builder builder;
    /**
     * A fixed path, so every download writes the same file and the install intent always points at
     * it.
     */
    private final File apkFile;
    /**
     * Created in update() only when showNotification is set. While it is null, notifyDownload does
     * nothing.
     */
    private NotificationHelper notificationHelper;
    /**
     * These three views are set only in update() with showProgress. The agent checks progressBar
     * alone and assumes the other two came with it.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private View installButton;
    /**
     * The last percent sent to the notification, so at most one notification is posted per
     * whole-percent change.
     */
    private int notifiedPercent = -1;

    private final IDownloadAgent downloadAgent = new IDownloadAgent() {
        @Override
        public void onStart() {
            // Set to 0 here so a first onProgress at 0% does not post a duplicate.
            notifiedPercent = 0;
            notifyDownload("下载中 0%", 0, null);
        }

        @Override
        public void onProgress(long progress, long max) {
            // For example, 512000 of 2048000 bytes gives 25. An unknown length (max <= 0) gives 0
            // and an indeterminate bar.
            int percent = max > 0 ? (int) (progress * 100 / max) : 0;
            if (progressBar != null) {
                progressBar.setIndeterminate(max <= 0);
                progressBar.setProgress(percent);
                progressText.setText(percent + "%");
            }
            if (percent != notifiedPercent) {
                notifiedPercent = percent;
                notifyDownload("下载中 " + percent + "%", percent, null);
            }
        }

        @Override
        public void onFinish() {
            if (progressBar != null) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(100);
                progressText.setText("100%");
                installButton.setVisibility(View.VISIBLE);
            }
            // The final notification has no bar, and tapping it opens the installer for the
            // downloaded APK.
            notifyDownload("下载完成，点击安装", -1,
                    PendingIntent.getActivity(builder.activity, 0, installIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
            // autoInstall is true by default, so the installer opens as soon as the download ends
            // unless it is turned off.
            if (builder.autoInstall) {
                builder.activity.startActivity(installIntent());
            }
        }

        @Override
        public void setError(UpdateError exception) {
            // The progress notification is removed only if notifications were enabled.
            if (notificationHelper != null) {
                ((NotificationManager) builder.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            }
            ToastUtils.toast("下载失败：" + exception.getMessage());
            // A forced update goes back to its prompt so it can be tried again; an optional one
            // closes and lets the host go on.
            if (builder.forceUpdate) {
                showTips();
            } else if (isShowing()) {
                dismiss();
                if (builder.updateListener != null) {
                    builder.updateListener.onCancel();
                }
            }
        }
    };

    private UpdateDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
        // The external cache is preferred; the internal cache is used when getExternalCacheDir
        // returns null.
        File cacheDir = builder.activity.getExternalCacheDir() != null ? builder.activity.getExternalCacheDir() : builder.activity.getCacheDir();
        apkFile = new File(new File(cacheDir, "update"), "update.apk");
        // Must come before any content view is set; Android rejects window features requested
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A forced update can never be closed by an outside tap, whatever the builder asked for.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside && !builder.forceUpdate);
        // Runs for cancel(), back presses and outside taps, but not for dismiss(). That is why the
        // dismiss paths call onCancel themselves.
        setOnCancelListener(dialog -> {
            if (builder.updateListener != null) {
                builder.updateListener.onCancel();
            }
        });
        showTips();
    }

    private void showTips() {
        // Reapplied every time the tips are shown, because update() turns cancelling off.
        setCancelable(builder.cancelable && !builder.forceUpdate);
        setContentView(builder.tipsLayout);
        ((TextView) findViewById(R.id.update_title)).setText(builder.versionName);
        ((TextView) findViewById(R.id.update_content)).setText(builder.content);
        ((ImageView) findViewById(R.id.update_logo)).setImageResource(builder.iconRes);
        // With a listener, the listener does the permission check and must call update() on the
        // agent it receives. Without one, the download starts at once.
        findViewById(R.id.update_confirm).setOnClickListener(v -> {
            if (builder.updateListener != null) {
                builder.updateListener.requestPermission(this);
            } else {
                update();
            }
        });
        View cancel = findViewById(R.id.update_cancel);
        cancel.setVisibility(builder.forceUpdate ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> cancel());
    }

    @Override
    public void update() {
        // Cancelling is disabled for the whole download, whether or not progress is shown.
        setCancelable(false);
        if (builder.showProgress) {
            setContentView(builder.loadingLayout);
            progressBar = findViewById(R.id.update_progress);
            progressText = findViewById(R.id.update_progress_text);
            installButton = findViewById(R.id.update_install);
            // The install button works only after onFinish makes it visible.
            installButton.setOnClickListener(v -> builder.activity.startActivity(installIntent()));
            View background = findViewById(R.id.update_background);
            background.setVisibility(builder.forceUpdate ? View.GONE : View.VISIBLE);
            // Leaves the download running, since the downloader keeps the agent, and tells the
            // listener it continues in the background.
            background.setOnClickListener(v -> {
                dismiss();
                if (builder.updateListener != null) {
                    builder.updateListener.backgroundDownLoad();
                }
            });
        } else {
            // Without a progress layout, the dialog closes at once; results then surface only
            // through the notification, toasts and auto-install.
            dismiss();
        }
        if (builder.showNotification) {
            // Created before the download starts so that onStart can already post the 0%
            // notification.
            notificationHelper = new NotificationHelper(builder.activity, true);
        }
        new UpdateDownloader().download(downloadAgent, builder.downloadUrl, apkFile);
    }

    @Override
    public OnUpdateListener getUpdateListener() {
        return builder.updateListener;
    }

    private Intent installIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, another app must get a content URI from a FileProvider, plus the read
            // grant below. The authority must match the provider declared for this package.
            uri = UpdateFileProvider.getUriForFile(builder.activity, builder.activity.getPackageName() + ".updatefileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Progress -1 shows no bar; contentIntent is what a tap on the notification opens.
     */
    private void notifyDownload(String text, int progress, PendingIntent contentIntent) {
        if (notificationHelper == null) {
            return;
        }
        NotificationCompat.Builder notification = notificationHelper.buildNotification("版本更新 " + builder.versionName, text, builder.iconRes);
        // -1 leaves out the progress bar; 0 to 100 draws a determinate bar out of 100.
        if (progress >= 0) {
            notification.setProgress(100, progress, false);
        }
        // Null while downloading, so a tap does nothing until the finished notification supplies
        // the install intent.
        notification.setContentIntent(contentIntent);
        ((NotificationManager) builder.activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification.build());
    }

    /**
     * Both callers' setter names: where two names set the same thing (url, text, version title,
     * icon, layouts) they write one field.
     */
    public static class Builder {
        /**
         * Required: the constructor uses it at once for the dialog, the cache directory and later
         * for intents and system services.
         */
        private Activity activity;
        private String downloadUrl;
        private OnUpdateListener updateListener;
        private String content;
        private String versionName;
        private boolean showNotification;
        private boolean forceUpdate;
        /**
         * showProgress, autoInstall and cancelable default to true; every other flag defaults to
         * false, and the resources to 0.
         */
        private boolean showProgress = true;
        private boolean autoInstall = true;
        private int iconRes;
        /**
         * Must contain update_title, update_content, update_logo, update_confirm and
         * update_cancel. The loading layout needs update_progress, update_progress_text,
         * update_install and update_background.
         */
        private int tipsLayout;
        private int loadingLayout;
        private boolean cancelable = true;
        /**
         * Takes effect only for non-forced updates. The same holds for cancelable.
         */
        private boolean canceledOnTouchOutside;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setUrl(String url) {
            return setDownloadUrl(url);
        }

        public Builder setUpdateListener(OnUpdateListener updateListener) {
            this.updateListener = updateListener;
            return this;
        }

        public Builder setUpdateContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setDescription(String description) {
            return setUpdateContent(description);
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setTitle(String title) {
            return setVersionName(title);
        }

        public Builder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public Builder setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setLogo(int logo) {
            return setIconRes(logo);
        }

        public Builder setTipsLayoutRes(int tipsLayout) {
            this.tipsLayout = tipsLayout;
            return this;
        }

        public Builder setTipsLayout(int tipsLayout) {
            return setTipsLayoutRes(tipsLayout);
        }

        public Builder setLoadingLayoutRes(int loadingLayout) {
            this.loadingLayout = loadingLayout;
            return this;
        }

        public Builder setLoadingLayout(int loadingLayout) {
            return setLoadingLayoutRes(loadingLayout);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * The dialog comes back with its tips already laid out but not shown; the caller must call
         * show().
         */
        public UpdateDialog build() {
            return new UpdateDialog(this);
        }
    }
}
