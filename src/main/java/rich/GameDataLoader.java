/*
 * Loads three kinds of game SDK data, each as JSON parsed with Gson: the classify tabs, the
 * quit-recommend list and the game info. Each public loader first tries a saved file in the app's
 * external files directory. It falls back to a bundled asset of a different name when that file is
 * missing, empty, unparsable or holds no entries. The two private readers for each source differ
 * only in taking a `Class` or a Gson `Type`. Every read hits the disk again, since nothing is
 * cached between calls.
 */
package rich;

import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class GameDataLoader {

    private static final String TAG = "gamesdk_GameData";

    /**
     * The saved file wins only if it parses and has at least one tab; a null tab list or an empty
     * one falls through to the asset. The asset read can itself return null, so callers must
     * handle a null result.
     */
    public static CmGameClassifyTabsInfo loadClassifyTabs(){
        CmGameClassifyTabsInfo info = readSavedData("cmgamenet_classify_info_1.json", CmGameClassifyTabsInfo.class);
        if(info != null) {
            if (info.getTabs() != null && info.getTabs().size() > 0) {
                Logger.debug(TAG, "GameClassifyInfo from net file " + info);
                return info;
            }else {
                Logger.debug(TAG, "GameClassifyInfo from net file gameList is null");
            }
        }
        return readAssetData("cmgamesdk_classify_tabs_1.json", CmGameClassifyTabsInfo.class);
    }

    /**
     * Loads a plain list, so the typed readers are used. A null or empty list from the saved file
     * falls back to the asset, whose result may also be null.
     */
    public static List<CmQuitRecommendInfo.QuitRecommendItemBean> loadQuitRecommendList(){
        // The anonymous `TypeToken` subclass keeps the generic element type, which a `Class`
        // literal cannot express. Gson needs it to build `QuitRecommendItemBean` elements rather
        // than untyped maps.
        Type type = new TypeToken<List<CmQuitRecommendInfo.QuitRecommendItemBean>>() {
        }.getType();
        List<CmQuitRecommendInfo.QuitRecommendItemBean> list = readSavedDataByType("cmgamenet_quit_recommend_info.json", type);
        if(list != null && list.size() > 0) {
            Logger.debug(TAG, "QuitRecommendInfo from net file " + list);
            return list;
        }
        return readAssetDataByType("cmgamesdk_quit_recommend_info.json", type);
    }

    /**
     * Same fallback rule as the tabs: the saved info is used only when its game list has at least
     * one entry. The full info is logged only when `DebugConfig.isDebug()` is on.
     */
    private static CmGameSdkInfo loadGameInfo() {
        CmGameSdkInfo info = readSavedData("cmgamenetinfo.json", CmGameSdkInfo.class);
        if(info != null){
            if(info.getGameList() != null && info.getGameList().size() > 0){
                if (DebugConfig.isDebug()) {
                    Logger.debug(TAG, "GameInfo from net file " + info);
                }
                return info;
            }else {
                Logger.debug(TAG, "GameInfo from net file gameList is null");
            }
        }
        return readAssetData("cmgamesdkinfo.json", CmGameSdkInfo.class);
    }

    /**
     * Public entry point; each call rereads and reparses the files through `loadGameInfo`.
     */
    public static CmGameSdkInfo getGameInfo() {
        return loadGameInfo();
    }

    /**
     * Returns null when the external directory is null, the file text is empty, or parsing fails.
     * A parse exception is logged and swallowed, so `data` keeps its initial null. The file path
     * is the directory path passed through `PathUtil.ensureSeparator`, followed by `fileName`.
     */
    private static <DataBean> DataBean readSavedData(String fileName, Class<DataBean> clazz){
        File externalFilesDir = FileUtil.getExternalDir(AppContextHolder.getContext());
        DataBean data = null;
        if (externalFilesDir != null) {
            String externalFile = PathUtil.ensureSeparator(externalFilesDir.getPath())
                    + fileName;
            String dataJson = FileUtil.readText(externalFile);
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    Gson gson = new Gson();
                    data = gson.fromJson(dataJson, clazz);
                    if (DebugConfig.isDebug()) {
                        Logger.debug(TAG, "GameInfoFromSavedFile assets data " + data);
                    }
                    // Gson can return null without throwing, so this case is logged separately
                    // from a parse error.
                    if (data == null) {
                        Logger.error(TAG, "GameInfoFromSavedFile data is null fileName: " + externalFile
                                + " dataJson: " + dataJson);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "GameInfoFromSavedFile parse external data error dataJson: " + dataJson);
                    Logger.exception(TAG, "GameInfoFromSavedFile parse external data error", e);
                }
            } else {
                Logger.debug(TAG, "GameInfoFromSavedFile external data empty fileName: " + externalFile);
            }
        }
        return data;
    }

    /**
     * Same flow as `readSavedData`, but it deserialises by a `Type`. The result is an unchecked
     * generic return, so `DataBean` is whatever the caller assigns it to. This variant logs the
     * parsed data even when debug is off.
     */
    private static <DataBean> DataBean readSavedDataByType(String fileName, Type type){
        File externalFilesDir = FileUtil.getExternalDir(AppContextHolder.getContext());
        DataBean data = null;
        if (externalFilesDir != null) {
            String externalFile = PathUtil.ensureSeparator(externalFilesDir.getPath())
                    + fileName;
            String dataJson = FileUtil.readText(externalFile);
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    Gson gson = new Gson();
                    data = gson.fromJson(dataJson, type);
                    Logger.debug(TAG, "GameInfoFromSavedFile2 assets data " + data);
                    if (data == null) {
                        Logger.error(TAG, "GameInfoFromSavedFile2 data is null fileName: " + externalFile
                                + " dataJson: " + dataJson);
                    }
                } catch (Exception e) {
                    Logger.error(TAG,
                            "GameInfoFromSavedFile2 parse external data error dataJson: " + dataJson);
                    Logger.exception(TAG, "GameInfoFromSavedFile2 parse external data error", e);
                }
            } else {
                Logger.debug(TAG, "GameInfoFromSavedFile2 external data empty fileName: " + externalFile);
            }
        }
        return data;
    }

    /**
     * Reads the bundled asset by name through `AssetReader`; it has no external-directory check.
     * An empty read, a parse failure or a null parse result each leave the return value null.
     */
    private static <DataBean> DataBean readAssetData(String fileName, Class<DataBean> clazz){

        // load data from assets
        String dataJson = AssetReader.readAsset(AppContextHolder.getContext(), fileName);
        DataBean data = null;
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                Gson gson = new Gson();
                data = gson.fromJson(dataJson, clazz);
                if (DebugConfig.isDebug()) {
                    Logger.debug(TAG, "DataFromAssets assets data " + data);
                }
                if (data == null) {
                    Logger.error(TAG,
                            "DataFromAssets data is null fileName: " + fileName + " dataJson: " + dataJson);
                }
            } catch (Exception e) {
                Logger.error(TAG,
                        "DataFromAssets parse assets CmGameClassifyInfo data error dataJson: " + dataJson);
                Logger.exception(TAG, "DataFromAssets parse assets CmGameClassifyInfo data error", e);
            }
        } else {
            Logger.debug(TAG, "DataFromAssets Assets file data not found fileName: " + fileName);
        }
        return data;
    }

    /**
     * `Type`-based twin of `readAssetData`, used for generic lists; its data log is not gated on
     * debug mode.
     */
    private static <DataBean> DataBean readAssetDataByType(String fileName, Type type){

        // load data from assets
        String dataJson = AssetReader.readAsset(AppContextHolder.getContext(), fileName);
        DataBean data = null;
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                Gson gson = new Gson();
                data = gson.fromJson(dataJson, type);
                Logger.debug(TAG, "DataFromAssets2 assets data " + data);
                if (data == null) {
                    Logger.error(TAG,
                            "DataFromAssets2 data is null fileName: " + fileName + " dataJson: " + dataJson);
                }
            } catch (Exception e) {
                Logger.error(TAG,
                        "DataFromAssets2 parse assets CmGameClassifyInfo data error dataJson: " + dataJson);
                Logger.exception(TAG, "DataFromAssets2 parse assets CmGameClassifyInfo data error", e);
            }
        } else {
            Logger.debug(TAG, "DataFromAssets2 Assets file data not found fileName: " + fileName);
        }
        return data;
    }

}
