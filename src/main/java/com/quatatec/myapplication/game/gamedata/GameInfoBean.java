/*
 * Serializable snapshot of the whole game that Gson fills from JSON in YourApplication. It holds
 * currency, counters, nested state beans and a _syncVersion counter. The counter decides whether
 * the local save or the server copy loads. saveLater and saveNow both raise the counter first,
 * then write the serialized state to UserPrefs under the key loadGameInfo reads. A loaded server
 * copy at version 5 is saved locally as 6, so the next launch prefers the local save unless the
 * server copy has also reached at least 6.
 */
package com.quatatec.myapplication.game.gamedata;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import rich.GameSerializer;
import rich.SerialExecutor;
import rich.UserPrefs;

public class GameInfoBean implements Serializable
{

    private List<CatInfoBean> _carports;
    private CountdownGoldInfoBean _countdownGoldInfo;
    private double _gold;
    private HashMap<String, Integer> _goldBuyTimes;
    private LackofSilverInfoBean _lackofSilverInfo;
    private LoginInfoBean _loginInfo;
    /**
     * Gson builds this class through its no-argument constructor, so JSON without this field keeps
     * the default of 1.
     */
    private int _maxCarLevel = 1;
    private int _speedupCountdown;
    private int _speedupTimes;
    private TurnplateInfoBean _turnplateInfo;
    private TwentyHourBoxInfoBean _twentyHourBoxInfo;
    /**
     * Kept as a long so that the repeated increments in the save methods do not reach the int
     * limit.
     */
    private long _syncVersion;
    private AutoCompose autoCompose;
    private JumpLevel jumpLevel;
    private BubbleTimes bubbleTimes;

    public double get_gold()
    {
        return _gold;
    }

    public void set_gold(double gold)
    {
        _gold = gold;
    }

    public int get_maxCarLevel()
    {
        return _maxCarLevel;
    }

    public void set_maxCarLevel(int maxCarLevel)
    {
        _maxCarLevel = maxCarLevel;
    }

    public int get_speedupTimes()
    {
        return _speedupTimes;
    }

    public void set_speedupTimes(int speedupTimes)
    {
        _speedupTimes = speedupTimes;
    }

    public int get_speedupCountdown()
    {
        return _speedupCountdown;
    }

    public void set_speedupCountdown(int speedupCountdown)
    {
        _speedupCountdown = speedupCountdown;
    }

    public long get_syncVersion()
    {
        return _syncVersion;
    }

    /**
     * Takes an int that is widened to long. Values above the int range can only come
     * from the save paths below.
     */
    public void set_syncVersion(int syncVersion)
    {
        this._syncVersion = syncVersion;
    }


    public void saveLater(final CatInfoBean[] catInfoBeans)
    {
        // The version rises on the calling thread right away, but serialization runs later on
        // SerialExecutor. The JSON reflects the bean and the array as they are when the task runs,
        // not as they were at this call.
        _syncVersion++;
        SerialExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                String json = GameSerializer.serialize(GameInfoBean.this, catInfoBeans);
                // An empty serialization skips the write and leaves the earlier save in place,
                // even though the in-memory version has already risen.
                if (!TextUtils.isEmpty(json))
                    UserPrefs.saveString("GAME_INFO_SERIALIZATION", json);
            }
        });
    }

    public void saveNow(final CatInfoBean[] catInfoBeans)
    {
        _syncVersion++;
        // Unlike saveLater, this serializes with serializeSnapshot on the calling thread and hands
        // the result to UserPrefs before returning.
        String json = GameSerializer.serializeSnapshot(this, catInfoBeans);
        if (!TextUtils.isEmpty(json))
            UserPrefs.saveString("GAME_INFO_SERIALIZATION", json);
    }

    public TurnplateInfoBean get_turnplateInfo()
    {
        return _turnplateInfo;
    }

    public void set_turnplateInfo(TurnplateInfoBean turnplateInfo)
    {
        _turnplateInfo = turnplateInfo;
    }

    public LoginInfoBean get_loginInfo()
    {
        return _loginInfo;
    }

    public void set_loginInfo(LoginInfoBean loginInfo)
    {
        _loginInfo = loginInfo;
    }

    public LackofSilverInfoBean get_lackofSilverInfo()
    {
        return _lackofSilverInfo;
    }

    public void set_lackofSilverInfo(LackofSilverInfoBean lackofSilverInfo)
    {
        _lackofSilverInfo = lackofSilverInfo;
    }

    public TwentyHourBoxInfoBean get_twentyHourBoxInfo()
    {
        return _twentyHourBoxInfo;
    }

    public void set_twentyHourBoxInfo(TwentyHourBoxInfoBean twentyHourBoxInfo)
    {
        _twentyHourBoxInfo = twentyHourBoxInfo;
    }

    public CountdownGoldInfoBean get_countdownGoldInfo()
    {
        return _countdownGoldInfo;
    }

    public void set_countdownGoldInfo(CountdownGoldInfoBean countdownGoldInfo)
    {
        _countdownGoldInfo = countdownGoldInfo;
    }

    public List<CatInfoBean> get_carports()
    {
        return _carports;
    }

    public void set_carports(List<CatInfoBean> carports)
    {
        _carports = carports;
    }

    public HashMap<String, Integer> get_goldBuyTimes()
    {
        return _goldBuyTimes;
    }

    public void set_goldBuyTimes(HashMap<String, Integer> goldBuyTimes)
    {
        _goldBuyTimes = goldBuyTimes;
    }

    public AutoCompose getAutoCompose() {
        return autoCompose;
    }

    public void setAutoCompose(AutoCompose autoCompose) {
        this.autoCompose = autoCompose;
    }

    public JumpLevel getJumpLevel() {
        return jumpLevel;
    }

    public void setJumpLevel(JumpLevel jumpLevel) {
        this.jumpLevel = jumpLevel;
    }

    public BubbleTimes getBubbleTimes() {
        return bubbleTimes;
    }

    public void setBubbleTimes(BubbleTimes bubbleTimes) {
        this.bubbleTimes = bubbleTimes;
    }
}
