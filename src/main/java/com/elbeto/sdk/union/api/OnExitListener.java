package com.elbeto.sdk.union.api;

/**
 * Handed to exit by the game. The plugin calls nothing on it, so it has no members.
 */
public interface OnExitListener {
}
