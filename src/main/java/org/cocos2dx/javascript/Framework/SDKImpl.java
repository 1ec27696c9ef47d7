/*
 * Connects the game's JavaScript layer to XNSDK account services: game data upload and fetch, red
 * packets, merge reports, dividend income, reward-video counts and the app version. Some calls go
 * straight to XNSDK on the caller's thread and return values synchronously, while others are
 * posted to the UI or GL thread. fetchGameData is the only method that sends its result back into
 * JavaScript itself. init must be called first for every method that uses mContext.
 */
package org.cocos2dx.javascript.Framework;

import android.annotation.SuppressLint;
import android.util.Log;

import com.quatatec.rich.XNSDK;

import java.util.Locale;

import org.cocos2dx.javascript.Utils.LogUtils;
import org.cocos2dx.javascript.Utils.PhoneInfoUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import rich.DA;
import rich.NB;
import rich.OB;
import rich.PB;
import rich.QB;
import rich.RB;
import rich.SB;

public class SDKImpl {
    public static final String TAG = "SDKImpl";

    @SuppressLint("StaticFieldLeak")
    public static Cocos2dxActivity mContext;

    /**
     * 初始化
     */
    public static void init(Cocos2dxActivity activity) {
        mContext = activity;
    }

    /**
     * 上报游戏数据
     *
     * @param dataJsonString 原始数据
     */
    public static void uploadGameData(final String dataJsonString) {
        LogUtils.log(TAG, "uploadGameData   -> " + dataJsonString);
        // Runs on the caller's thread, passing the raw JSON string unchanged along with a new NB
        // instance.
        XNSDK.getInstance().gameInfoReport(dataJsonString, new NB());
    }

    /**
     * 清除游戏数据
     */

    public static void clearGameData() {
        mContext.runOnUiThread(() -> {
            Log.e(TAG, "clearGameData 未实现!!!!!!");
        });
    }

    /**
     * 云端获取游戏数据
     */
    public static void fetchGameData() {
        // The data is read on the caller's thread; only building and evaluating the callback is
        // posted to the GL thread.
        String unEncryptedSaveData = XNSDK.getInstance().getGameInfo();
        LogUtils.log(TAG, "fetchGameData  -> " + unEncryptedSaveData);

        mContext.runOnGLThread(() -> {

            String callbackStr;
            // Null and empty data both produce an empty-string argument, so JavaScript receives
            // one success call either way.
            if (unEncryptedSaveData != null && unEncryptedSaveData.length() > 0) {
                // The data goes through DA.a before being placed inside a double-quoted JavaScript
                // string literal.
                String encodedSaveData = DA.a(unEncryptedSaveData);
                callbackStr = String.format(Locale.CHINA, "window.sdk.impl._fetchGameDataSuccessCallback(\"%s\")", encodedSaveData);
            } else {
                callbackStr = "window.sdk.impl._fetchGameDataSuccessCallback(\"\")";
            }

            LogUtils.log(TAG, "fetchGameData callbackStr -> " + callbackStr);
            Cocos2dxJavascriptJavaBridge.evalString(callbackStr);
        });
    }


    //  ---------------------   redpacket     ------------------


    /**
     * 获取红包领取列表
     *
     * @return String
     */
    public static String getRedPacketLvList() {
        // Synchronous: the SDK's string is logged and returned to the caller unchanged.
        String redPackList = XNSDK.getInstance().getLevelRedPackConfig();
        LogUtils.log(TAG, "redPackList -> " + redPackList);
        return redPackList;
    }

    /**
     * 拉取关卡红包配置
     */

    public static void geLevelPackageConfig() {
        // Only starts the request with a new RB instance; nothing is returned to the caller.
        XNSDK.getInstance().geLevelPackageConfig(new RB());
    }

