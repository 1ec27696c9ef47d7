package com.quatatec.myapplication.game.gamedata;

import java.io.Serializable;

/**
 * When gold was last earned; offline income is counted from here.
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
