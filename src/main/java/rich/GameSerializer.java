/*
 * Turns the game state into JSON with Gson. Both methods first store the cat slots into the bean's
 * carports as a fixed-size list view of the array, then serialize the bean, and either returns
 * null when that throws.
 */
package rich;

import android.util.Log;

import com.google.gson.Gson;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.myapplication.game.gamedata.GameInfoBean;

import java.util.Arrays;

public class GameSerializer {
   public static Gson gson = new Gson();

   static long  timestamp = 0;

    public static String serialize(GameInfoBean gameInfoBean, CatInfoBean[] catInfoBeans) {
            String result = null;
            try {
                // Writes into the caller's bean, so its carports afterwards reflect the array
                // passed here.
                gameInfoBean.set_carports(Arrays.asList(catInfoBeans));
                result =  gson.toJson(gameInfoBean);
            } catch (Exception e) {
                Log.wtf("wtf","serialization 失败");
                result = null;
            }
            return result;
    }
    //快照的序列化
    public static String serializeSnapshot(GameInfoBean gameInfoBean, CatInfoBean[] catInfoBeans) {
        String result = null;

        try {
            gameInfoBean.set_carports(Arrays.asList(catInfoBeans));
            result =  gson.toJson(gameInfoBean);
        } catch (Exception e) {
            Log.wtf("wtf","serialization 失败");
            result = null;
        }
        return result;
    }

}
