/*
 * Starts the SDK when the process starts, then turns its login results into game state. The state
 * is either the server's copy or the copy saved on the device under the same key GameInfoBean
 * writes. onCreate fills an InitParam with the channel and a formal flag, calls init, and
 * registers a listener. On login success the listener passes the server JSON to loadGameInfo, and
 * on failure it passes null. loadGameInfo parses both copies with parseGameInfo, chooses one and
 * hands it to GameDataManager, or resets GameDataManager. attachBaseContext installs MultiDex, but
 * only when isMainProcess finds the process named after the package.
 */
package com.quatatec.myapplication.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.meishu.sdk.core.utils.GsonUtils;
import com.quatatec.myapplication.game.gamedata.GameInfoBean;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.InitParam;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.listener.IXNSDKUserListener;

import java.util.List;

import rich.ChannelReader;
import rich.DebugLog;
import rich.GameDataManager;
import rich.UserPrefs;

public class YourApplication extends MultiDexApplication
{
  @Override
  public void onCreate()
  {
    super.onCreate();
    DebugLog.debug("TIME_POINT", "YourApplication INIT" + SystemClock.elapsedRealtime());

    String channel = ChannelReader.getChannel(this, "fhm_official");
    InitParam initParam = new InitParam();
    // The channel has to be set on InitParam before init reads the parameters two lines below.
    initParam.setChannel(channel);
    initParam.isFormal = true;
    // isFormal is set first, so this call receives false and debug logging is turned off for the
    // rest of the process.
    DebugLog.setEnabled(!initParam.isFormal);
    XNSDK.getInstance().init(this, initParam);
    // The listener is registered on the same singleton, after init has returned.
    XNSDK.getInstance().setSDKUserListener(new IXNSDKUserListener()
    {
      @Override
      public void onLoginSuccess(LoginUserInfo loginUserInfo)
      {
        try
        {
          // Any exception here, for example from a null loginUserInfo, is printed and not
          // rethrown. The SDK callback therefore never fails because of game-data loading.
          String gameInfo = loginUserInfo.getGameInfo();
          loadGameInfo(gameInfo);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onLoginFail(String code, String msg)
      {
        DebugLog.debug("TAG", "onLoginFail: code " + code + " msg " + msg);
        try
        {
          // A failed login still restores progress, but only from the local save, because a null
          // JSON never parses to a bean.
          loadGameInfo(null);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onLogout()
      {
      }

      @Override
      public void onLogoutClick()
      {
      }
    });
    DebugLog.debug("TIME_POINT", "YourApplication FINISH" + SystemClock.elapsedRealtime());
  }

  /**
   * Picks the game state from the server JSON and the local save. The local copy wins only
   * if its _syncVersion is strictly higher. If neither copy parses, the state is reset.
   */
  private void loadGameInfo(String serverJson)
  {
    try
    {
      GameInfoBean serverGameInfo = parseGameInfo(serverJson);
      if (serverGameInfo == null)
      {
        // This key is the one GameInfoBean.saveLater and saveNow write to, so it holds the most
        // recent local save.
        String localJson = UserPrefs.getString("GAME_INFO_SERIALIZATION");
        if (!TextUtils.isEmpty(localJson))
        {
          GameInfoBean localGameInfo = parseGameInfo(localJson);
          if (localGameInfo != null)
          {
            GameDataManager.getInstance().loadGameInfo(localGameInfo);
          }
          else
          {
            GameDataManager.getInstance().reset();
          }
        }
        else
        {
          GameDataManager.getInstance().reset();
        }
      }
      else
      {
        String localJson = UserPrefs.getString("GAME_INFO_SERIALIZATION");
        if (!TextUtils.isEmpty(localJson))
        {
          GameInfoBean localGameInfo = parseGameInfo(localJson);
          // Worked case: local version 7 and server version 5 load the local copy. Versions 5 and
          // 5 are a tie, which goes to the server. A local copy that fails to parse also falls
          // through to the server copy.
          if (localGameInfo != null && localGameInfo.get_syncVersion() > serverGameInfo.get_syncVersion())
          {
            GameDataManager.getInstance().loadGameInfo(localGameInfo);
          }
          else
          {
            GameDataManager.getInstance().loadGameInfo(serverGameInfo);
          }
        }
        else
        {
          GameDataManager.getInstance().loadGameInfo(serverGameInfo);
        }
      }
    }
    catch (JsonSyntaxException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * A copy that is not valid JSON counts as missing, so the other copy, or the reset, takes over.
   */
  private GameInfoBean parseGameInfo(String json)
  {
    try
    {
      // Only JsonSyntaxException is turned into null here. Any other Gson exception reaches the
      // generic catch in loadGameInfo and skips loading entirely.
      return GsonUtils.gson.fromJson(json, GameInfoBean.class);
    }
    catch (JsonSyntaxException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public void attachBaseContext(Context base)
  {
    super.attachBaseContext(base);
    // super.attachBaseContext must run first; a process that is not the main one returns before
    // MultiDex.install.
    if (!isMainProcess(this))
    {
      return;
    }
    // 安装多dex
    MultiDex.install(base);
  }

  @SuppressLint("NewApi")
  private boolean isMainProcess(Application application)
  {
    int pid = android.os.Process.myPid();
    boolean isMainProcess = false;
    // The running process list is matched by pid. The process counts as main only if that entry's
    // name equals the package name.
    ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    // This check passes on API level 3 and later. Below that the method returns false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
    {
      List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
      for (ActivityManager.RunningAppProcessInfo info : list)
      {
        if (info.pid == pid)
        {
          if (application.getApplicationInfo().packageName.equals(info.processName))
          {
            isMainProcess = true;
          }
          // The loop stops at the first entry with this pid. If no entry matches, the result stays
          // false.
          break;
        }
      }
    }
    return isMainProcess;
  }
}
