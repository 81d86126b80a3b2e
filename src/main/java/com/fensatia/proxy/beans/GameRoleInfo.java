package com.fensatia.proxy.beans;

import com.fensatia.center.beans.GameRoleInfoCenter;

/**
 * The game's role data, the same as the Gamble platform's. submitType 2 creates the role, 3 enters
 * the game, 4 levels up.
 */
public class GameRoleInfo extends GameRoleInfoCenter {
}
