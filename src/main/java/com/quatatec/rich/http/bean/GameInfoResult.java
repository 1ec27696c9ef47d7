package com.quatatec.rich.http.bean;

import java.io.Serializable;

/**
 * Answer to a game-info or contact upload; the callers read none of its content.
 */
public class GameInfoResult implements Serializable {
}
