/*
 * Reports main-page game interactions to gamemoneysdk_sdk_game_main. The constructor writes a
 * default for every key, taking the SDK version from ImageLoader3 and the config version from the
 * cached classify tabs. Each report method then overwrites a subset of keys before a single send.
 * Keys a report method does not set keep their defaults, or, on a reused instance, the values from
 * an earlier report. joinList is a standalone helper that joins strings with commas.
 */
package rich;

import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;

import java.util.List;

public class GameMainEvent extends EventBuilder {
    public GameMainEvent() {
        super("gamemoneysdk_sdk_game_main");
        setDefaults();
    }

    private void setDefaults() {
        setGameName("");
        setTab("");
        setAction(0);
        setX((short) 0);
        setY((short) 0);
        setGameType("");
        setSdkVer(ImageLoader3.getSdkVersion());
        setTypeName("");
        setThemeName("");
        setThemeStyle(0);
        setGameState(0);
        setPage(0);
        setMainStyle(0);
        setBanner("");
        // config_ver is the tab order version as decimal text, so 12 becomes "12". With no cached
        // tabs info it is "0".
        CmGameClassifyTabsInfo classifyTabsInfo = GameInfoCache.getClassifyTabsInfo();
        if (classifyTabsInfo != null) {
            setConfigVer(Integer.toString(classifyTabsInfo.getOrderVersion()));
        } else {
            setConfigVer("0");
        }
    }

    private GameMainEvent setGameState(int gamestate) {
        this.putInt("game_state", gamestate);
        return this;
    }

    private GameMainEvent setThemeStyle(int themestyle) {
        this.putInt("theme_style", themestyle);
        return this;
    }

    private GameMainEvent setThemeName(String themeName) {
        this.putString("theme_name", themeName);
        return this;
    }

    private GameMainEvent setTypeName(String name) {
        this.putString("type_name", name);
        return this;
    }

    private GameMainEvent setGameName(String name) {
        this.putString("gamename", name);
        return this;
    }

    private GameMainEvent setTab(String tab) {
        this.putString("tab", tab);
        return this;
    }

    /**
     * The report methods take int coordinates and narrow them to short before they reach here, so
     * 40000 becomes -25536.
     */
    private GameMainEvent setX(short x) {
        this.putShort("x", x);
        return this;
    }

    private GameMainEvent setY(short y) {
        this.putShort("y", y);
        return this;
    }

    private GameMainEvent setAction(int action) {
        this.putInt("action", action);
        return this;
    }

    public GameMainEvent setGameType(String type) {
        this.putString("game_type", type);
        return this;
    }

    public GameMainEvent setSdkVer(String sdkVer) {
        this.putString("sdk_ver", sdkVer);
        return this;
    }

    public GameMainEvent setPage(int page) {
        this.putInt("page", page);
        return this;
    }

    public GameMainEvent setMainStyle(int mainStyle) {
        this.putInt("main_style", mainStyle);
        return this;
    }

    public GameMainEvent setBanner(String shown) {
        this.putString("banner", shown);
        return this;
    }

    public GameMainEvent setConfigVer(String version) {
        this.putString("config_ver", version);
        return this;
    }

    /**
     * Null and empty lists give "". Otherwise items are separated by commas with no spaces, so [a,
     * b, c] gives "a,b,c", and a null item appears as "null".
     */
    public static String joinList(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Logs the name and coordinates first, then sends. Any exception thrown while building or
     * sending is swallowed, so a click report never throws to the caller.
     */
    public void reportGameClick(String name, String type, int action, short x, short y, int style) {
        Logger.log("gamemoneysdk_game_main", "gameName=" + name + ", x=" + x + ", y=" + y);
        try {
            setGameName(name).setAction(action).setX(x).setY(y).setGameType(type).setMainStyle(style).send();
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends action 6 with the caller's full game state. Coordinates are cast to short, and tab,
     * type_name and banner keep their current values.
     */
    public void reportGameAction(String gameName, int x, int y, String gameType, String themeName, int themestyle, int gameState, int mainstyle, int page) {
        this.setAction(6);
        this.setGameName(gameName)
                .setX((short) x)
                .setY((short) y)
                .setGameType(gameType)
                .setThemeName(themeName)
                .setThemeStyle(themestyle)
                .setGameState(gameState)
                .setMainStyle(mainstyle)
                .setPage(page)
                .send();
    }

    /**
     * Sends action 2 with game_state fixed at 2. reportGameEvent sends the same action with
     * game_state 1 instead.
     */
    public void reportGameStart(int mainstyle, String gameName, int x, int y, String gameType, String themeName, int themestyle, int page) {
        this.setAction(2);
        this.setGameState(2);
        this.setMainStyle(mainstyle);
        this.setGameName(gameName)
                .setX((short) x)
                .setY((short) y)
                .setGameType(gameType)
                .setThemeName(themeName)
                .setThemeStyle(themestyle)
                .setPage(page)
                .send();
    }

    /**
     * Overwrites only the name, coordinates, type and main style. theme_name, theme_style and page
     * keep their current values.
     */
    public void reportGameEvent(int mainstyle, String gameName, int x, int y, String gameType) {
        this.setAction(2);
        this.setGameState(1);
        this.setMainStyle(mainstyle);
        this.setGameName(gameName)
                .setX((short) x)
                .setY((short) y)
                .setGameType(gameType)
                .send();
    }

    /**
     * Overwrites only action and type_name; a null typeName keeps the earlier value.
     */
    public void reportAction(int action, String typeName) {
        this.setAction(action)
                .setTypeName(typeName)
                .send();
    }

    /**
     * Same as reportAction, and also sets theme_name.
     */
    public void reportActionWithValue(int action, String typeName, String themeName) {
        this.setAction(action)
                .setTypeName(typeName)
                .setThemeName(themeName)
                .send();
    }
}
