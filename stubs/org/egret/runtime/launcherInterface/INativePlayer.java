package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the game engine's native player interface: only the bridge callback that the
 * project implements.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
