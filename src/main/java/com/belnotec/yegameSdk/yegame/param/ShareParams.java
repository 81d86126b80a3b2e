package com.belnotec.yegameSdk.yegame.param;

/**
 * What the game shares; handed on to the channel as it is.
 */
public class ShareParams {
}
