package com.quatatec.myapplication.game.gamedata;

import java.io.Serializable;

/**
 * Countdown gold: the claims made today and the time of the last claim.
 */
public class CountdownGoldInfoBean implements Serializable
{
  private String date;
  private long timestamp;
  private int times;

  public String getDate()
  {
    return date;
  }

  public void setDate(String date)
  {
    this.date = date;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public int getTimes()
  {
    return times;
  }

  public void setTimes(int times)
  {
    this.times = times;
  }
}
