/*
 * Picks a random cat tip for the day without repeating one. The indices not yet used are stored as
 * a JSON list in UserPrefs under a key made of the current date plus "-CatMessage". Each call
 * removes one random index and saves the list back. The drawn index plus one selects a switch
 * case, and some cases fill in live game values. Returns null once the day's list is empty or
 * cannot be read.
 */
package rich;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quatatec.rich.XNSDK;

import java.util.ArrayList;
import java.util.Random;

public class CatTipGenerator {
    Random random = new Random();


    public CatTipGenerator() {
    }

    // 当天尚未展示的提示序号按日期保存，每次随机取出一条，不重复
    public String nextCatTip() {
        // The key includes the date, so on a new day the stored value is empty and a fresh list is
        // built.
        String catMessage = UserPrefs.getString(UserPrefs.getCurrentDate() + "-CatMessage");
        int nextMessageIndex = 0;
        // First call of the day: all 32 indices are created, one is drawn, and the remaining 31
        // are saved.
        if (TextUtils.isEmpty(catMessage)) {
            ArrayList<Integer> messageIndexList = createIndexList();
            // remove(int) removes the element at a random position and returns its value, which is
            // the drawn index.
            nextMessageIndex = messageIndexList.remove(random.nextInt(messageIndexList.size()));
            String json = GameSerializer.gson.toJson(messageIndexList);
            UserPrefs.saveString(UserPrefs.getCurrentDate() + "-CatMessage", json);
            // The drawn index is shifted by one, so indices 0 to 31 map to cases 1 to 32, and case
            // 0 means no tip.
            nextMessageIndex++;
        } else {
            try {
                ArrayList<Integer> messageIndexList = GameSerializer.gson.fromJson(catMessage, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                // When every index has been used, "[]" is stored rather than an empty string, so
                // later calls that day reach this check and return null.
                if (messageIndexList == null || messageIndexList.size() == 0)
                    return null;

                nextMessageIndex = messageIndexList.remove(random.nextInt(messageIndexList.size())) + 1;
                String json = GameSerializer.gson.toJson(messageIndexList);
                UserPrefs.saveString(UserPrefs.getCurrentDate() + "-CatMessage", json);

            } catch (Exception e) {
                // 数据异常时保持当前序号
            }
        }

        final int limitCount = GameState.getInstance().getLimitCount();
        //达到的最高级
        int maxLevel = GameDataManager.getInstance().getMaxCarLevel();
        String averageIncome = NumberFormatter.formatTwoDecimals(XNSDK.getInstance().getAverageIncome());
        final int nextRedPackLevel = GameDataManager.getInstance().getNextRedPackLevel();
        String tip = null;
        switch (nextMessageIndex) {
            case 0:
                break;
            case 1:
                // For example, a highest level of 30 gives 38 - 30 = 8 levels to go.
                tip = "昨日每只分红猫收益" + averageIncome + "元，距离分红猫还有" + (38 - maxLevel) + "级，你要加油啊！";
                break;
            case 2:
                tip = "主人，今天心情如何？分红猫在38级等你哟，加油";
                break;
            case 3:
                tip = "主人，距离38级分红猫不远了，不要放弃~";
                break;
            case 4:
                tip = "珍惜每天" + limitCount + "次看视频机会哦，能大大加速你赚钱的速度~";
                break;
            case 5:
                tip = "珍惜每天" + limitCount + "次看视频机会哦，能大大加速你赚钱的速度~";
                break;
            case 6:
                tip = "别家主人看视频，你不看，咱们升级的速度就落后人家了呢~";
                break;
            case 7:
                tip = "主人，还有没看完的视频机会，为了我的成长，拜托观看哟~";
                break;
            case 8:
                tip = "主人，每天都要看视频，合猫猫哦，每个等级都有惊喜~";
                break;
            case 9:
                tip = "快去金币加速吧，金币生产暴增！";
                break;
            case 10:
                tip = "看视频能让我生产金币的速度暴涨，快去试试呢";
                break;
            case 11:
                tip = "主人，你今天还没加速金币哟~";
                break;
            case 12:
                tip = "每天5次转盘抽奖机会不要忘了哟~";
                break;
            case 13:
                tip = "主人，我觉得你今天运气会特别好！不相信？转盘抽奖试试~";
                break;
            case 14:
                tip = "主人，今天你还没抽奖呢！";
                break;
            case 15:
                tip = "快去自动合成吧，猫咪升级超快";
                break;
            case 16:
                tip = "手动合成嫌麻烦？试试自动合成呢";
                break;
            case 17:
                tip = "主人，别忘了还可以自动合成哟~";
                break;
            case 18:
                if (nextRedPackLevel >= 0) {
                    tip = nextRedPackLevel + "级红包在向你招手，加油";
                } else {
                    // When there is no next red-pack level, another tip is drawn; the index drawn
                    // for this case is already saved as used, so each retry uses up one more index
                    // and the recursion ends at the latest when the list is empty.
                    return nextCatTip();
                }
                break;
            case 19:
                // Case 19 needs more than zero levels to go, while case 21 also accepts zero.
                int levelsToNextRedPack = GameDataManager.getInstance().getLevelsToNextRedPack();
                if (levelsToNextRedPack > 0) {
                    tip = "距离下次升级奖励还有" + levelsToNextRedPack + "级，你要加油啊！";
                } else {
                    return nextCatTip();
                }
                break;
            case 20:
                tip = "下个升级奖励最高有8元哟，加油吧！";
                break;
            case 21:
                levelsToNextRedPack = GameDataManager.getInstance().getLevelsToNextRedPack();
                if (levelsToNextRedPack >= 0) {
                    tip = "还有" + levelsToNextRedPack + "级就能领取大红包了，是不是有点小兴奋";
                } else {
                    return nextCatTip();
                }
                break;
            case 22:
                tip = "我的团长我的团，这么优秀的游戏别忘了推荐给好友~";
                break;
            case 23:
                tip = "养我赚钱，主人请坚持玩下去！看视频，拿红包，活捉分红猫！我会一直陪你~";
                break;
            case 24:
                tip = "主人，一个人赚钱太慢，多邀请好友，团队人数越多收益才越多哟~";
                break;
            case 25:
                tip = "主人，想要高收益，组团邀请必不可少哦，快叫上你的朋友一块玩吧~";
                break;
            case 26:
                tip = "主人，别光自己看视频，也招呼你的朋友一块看，这样组团收益才能高哦~";
                break;
            case 27:
                tip = "主人，别忘了查看收入分析报告哦，想提高收益先看分析~";
                break;
            case 28:
                tip = "主人，任何事情都不能阻挡你赚钱的决心！";
                break;
            case 29:
                tip = "坚持就是胜利！";
                break;
            case 30:
                tip = "主人，请伴随我一起成长~";
                break;
            case 31:
                tip = "主人，见到你很高兴!";
                break;
            case 32:
                tip = "主人，最终我会变成分红猫报答你的养育之恩~";
                break;
        }

        return tip;
    }

    /**
     * Builds the indices 0 to 31, one for each tip case from 1 to 32.
     */
    private ArrayList<Integer> createIndexList() {
        ArrayList<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            indexList.add(i);
        }
        return indexList;
    }
}
