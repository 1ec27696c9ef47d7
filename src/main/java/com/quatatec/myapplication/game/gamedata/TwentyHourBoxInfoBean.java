package com.quatatec.myapplication.game.gamedata;

import java.io.Serializable;

/**
 * 上次获得金币的时间，离线收益从这里算起
 */
public class TwentyHourBoxInfoBean implements Serializable
{
  private long timestamp;

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }
}
