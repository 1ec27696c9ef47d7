/*
 * Holds the state of one grid cell: occupancy, level, top type, code, animation time and three
 * flags. CatViewLayout keeps these in GameDataManager's array and edits them in place. clean()
 * resets a cell in place and returns the same object, so one reset cell can fill another slot.
 */
package com.quatatec.myapplication.game.gamedata;

import java.io.Serializable;

public class CatInfoBean implements Serializable
{
  /**
   * CatViewLayout treats a cell with hasCar true and level 0 as a bubble, and that level keeps the
   * cell out of the timed coin effects.
   */
  private boolean hasCar;
  private int carLevel;
  private int topCarType;
  private String code;
  private double animTime;
  public boolean newCat;
  public boolean touching;
  public boolean jumpCat;//是否使用智能跳级

  /**
   * Level resets to 1, not 0, and jumpCat is left unchanged.
   */
  public CatInfoBean clean()
  {
    this.hasCar = false;
    this.carLevel = 1;
    this.topCarType = 0;
    this.animTime = 0;
    this.code = "";
    this.newCat = false;
    this.touching = false;
    return this;
  }


  public boolean isHasCar()
  {
    return hasCar;
  }

  public void setHasCar(boolean hasCar)
  {
    this.hasCar = hasCar;
  }

  public int getCarLevel()
  {
    return carLevel;
  }

  public void setCarLevel(int carLevel)
  {
    this.carLevel = carLevel;
  }

  public int getTopCarType()
  {
    return topCarType;
  }

  public void setTopCarType(int topCarType)
  {
    this.topCarType = topCarType;
  }

  public String getCode()
  {
    return code;
  }


  public void setCode(String code)
  {
    this.code = code;
  }

  public double getAnimTime()
  {
    return animTime;
  }

  public void setAnimTime(double animTime)
  {
    this.animTime = animTime;
  }

  public boolean isNewCat()
  {
    return newCat;
  }

  public void setNewCat(boolean newCat)
  {
    this.newCat = newCat;
  }

  public boolean isTouching()
  {
    return touching;
  }

  public void setTouching(boolean touching)
  {
    this.touching = touching;
  }

  public void setJumpCat(boolean jumpCat)
  {
    this.jumpCat = jumpCat;
  }

  public boolean isJumpCat(){
    return jumpCat;
  }
}
