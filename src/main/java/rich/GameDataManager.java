/*
 * Holds the single shared game state: the loaded GameInfoBean plus a 12-slot array of cats, with
 * in-memory flags for mute, auto merge, speed-up and the reward dialog. loadGameInfo or reset must
 * run first; until gameInfo is set, most getters return 0 and setters do nothing. The per-day
 * counters (auto compose, bubbles, jump levels, turnplate) share one pattern: the getter creates a
 * missing record and returns its count only when its date equals DateUtils.getDate(), and the
 * setter stamps today's date. Writes go through gameInfo.saveLater(cats), so the slot array is
 * persisted together with the bean.
 */
package rich;

import android.text.TextUtils;

import com.quatatec.myapplication.game.gamedata.AutoCompose;
import com.quatatec.myapplication.game.gamedata.BubbleTimes;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.myapplication.game.gamedata.CountdownGoldInfoBean;
import com.quatatec.myapplication.game.gamedata.GameInfoBean;
import com.quatatec.myapplication.game.gamedata.JumpLevel;
import com.quatatec.myapplication.game.gamedata.TurnplateInfoBean;
import com.quatatec.myapplication.game.gamedata.TwentyHourBoxInfoBean;
import com.quatatec.rich.XNSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GameDataManager {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way in.
     */
    private static final GameDataManager INSTANCE = new GameDataManager();
    GameInfoBean gameInfo;
    /**
     * These flags live only in this object; none is written into gameInfo, so none is saved.
     */
    boolean muted;
    boolean rewardDialogOpen = false;
    boolean autoMergeRunning = false;

    boolean speedUp = false;

    public static GameDataManager getInstance() {
        return INSTANCE;
    }

    private GameDataManager(){}

    Random random = new Random();
    /**
     * Fixed at 12 slots; CatIncomeCalculator reads it directly, and getCats hands out this same
     * array, so writes through it change the live state.
     */
    CatInfoBean[] cats = new CatInfoBean[12];

    public void loadGameInfo(GameInfoBean gameInfoBean){
        UserPrefs.getCurrentDate();
        // Read straight from the incoming bean before gameInfo is replaced, without the date check
        // that getBubbleTimes applies.
        int currentBubbleTimes = 0;
        if(gameInfoBean.getBubbleTimes() != null){
            currentBubbleTimes = gameInfoBean.getBubbleTimes().getTimes();
        }
        this.gameInfo = gameInfoBean;
        List<CatInfoBean> catInfoBeanList = gameInfoBean.get_carports();

        // Copies the carport list slot by slot; a list with more than 12 entries throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < catInfoBeanList.size(); i++) {
            CatInfoBean catInfoBean = catInfoBeanList.get(i);
            cats[i] = catInfoBean;
            if(catInfoBean != null) {
                // With no bubble count yet, each occupied slot at level 0 adds one bubble;
                // gameInfo is already assigned here, so setBubbleTimes stores the count and
                // schedules a save. Otherwise each cat's touching flag is cleared and levels above
                // 38 are clamped to 38.
                if (currentBubbleTimes == 0) {
                    if (catInfoBean.isHasCar() && catInfoBean.getCarLevel() == 0 && currentBubbleTimes == 0) {
                        setBubbleTimes(getBubbleTimes() + 1);
                    }
                } else {
                    catInfoBean.touching = false;
                    if(catInfoBean.getCarLevel() > 38){
                        catInfoBean.setCarLevel(38);
                    }
                }
            }
        }
    }

    public GameInfoBean getGameInfo() {
        return gameInfo;
    }

    //gold购买次数
    public int getGoldBuyTimes(int level){
        if(gameInfo == null) return 0;
        HashMap<String, Integer> map = gameInfo.get_goldBuyTimes();
        if(map == null){
            map = new HashMap<>();
            gameInfo.set_goldBuyTimes(map);
        }
        Integer times =   map.get(level+"");
        return times == null ? 0: times;
    }

    //购买金币车成功后的处理
    public void incrementGoldBuyTimes(int level){
        if(gameInfo == null) return;
        HashMap<String, Integer> map = gameInfo.get_goldBuyTimes();
        if(map == null){
            map = new HashMap<>();
            gameInfo.set_goldBuyTimes(map);
        }
        if(map == null) return;
        Integer times =   map.get(level+"");
        if(times == null) {
            map.put(level + "", 1);
            return;
        }else {
            map.put(level + "", (times + 1));
        }
        gameInfo.saveLater(cats);
    }



    public int getAutoComposeTimes() {
        if(gameInfo != null){
            AutoCompose autoCompose = gameInfo.getAutoCompose();
            if(autoCompose == null){
                autoCompose = new AutoCompose();
                gameInfo.setAutoCompose(autoCompose);
            }
            // A count from an earlier day reads as 0, e.g. 3 stored yesterday returns 0 today; the
            // stored value stays until the next set overwrites it.
            if(!TextUtils.isEmpty(autoCompose.getDate()) && TextUtils.equals(autoCompose.getDate(),DateUtils.getDate())){
                return autoCompose.getTimes();
            }
        }
        return 0;
    }

    /**
     * Overwrites the count and stamps today's date and the current time, which is what lets
     * getAutoComposeTimes return it again today.
     */
    public void setAutoComposeTimes(int autoComposeTimes) {
        if(gameInfo != null){
            if(gameInfo.getAutoCompose() == null){
                gameInfo.setAutoCompose(new AutoCompose());
            }
            gameInfo.getAutoCompose().setDate(DateUtils.getDate());
            gameInfo.getAutoCompose().setTimestamp(System.currentTimeMillis());
            gameInfo.getAutoCompose().setTimes(autoComposeTimes);
            gameInfo.saveLater(cats);
        }
    }

    public int getBubbleTimes() {
        if(gameInfo != null){
            BubbleTimes bubbleTimes = gameInfo.getBubbleTimes();
            if(bubbleTimes == null){
                bubbleTimes = new BubbleTimes();
                gameInfo.setBubbleTimes(bubbleTimes);
            }
            // Same daily rule as getAutoComposeTimes.
            if(!TextUtils.isEmpty(bubbleTimes.getDate()) && TextUtils.equals(bubbleTimes.getDate(),DateUtils.getDate())){
                return bubbleTimes.getTimes();
            }
        }
        return 0;
    }

    public void setBubbleTimes(int times) {
        if(gameInfo != null){
            BubbleTimes bubbleTimes = gameInfo.getBubbleTimes();
            if(bubbleTimes == null){
                bubbleTimes = new BubbleTimes();
                gameInfo.setBubbleTimes(bubbleTimes);
            }
            bubbleTimes.setDate(DateUtils.getDate());
            bubbleTimes.setTimestamp(System.currentTimeMillis());
            bubbleTimes.setTimes(times);
            gameInfo.saveLater(cats);
        }
    }

    //内部跳级的次数
    public int getJumpLevelTimes(){
        if(gameInfo != null){
            JumpLevel jumpLevel = gameInfo.getJumpLevel();
            if(jumpLevel == null){
                jumpLevel = new JumpLevel();
                gameInfo.setJumpLevel(jumpLevel);
            }
            // Same daily rule as getAutoComposeTimes.
            if(!TextUtils.isEmpty(jumpLevel.getDate()) && TextUtils.equals(jumpLevel.getDate(),DateUtils.getDate())){
                return jumpLevel.getTimes();
            }
        }
        return 0;
    }

    public void setJumpLevelTimes(int times) {
        if(gameInfo != null){
            if(gameInfo.getJumpLevel() == null){
                gameInfo.setJumpLevel(new JumpLevel());
            }
            gameInfo.getJumpLevel().setDate(DateUtils.getDate());
            gameInfo.getJumpLevel().setTimestamp(System.currentTimeMillis());
            gameInfo.getJumpLevel().setTimes(times);
            gameInfo.saveLater(cats);
        }
    }

    public double getGold(){
        if(gameInfo != null){
            return gameInfo.get_gold();
        }else{
            return 0;
        }
    }

    public void addGold(double gold){
        // Every gold gain also refreshes the twenty-hour box timestamp, and that call schedules
        // the save for this change.
        if(gameInfo != null){
            gameInfo.set_gold(gameInfo.get_gold() + gold);
            updateTwentyHourBoxTime();
        }

    }


    public void save(){
        if(gameInfo != null){
            // Calls saveNow, where every other write path here calls saveLater.
            gameInfo.saveNow(cats);
        }

    }

    /**
     * Returns the first entry of the comma-separated red pack config that is above the highest car
     * level, skipping entries that do not parse; e.g. config "5,10,20" with max level 7 gives 10.
     * The first qualifying entry in listed order wins, not the smallest. Returns -1 when no entry
     * is higher.
     */
    public int getNextRedPackLevel(){
        String[] levels = XNSDK.getInstance().getLevelRedPackConfig().split(",");
        int level = getMaxCarLevel();
        if(levels != null){
            for (int i = 0; i < levels.length; i++) {
                String entry = levels[i];
                try {
                    int curLevel = Integer.parseInt(entry);
                    if(curLevel > level){
                        return Integer.parseInt(entry);
                    }
                }catch (NumberFormatException e){
                    //ignore
                }
            }
        }
        return - 1;
    }

    /**
     * Same scan as getNextRedPackLevel, but returns the gap; for the example there, 10 − 7 = 3.
     */
    public int getLevelsToNextRedPack(){
        String[] levels = XNSDK.getInstance().getLevelRedPackConfig().split(",");
        int level = getMaxCarLevel();
        if(levels != null){
            for (int i = 0; i < levels.length; i++) {
                String entry = levels[i];
                try {
                    int curLevel = Integer.parseInt(entry);
                    if(curLevel > level){
                        return Integer.parseInt(entry) - level;
                    }
                }catch (NumberFormatException e){
                    //ignore
                }
            }
        }
        return - 1;
    }


    public void setGold(double gold){
        if(gameInfo != null){
            gameInfo.set_gold(gold);
            gameInfo.saveLater(cats);
        }
    }

    public int getMaxCarLevel() {
        if(gameInfo != null){
            return gameInfo.get_maxCarLevel();
        }else{
            return 0;
        }
    }

    public void setMaxCarLevel(int carLevel) {
        if(gameInfo != null){
            // Capped at 38, the same limit loadGameInfo applies to slot levels.
            if(carLevel > 38){
                carLevel = 38;
            }
            gameInfo.set_maxCarLevel(carLevel);
            gameInfo.saveLater(cats);
        }
    }


    public CatInfoBean[] getCats() {
        return cats;
    }



    public int getTurnplateTimes(){
        if(gameInfo != null){
            TurnplateInfoBean turnplateInfoBean = gameInfo.get_turnplateInfo();
            if(turnplateInfoBean == null){
                turnplateInfoBean = new TurnplateInfoBean();
                gameInfo.set_turnplateInfo(turnplateInfoBean);
            }
            // Same daily rule as getAutoComposeTimes.
            if(!TextUtils.isEmpty(turnplateInfoBean.getDate()) && TextUtils.equals(turnplateInfoBean.getDate(),DateUtils.getDate())){
                return turnplateInfoBean.getTimes();
            }
        }
        return 0;
    }

    public void setTurnplateTimes(int turnplateTimes){
        if(gameInfo != null){
            if(gameInfo.get_turnplateInfo() == null){
                gameInfo.set_turnplateInfo(new TurnplateInfoBean());
            }
            gameInfo.get_turnplateInfo().setDate(DateUtils.getDate());
            gameInfo.get_turnplateInfo().setTimes(turnplateTimes);
            gameInfo.saveLater(cats);
        }
    }

    public void updateTwentyHourBoxTime(){
        if(gameInfo != null){
            if(gameInfo.get_twentyHourBoxInfo() == null){
                gameInfo.set_twentyHourBoxInfo(new TwentyHourBoxInfoBean());
            }
            gameInfo.get_twentyHourBoxInfo().setTimestamp(System.currentTimeMillis());
            gameInfo.saveLater(cats);
        }
    }

    public long getTwentyHourBoxTimestamp() {
        // Returns 0 when there is no game data; otherwise a missing record is created before its
        // timestamp is read.
        if(gameInfo == null) return 0;
        if(gameInfo.get_twentyHourBoxInfo() == null){
            gameInfo.set_twentyHourBoxInfo(new TwentyHourBoxInfoBean());
        }
     return    gameInfo.get_twentyHourBoxInfo().getTimestamp();
    }


    /**
     * Puts a new cat of the given level in the first slot that is null or has no car, marking it
     * new with an animation time of 500–2499 ms (nextInt(2000) yields 0–1999). Returns false when
     * all 12 slots hold cars. It does not call saveLater.
     */
    public boolean addCat(int level) {
        for (int i = 0; i < cats.length; i++) {
            CatInfoBean catInfoBean = cats[i];
            if(catInfoBean == null){
                catInfoBean = new CatInfoBean();
                catInfoBean.setCarLevel(level);
                catInfoBean.setHasCar(true);
                catInfoBean.newCat = true;
                catInfoBean.setAnimTime(random.nextInt(2000) + 500);
                cats[i] = catInfoBean;
                DebugLog.debug("TAG", "addData: " +catInfoBean.getAnimTime());
                return true;
            }else{
                if(!catInfoBean.isHasCar()){
                    catInfoBean.setCarLevel(level);
                    catInfoBean.setHasCar(true);
                    catInfoBean.newCat = true;
                    catInfoBean.setAnimTime(random.nextInt(2000) + 500);
                    DebugLog.debug("TAG", "addData: " +catInfoBean.getAnimTime());
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Makes no balance check, so the caller must ensure gold covers goldCost; setGold schedules
     * the save before the purchase count is incremented.
     */
    public void buyWithGold(int level,double goldCost) {
        setGold(getGold() - goldCost);
        incrementGoldBuyTimes(level);
    }


    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAutoMergeRunning(boolean autoMergeRunning) {
        this.autoMergeRunning = autoMergeRunning;
    }

    public boolean isAutoMergeRunning() {
        return autoMergeRunning;
    }

    public boolean isRewardDialogOpen() {
        return rewardDialogOpen;
    }
    public void setRewardDialogOpen(boolean open) {
        this.rewardDialogOpen = open;
    }

    public void setSpeedUp(boolean speedUp) {
        this.speedUp = speedUp;
    }

    public boolean isSpeedUp() {
        return this.speedUp;
    }

    /**
     * Returns entries as unparsed strings and drops empty ones; any exception, such as a null
     * config, yields the list built so far.
     */
    public List<String> getRedPackLevels(){
        List<String> redPackLevels = new ArrayList<>();
        try {
            String[] levels =  XNSDK.getInstance().getLevelRedPackConfig().split(",");
            if(levels != null){
                for (int i = 0; i < levels.length; i++) {
                    String level = levels[i];
                    if(!TextUtils.isEmpty(level)){
                        redPackLevels.add(level);
                    }
                }
            }
        }catch (Exception e){
            //ignore
        }
        return redPackLevels;
    }

    /**
     * Replaces the game data with a fresh bean and 12 empty slots at level 1, then grants 10000
     * gold through addGold, which also stamps the box timestamp and schedules a save.
     */
    public void reset() {
        gameInfo = new GameInfoBean();
        for (int i = 0; i < cats.length; i++) {
            CatInfoBean catInfoBean = new CatInfoBean();
            catInfoBean.setCarLevel(1);
            catInfoBean.setHasCar(false);
            cats[i] = catInfoBean;
        }
        addGold(10000);
    }

    /**
     * On the same day it bumps the claim count and restarts the timer; on a new day the count
     * restarts at 1. It does not call saveLater itself.
     */
    public void updateCountdownGold() {
        if(gameInfo == null) return;
        if(gameInfo.get_countdownGoldInfo() == null){
            gameInfo.set_countdownGoldInfo(new CountdownGoldInfoBean());
        }
        CountdownGoldInfoBean countdownGoldInfo = gameInfo.get_countdownGoldInfo();
        if(TextUtils.equals(countdownGoldInfo.getDate(), DateUtils.getDate())){
            countdownGoldInfo.setTimestamp(System.currentTimeMillis());
            countdownGoldInfo.setTimes(countdownGoldInfo.getTimes() + 1);
        }else{
            countdownGoldInfo.setDate(DateUtils.getDate());
            countdownGoldInfo.setTimestamp(System.currentTimeMillis());
            countdownGoldInfo.setTimes(1);
        }
    }

    /**
     * Returns -2 when there is no game data or the record was just created, and -1 once more than
     * four claims were made today. Returns 0 when no date is stored, the date is another day, or
     * more than 35 minutes (2100 s) have passed; otherwise it returns the seconds since the last
     * claim, e.g. 600 for a claim ten minutes ago.
     */
    public long getCountdownGoldElapsed() {
        if(gameInfo == null) return -2;
        if(gameInfo.get_countdownGoldInfo() == null){
            gameInfo.set_countdownGoldInfo(new CountdownGoldInfoBean());
            return -2;
        }
        CountdownGoldInfoBean countdownGoldInfo = gameInfo.get_countdownGoldInfo();
        if(countdownGoldInfo.getDate() == null){
            return 0;
        }
        if(TextUtils.equals(countdownGoldInfo.getDate(), DateUtils.getDate())){
            if(countdownGoldInfo.getTimes() > 4){
                return -1;
            }
            long timestamp = countdownGoldInfo.getTimestamp();
            long seconds = (System.currentTimeMillis() - timestamp) / 1000;
            if(seconds > 35 * 60){
                return 0;
            }else{
                return (System.currentTimeMillis() - timestamp) / 1000;
            }
        }

        return 0;
    }
}
