package com.quatatec.myapplication.game.gamedata;

import java.io.Serializable;

/**
 * Part of the save state that GameInfoBean carries; nothing reads its content.
 */
public class LoginInfoBean implements Serializable
{
}
