/*
 * Holds game settings and counters in one eagerly created instance that every caller reaches
 * through getInstance. Several values are also written to SharedPreferences through UserPrefs and
 * reloaded lazily: level amount, H5 domain, game times, counts, video interval and red-packet
 * level. Their getters treat 0 or an empty string as not yet loaded and read the stored value, so
 * each field acts as a cache in front of its preference. The other fields live only in memory and
 * reset with the process.
 */
package rich;

import android.text.TextUtils;

import com.quatatec.rich.http.bean.InComeInfo;

import java.util.List;

public class GameState {

    /**
     * Created when the class loads, so getInstance needs no locking; the fields themselves are not
     * synchronised.
     */
    private static final GameState instance = new GameState();

    public static GameState getInstance() {
        return instance;
    }

    private GameState() {
    }

    /**
     * 自动合成时长（秒）
     */
    int autoComposeDuration;
    /**
     * 每天气泡红包次数
     */
    int bubbleLimit;
    /**
     * 每天智能跳级次数
     */
    int jumpLevelLimit;
    /**
     * 智能跳级概率（百分比）
     */
    int jumpLevelRate;
    /**
     * 每天自动合成次数
     */
    int autoComposeLimit;

    /**
     * 已领取的等级红包
     */
    List<String> claimedRedPackLevels;

    /**
     * 合伙人平均日入
     */
    private String partnerAverageAmount;


    /**
     * 红包可领取金额字符串
     */
    private String levelAmount;


    /**
     * H5域名
     */
    private String h5Domain;


    /**
     * 游戏当前时间戳
     */
    private long currentTime;
    /**
     * 上一次领取金币的游戏时间
     */
    private long lastReceiveTime;


    /**
     * 当前产生的收益
     */
    private InComeInfo inComeInfo;

    /**
     * 邀请码
     */
    private String todayIncome;


    /**
     * 分享的H5地址
     */
    private String totalIncome;

    /**
     * 当前轮次抽奖次数已满
     */
    private int receivePacketLevel;


    public String getLevelAmount() {
        // An empty cache reloads from GAME_LEVEL_AMOUNT, defaulting to "".
        if (TextUtils.isEmpty(levelAmount)) {
            levelAmount = UserPrefs.getPrefs().getString("GAME_LEVEL_AMOUNT", "");
        }
        return levelAmount;
    }

    public void setLevelAmount(String levelAmount) {
        // Only non-empty values are persisted. Setting "" or null clears memory only, so the next
        // getLevelAmount reloads the last stored value.
        if (!TextUtils.isEmpty(levelAmount))
            UserPrefs.getPrefs().edit().putString("GAME_LEVEL_AMOUNT", levelAmount).apply();
        this.levelAmount = levelAmount;
    }

    public String getH5Domain() {
        if (TextUtils.isEmpty(h5Domain)) {
            h5Domain = UserPrefs.getPrefs().getString("APP_H5_DOMAIN", "");
        }
        return h5Domain;
    }

    public void setH5Domain(String h5Domain) {
        // Same pattern as setLevelAmount: an empty domain is kept in memory but not stored, and
        // the getter then restores the stored one.
        if (!TextUtils.isEmpty(h5Domain))
            UserPrefs.getPrefs().edit().putString("APP_H5_DOMAIN", h5Domain).apply();
        this.h5Domain = h5Domain;
    }

    public long getCurrentTime() {
        if (currentTime == 0) {
            currentTime = UserPrefs.getPrefs().getLong("GAME_CURRENT_TIME", 0);
        }
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        // Zero is not persisted: after storing 5000, setCurrentTime(0) makes the next
        // getCurrentTime read 5000 back.
        if (currentTime != 0)
            UserPrefs.getPrefs().edit().putLong("GAME_CURRENT_TIME", currentTime).apply();
        this.currentTime = currentTime;
    }

    public long getLastReceiveTime() {
        if (lastReceiveTime == 0) {
            lastReceiveTime = UserPrefs.getPrefs().getLong("GAME_LAST_RECEIVE_GAME_TIME", 0);
        }
        return lastReceiveTime;
    }

    public void setLastReceiveTime(long lastReceiveTime) {
        // Same zero rule as setCurrentTime, under its own preference key.
        if (lastReceiveTime != 0)
            UserPrefs.getPrefs().edit().putLong("GAME_LAST_RECEIVE_GAME_TIME", lastReceiveTime).apply();
        this.lastReceiveTime = lastReceiveTime;
    }

    /**
     * 限制次数
     */
    private int limitCount;

