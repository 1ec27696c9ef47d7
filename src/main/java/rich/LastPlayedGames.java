/*
 * Keeps a short list of recently played games as JSON in one stored string. getLastPlayedGames
 * decodes it with Gson and returns the newest entries. recordPlayed reads up to six entries, moves
 * or adds the given game to the end, writes the list back and broadcasts cmgamesdk_notifychange
 * locally.
 */
package rich;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cmcm.cmgame.bean.PlayGameBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastPlayedGames {
    private static final String TAG = "gamesdk_GameData";

    public static List<PlayGameBean> getLastPlayedGames() {
        return getLastPlayedGames(3);
    }

    /**
     * The newest entries sit at the end, so trimming keeps the tail: with 5 stored and maxCount 3,
     * items 2 to 4 are returned. Empty storage or any decoding error gives a new empty list.
     */
    public static List<PlayGameBean> getLastPlayedGames(int maxCount) {
        try {
            String listStr = DebugConfig.getString("LASTPLAY_GAMELIST", "");
            if (!TextUtils.isEmpty(listStr)) {
                List<PlayGameBean> lst = new Gson().fromJson(listStr, new TypeToken<List<PlayGameBean>>() {
                }.getType());
                int itemCount = 0;
                if (lst != null) {
                    itemCount = lst.size();
                }
                if (itemCount > maxCount) {
                    return lst.subList(itemCount - maxCount, itemCount);
                }
                return lst;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "fetch last play games error", e);
        }
        return new ArrayList<>();
    }

    /**
     * Does nothing for a null id or a point below 5.
     */
    public static void recordPlayed(String gameId, int point) {
        if (gameId != null && point >= 5) {
            List<PlayGameBean> lst = getLastPlayedGames(6);
            int idx = -1;
            if (!lst.isEmpty()) {
                // A game already in the list is removed first, so recording it again moves it to
                // the end instead of adding a duplicate.
                for (int i = 0; i < lst.size(); ++i) {
                    if (TextUtils.equals(lst.get(i).getGameId(), gameId)) {
                        idx = i;
                        break;
                    }
                }
                if (idx != -1) {
                    lst.remove(idx);
                }
                PlayGameBean playGameBean = new PlayGameBean();
                playGameBean.setGameId(gameId);
                playGameBean.setLastPlayTime(System.currentTimeMillis());
                lst.add(playGameBean);

            } else {
                PlayGameBean playGameBean = new PlayGameBean();
                playGameBean.setGameId(gameId);
                playGameBean.setLastPlayTime(System.currentTimeMillis());
                lst.add(playGameBean);
            }

            // At most six entries were loaded and one was added, so removing the oldest once
            // restores the limit of six.
            if (lst.size() > 6) {
                lst.remove(0);
            }

            if (lst.size() > 0) {
                String encodeLst = new Gson().toJson(lst);
                DebugConfig.putString("LASTPLAY_GAMELIST", encodeLst);
                Intent broadcast = new Intent("cmgamesdk_notifychange");
                // The broadcast is skipped when no application context is set, but the list has
                // already been saved.
                if (AppContextHolder.getContext() != null) {
                    LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(broadcast);
                }

                Iterator<PlayGameBean> iterator = lst.iterator();

                while (iterator.hasNext()) {
                    Logger.log(TAG, "gameId: " + iterator.next().getGameId());
                }
            }

        }
    }
}
