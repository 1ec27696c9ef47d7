package com.quatatec.myapplication.game.gamedata;

import java.io.Serializable;

/**
 * Wheel spin count, valid only on the day given by date.
 */
public class TurnplateInfoBean implements Serializable
{
  private String date;
  private int times;

  public String getDate()
  {
    return date;
  }

  public void setDate(String date)
  {
    this.date = date;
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