    /**
     * 当前次数
     */
    private int currentCount;


    /**
     * 间隔时长
     */
    private int videoInterval;


    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        if (limitCount != 0)
            UserPrefs.getPrefs().edit().putInt("GAME_LIMIT_COUNT", limitCount).apply();
    }

    public int getLimitCount() {
        if (limitCount == 0) {
            // With nothing stored the limit defaults to 10. Since 0 is neither persisted nor kept
            // as loaded, setLimitCount(0) followed by getLimitCount returns the stored value or
            // 10.
            limitCount = UserPrefs.getPrefs().getInt("GAME_LIMIT_COUNT", 10);
        }
        return limitCount;
    }

    public void setCurrentCount(int currentCount) {
        // Unlike the setters above, this one persists zero too, so a reset to 0 sticks; the getter
        // then rereads 0 from preferences on each call.
        UserPrefs.getPrefs().edit().putInt("GAME_CURRENT_COUNT", currentCount).apply();
        this.currentCount = currentCount;
    }

    public int getCurrentCount() {
        if (currentCount == 0) {
            currentCount = UserPrefs.getPrefs().getInt("GAME_CURRENT_COUNT", 0);
        }
        return currentCount;
    }

    public int getVideoInterval() {
        if (videoInterval == 0) {
            videoInterval = UserPrefs.getPrefs().getInt("GAME_VIDEO_INTERVAL", 0);
        }
        return videoInterval;
    }

    public void setVideoInterval(int videoInterval) {
        // Persists every value, including 0, like setCurrentCount.
        UserPrefs.getPrefs().edit().putInt("GAME_VIDEO_INTERVAL", videoInterval).apply();
        this.videoInterval = videoInterval;
    }

    public void setReceivePacketLevel(int receivePacketLevel) {
        // Zero is not persisted, so the getter falls back to the last stored non-zero level.
        if (receivePacketLevel != 0)
            UserPrefs.getPrefs().edit().putInt("GAME_RECEIVE_PACKET_LEVEL", receivePacketLevel).apply();
        this.receivePacketLevel = receivePacketLevel;
    }

    public int getReceivePacketLevel() {
        if (receivePacketLevel == 0) {
            receivePacketLevel = UserPrefs.getPrefs().getInt("GAME_RECEIVE_PACKET_LEVEL", 0);
        }
        return receivePacketLevel;
    }

    public InComeInfo getInComeInfo() {
        return inComeInfo;
    }

    public void setInComeInfo(InComeInfo inComeInfo) {
        // Kept in memory only; nothing about the income info is persisted.
        this.inComeInfo = inComeInfo;
        if (inComeInfo != null) {
            float dayIncome = inComeInfo.getDayIncome();
        }
    }

    public String getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(String todayIncome) {
        this.todayIncome = todayIncome;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    /**
     * 钱包余额
     */
    private String walletBalance;

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    /**
     * These remaining getters and setters are plain fields with no persistence or defaults, so an
     * unset int reads 0 and an unset list reads null.
     */
    public int getBubbleLimit() {
        return bubbleLimit;
    }

    public void setBubbleLimit(int bubbleLimit) {
        this.bubbleLimit = bubbleLimit;
    }

    public int getJumpLevelLimit() {
        return jumpLevelLimit;
    }

    public void setJumpLevelLimit(int jumpLevelLimit) {
        this.jumpLevelLimit = jumpLevelLimit;
    }

    public int getJumpLevelRate() {
        return jumpLevelRate;
    }

    public void setJumpLevelRate(int jumpLevelRate) {
        this.jumpLevelRate = jumpLevelRate;
    }

    public int getAutoComposeLimit() {
        return autoComposeLimit;
    }

    public void setAutoComposeLimit(int autoComposeLimit) {
        this.autoComposeLimit = autoComposeLimit;
    }

    public List<String> getClaimedRedPackLevels() {
        return claimedRedPackLevels;
    }

    public void setClaimedRedPackLevels(List<String> claimedRedPackLevels) {
        this.claimedRedPackLevels = claimedRedPackLevels;
    }

    public String getPartnerAverageAmount() {
        return partnerAverageAmount;
    }

    public void setPartnerAverageAmount(String partnerAverageAmount) {
        this.partnerAverageAmount = partnerAverageAmount;
    }

    public int getAutoComposeDuration() {
        return autoComposeDuration;
    }

    public void setAutoComposeDuration(int autoComposeDuration) {
        this.autoComposeDuration = autoComposeDuration;
    }
}