    /**
     * 领取红包
     *
     * @param type  红包类型：1 等级红包，2 爱心红包，3 吉祥猫红包
     * @param code  红包code
     * @param level 当前关卡等级
     */
    public static void getRedpacket(final int type, final String code, final int level) {
        LogUtils.log(TAG, "getRedpacket: type-> " + type + "  code -> " + code + "  level -> " + level);
        SB listener = new SB();
        // Type 1 sends the level number as a string, so level 12 becomes "12", and ignores code;
        // types 2 and 3 send code and ignore level; any other type only logs an error.
        if (type == 1) {
            String lv = String.valueOf(level);
            LogUtils.log(TAG, "RedpacketType.Level ...... lv -> " + lv);

            XNSDK.getInstance().receiveLevelPack(lv, listener);

        } else if (type == 2) {
            XNSDK.getInstance().receiveLovePack(code, listener);
        } else if (type == 3) {
            LogUtils.log(TAG, "type == RedpacketType.RedPacketCat ---------------->");
            XNSDK.getInstance().receiveRedDragonPack(code, listener);
        } else {
            Log.e(TAG, "getRedpacket Type Error ");
        }
    }

    /**
     * 上报等级合成红包
     *
     * @param maleCode   传入红包唯一code
     * @param femaleCode 传入红包唯一code
     */
    public static void mergeLoveRedpacket(final String maleCode, final String femaleCode) {
        LogUtils.log(TAG, "mergeLoveRedpacket -> maleCode: " + maleCode + "  femaleCode: " + femaleCode);

        // Posted to the GL thread, as is mergeDividendCat, while mergeTopCat posts to the UI
        // thread.
        mContext.runOnGLThread(() -> {
            XNSDK.getInstance().mergeLove(maleCode, femaleCode, new PB());
        });
    }


    /**
     * 等级合成转运吉吉猫
     */
    public static void mergeDividendCat(final String codeF, final String codeL, final String codeS, final String codeX, final String codeC) {
        LogUtils.log(TAG, "mergeDividendCat codeF " + codeF + " codeL " + codeL + " codeS " + codeS + " codeX " + codeX + " codeC " + codeC);

        mContext.runOnGLThread(() -> {
            XNSDK.getInstance().mergeLucky(codeF, codeL, codeS, codeX, codeC, new QB());
        });

    }

    /**
     * 上报顶级吉祥猫合成
     */
    public static void mergeTopCat() {
        LogUtils.log(TAG, "mergeTopCat  ");

        mContext.runOnUiThread(() -> XNSDK.getInstance().mergeTopCat(new OB()));
    }

    /**
     * 前往分红猫收益页面
     */
    public static void enterFenhongCatEarningPage() {
        mContext.runOnUiThread(() -> XNSDK.getInstance().jumpCatBenefit());
    }


    /**
     * 取服务器时间与离线时间的中间差 单位秒
     */
    public static int getOfflineTime() {
        long offlineTime = XNSDK.getInstance().getOfflineTime();
        long currentTime = XNSDK.getInstance().getCurrentTime();
        // The difference of the two SDK timestamps is divided by 1000 and truncated to int; for
        // example, current 7,500,900 and offline 7,200,000 give 300. An offline time later than
        // the current time gives a negative result.
        return (int) ((currentTime - offlineTime) / 1000);
    }

    /**
     * 获取分红猫昨日收益
     *
     * @return float
     */
    public static float getYesterdayDividendIncome() {
        float income = XNSDK.getInstance().getDayIncome();
        LogUtils.log(TAG, "income " + income);
        return income;
    }

//    -----------------------------   Reward Ad   --------------------


    /**
     * 获取当天观看激励广告视频次数
     *
     * @return int
     */
    public static int getRewardVideoLeftTimes() {
        int availCount = XNSDK.getInstance().getAdAvailableCount();
        LogUtils.log(TAG, "getRewardVideoLeftTimes-> " + availCount);
        // A negative count from the SDK is clamped, so callers never receive a value below 0.
        if (availCount < 0) {
            return 0;
        }
        return availCount;
    }

    //    -----------------------------   Banner Ad   --------------------

    /**
     * 获取屏幕下部tabbar的高度，此处只记录日志并固定返回0
     *
     * @return int
     */
    public static int getTabbarHeight() {
        LogUtils.log(TAG, "getTabbarHeight -> " + XNSDK.getInstance().getBottomTabBarHeight());
        return 0;
    }

    public static String getAppVersion() {
        // Returns whatever PhoneInfoUtils.getAppVersionName gives for the activity stored by init.
        return PhoneInfoUtils.getAppVersionName(mContext);
    }
}
