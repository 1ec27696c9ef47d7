/*
 * Keeps process-wide holders for four kinds of game data: SDK info, classify tabs, ad config and
 * quit-recommend info. Each synchronized setter throws away null or empty input. It lets a first
 * value fill an empty slot, but once a slot is filled only data flagged as remote can replace it,
 * so a later local copy never overwrites remote data. The quit-recommend getter fills its slot
 * from GameDataLoader when nothing usable is cached. Game lookup by id scans the list held by
 * ImageLoader3.
 */
package rich;

import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.List;

public class GameInfoCache {

    private static CmGameSdkInfo sdkInfo;
    private static CmGameClassifyTabsInfo classifyTabsInfo;
    private static CmGameAdConfig adConfig;
    private static CmQuitRecommendInfo quitRecommendInfo;

    /**
     * Example: cache empty, local info arrives, and it is stored. Then local info arrives again
     * and is ignored. Then remote info arrives and replaces it.
     */
    public static synchronized void setSdkInfo(CmGameSdkInfo info) {
        if (info == null || info.getGameList() == null || info.getGameList().size() == 0) {
            return;
        }
        if (sdkInfo == null || info.isFromRemote()) {
            sdkInfo = info;
        }
    }

    public static CmGameSdkInfo getSdkInfo() {
        return sdkInfo;
    }

    public static synchronized void setClassifyTabsInfo(CmGameClassifyTabsInfo info) {
        if (info == null || info.getTabs() == null || info.getTabs().size() == 0) {
            return;
        }
        if (classifyTabsInfo == null || info.isFromRemote()) {
            classifyTabsInfo = info;
        }
    }

    public static CmGameClassifyTabsInfo getClassifyTabsInfo() {
        return classifyTabsInfo;
    }

    public static synchronized void setAdConfig(CmGameAdConfig info) {
        if (info == null || info.getAdConfig() == null || info.getAdConfig().size() == 0) {
            return;
        }

        if (adConfig == null || info.isFromRemote()) {
            adConfig = info;
        }
    }

    /**
     * Unlike the other setters, an empty quit list still passes, because only null input is
     * rejected.
     */
    public static synchronized void setQuitRecommendInfo(CmQuitRecommendInfo info) {
        if (info == null) {
            return;
        }
        if (quitRecommendInfo == null || info.isFromRemote()) {
            quitRecommendInfo = info;
        }
    }

    /**
     * A non-empty cached list is returned as is. Otherwise a new info object is built from
     * GameDataLoader's list and offered to the setter, which applies the same remote rule.
     */
    public static List<CmQuitRecommendInfo.QuitRecommendItemBean> getQuitRecommendList() {
        if (quitRecommendInfo != null && quitRecommendInfo.getQuitGameList() != null && quitRecommendInfo.getQuitGameList().size() > 0) {
            return quitRecommendInfo.getQuitGameList();
        }

        // 如果本地没有缓存数据，则重新加载并缓存
        List<CmQuitRecommendInfo.QuitRecommendItemBean> quitRecommendList = GameDataLoader.loadQuitRecommendList();
        // This local variable shadows the static field, which is why the return below names the
        // field through the class.
        CmQuitRecommendInfo quitRecommendInfo = new CmQuitRecommendInfo();
        quitRecommendInfo.setQuitGameList(quitRecommendList);
        setQuitRecommendInfo(quitRecommendInfo);

        return GameInfoCache.quitRecommendInfo.getQuitGameList();
    }

    public static CmGameAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Linear scan that returns the first entry whose id matches. TextUtils.equals treats two nulls
     * as equal. Returns null when the list is null or nothing matches.
     */
    public static GameInfo findGameById(String gameId) {
        if (ImageLoader3.getGameInfoList() != null) {
            for (GameInfo gameInfo : ImageLoader3.getGameInfoList()) {
                if(TextUtils.equals(gameId, gameInfo.getGameId())) {
                    return gameInfo;
                }
            }
        }

        return null;
    }
}
