/*
 * Asks the gateway for the latest app version, shows an update dialog when it differs from the
 * installed one, and gates the update on runtime permissions. checkUpdate sends the request, and
 * its callback either opens the dialog or reports no update through the cancel listener. When
 * permissions are missing, the agent is parked in the static updateAgent. The host activity must
 * then forward its result for request code 111 to onRequestPermissionsResult, which resumes the
 * update.
 */
package rich;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.quatatec.rich.http.bean.UpdateInfoEntity;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.update.listener.IUpdateAgent;
import com.quatatec.rich.update.listener.OnUpdateCancelListener;
import com.quatatec.rich.update.listener.OnUpdateListener;
import com.quatatec.rich.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateChecker {

    /**
     * The user centre's view of a check: hasUpdate is false when no other version is offered or
     * the check failed, true when the offered update's dialog was cancelled.
     */
    public interface UpdateCallback extends OnUpdateCancelListener {
        void update(boolean hasUpdate);

        @Override
        default void onCancel(boolean isIgnore) {
            // onCancel(false) comes from a failed check or no new version, and onCancel(true) from
            // closing the dialog, so hasUpdate equals isIgnore.
            update(isIgnore);
        }
    }

    /**
     * Set just before permissions are requested and read when the result arrives; while it is
     * null, results are ignored.
     */
    static IUpdateAgent updateAgent;

    /**
     * The host activity's answer to request 111, as SplashActivity answers its own: all granted
     * goes on with the update, otherwise a toast.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Ignores other request codes, and results that arrive before any agent was stored.
        if (requestCode != 111 || updateAgent == null) {
            return;
        }
        // A single denial shows the toast and stops. An empty grantResults array passes the loop
        // and starts the update.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                ToastUtils.toast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                return;
            }
        }
        updateAgent.update();
    }

    /**
     * 检查升级
     */
    public static void checkUpdate(final Activity activity, final OnUpdateCancelListener cancelListener) {
        // Query string such as appName=1&appType=1&channel=<channel>&appVersion=1.2.0, where the
        // version has "dev" removed by getAppVersion.
        StringBuilder requestParams = new StringBuilder();
        requestParams.append("appName=1");
        requestParams.append("&appType=1");
        requestParams.append("&channel=" + AppContext.getChannel());
        requestParams.append("&appVersion=" + DeviceInfo.getAppVersion(AppContext.getApplication()));
        HttpClient.getInstance().getFromGateway("/user/app-config/get-app-version", requestParams.toString(), new HttpCallback<UpdateInfoEntity>() {
            @Override
            public void onSuccess(int code, UpdateInfoEntity response) {
                handleUpdateInfo(code, response);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed request is reported as no update.
                if (cancelListener != null) {
                    cancelListener.onCancel(false);
                }
            }

            public void handleUpdateInfo(int code, UpdateInfoEntity response) {
                if (response != null) {
                    String updateVersion = response.appVersion;
                    final String updateUrl = response.updateUrl;
                    // forceUpdate is true only for the exact string "1".
                    boolean forceUpdate = "1".equals(response.forceUpdate);
                    String updateDesc = response.updateDescription;
                    String appVersion = DeviceInfo.getAppVersion(AppContext.getApplication());
                    // Any difference counts, not only a newer version: an installed "1.2.0"
                    // against an offered "1.1.9" still opens the dialog, while equal strings
                    // report no update.
                    if (!TextUtils.equals(appVersion, updateVersion)) {
                        new UpdateDialog.Builder()
                                .setActivity(activity)
                                .setUrl(updateUrl)
                                .setUpdateListener(new OnUpdateListener() {
                                    @Override
                                    public void onCancel() {
                                        if (cancelListener != null) {
                                            // Closing the dialog reports true to the listener.
                                            cancelListener.onCancel(true);
                                        }
                                    }

                                    @Override
                                    public void requestPermission(IUpdateAgent agent) {
                                        if (activity == null) {
                                            return;
                                        }
                                        // Runtime permission checks exist only from API 23; on
                                        // older devices the update starts at once.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            List<String> permissionDeniedList = new ArrayList<>();
                                            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                                permissionDeniedList.add(Manifest.permission.READ_PHONE_STATE);
                                            }
                                            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                permissionDeniedList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                            }
                                            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                permissionDeniedList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                                            }
                                            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                permissionDeniedList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                            // All four permissions are already granted, so the
                                            // update starts without prompting.
                                            if (permissionDeniedList.size() == 0) {
                                                agent.update();
                                            } else {
                                                String[] deniedPermissions = new String[permissionDeniedList.size()];
                                                permissionDeniedList.toArray(deniedPermissions);
                                                // Stored before the request so that
                                                // onRequestPermissionsResult can resume this same
                                                // agent.
                                                updateAgent = agent;
                                                activity.requestPermissions(deniedPermissions, 111);
                                            }
                                        } else {
                                            agent.update();
                                        }
                                    }
                                })
                                .setDescription(updateDesc)
                                .setTitle("v" + updateVersion)
                                .setCancelable(true)
                                .setForceUpdate(forceUpdate)
                                .setCanceledOnTouchOutside(true)
                                .setShowNotification(true)
                                .setLogo(ResourceUtil.getMipmapRes(AppContext.getApplication(), "logo"))
                                .setTipsLayout(ResourceUtil.getLayoutRes(AppContext.getApplication(), "update_customer_tips_dialog"))
                                .setLoadingLayout(ResourceUtil.getLayoutRes(AppContext.getApplication(), "update_customer_loading_dialog"))
                                .build()
                                .show();
                    } else {
                        if (cancelListener != null) {
                            cancelListener.onCancel(false);
                        }
                    }
                } else {
                    // A null response is also reported as no update.
                    if (cancelListener != null) {
                        cancelListener.onCancel(false);
                    }
                }
            }
        });
    }
}
