package com.garvonia.lib;

/**
 * Called when the player confirms leaving the game in the exit dialog.
 */
public interface ExitListener {
    /**
     * Takes no arguments; the game decides here how to close.
     */
    void exit();
}
