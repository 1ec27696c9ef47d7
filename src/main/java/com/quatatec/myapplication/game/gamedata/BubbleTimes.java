package com.quatatec.myapplication.game.gamedata;

import java.io.Serializable;

/**
 * Bubble red-packet count, valid only on the day given by date.
 */
public class BubbleTimes implements Serializable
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
