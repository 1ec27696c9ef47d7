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

import java.util.ArrayList;
import java.util.List;

public class UpdateChecker {

    /**
     * 检查升级
     */
    public static void checkUpdate(final Activity activity, final OnUpdateCancelListener cancelListener) {
        StringBuilder requestParams = new StringBuilder();
        requestParams.append("appName=1");
        requestParams.append("&appType=1");
        requestParams.append("&channel=" + AppContext.getToken());
        requestParams.append("&appVersion=" + DeviceInfo.getAppVersion(AppContext.getApplication()));
        HttpClient.getInstance().getFromGateway("/user/app-config/get-app-version", requestParams.toString(), new HttpCallback() {
            @Override
            public void onSuccess(int requestCode, Object response) {
                handleUpdateInfo(requestCode, (UpdateInfoEntity) response);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (cancelListener != null) {
                    cancelListener.onCancel(false);
                }
            }

            public void handleUpdateInfo(int requestCode, UpdateInfoEntity response) {
                if (response != null) {
                    String updateVersion = response.appVersion;
                    final String updateUrl = response.updateUrl;
                    boolean forceUpdate = "1".equals(response.forceUpdate);
                    String updateDesc = response.updateDescription;
                    String appVersion = DeviceInfo.getAppVersion(AppContext.getApplication());
                    if (!TextUtils.equals(appVersion, updateVersion)) {
                        new UpdateDialog.Builder()
                                .setActivity(activity)
                                .setUrl(updateUrl)
                                .setUpdateListener(new OnUpdateListener() {
                                    @Override
                                    public void onCancel() {
                                        if (cancelListener != null) {
                                            cancelListener.onCancel(true);
                                        }
                                    }

                                    @Override
                                    public void requestPermission(IUpdateAgent agent) {
                                        if (activity == null) {
                                            return;
                                        }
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
                                            if (permissionDeniedList.size() == 0) {
                                                agent.update();
                                            } else {
                                                String[] deniedPermissions = new String[permissionDeniedList.size()];
                                                permissionDeniedList.toArray(deniedPermissions);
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
                                .setLogo(ResourceUtil2.getMipmapRes(AppContext.getApplication(), "logo"))
                                .setTipsLayout(ResourceUtil2.getLayoutRes(AppContext.getApplication(), "update_customer_tips_dialog"))
                                .setLoadingLayout(ResourceUtil2.getLayoutRes(AppContext.getApplication(), "update_customer_loading_dialog"))
                                .build()
                                .show();
                    } else {
                        if (cancelListener != null) {
                            cancelListener.onCancel(false);
                        }
                    }
                } else {
                    if (cancelListener != null) {
                        cancelListener.onCancel(false);
                    }
                }
            }
        });
    }
}
