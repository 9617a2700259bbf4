/*
 * Full-screen canvas that owns one scene built by LineCamFactory, forwards paint, update and
 * visibility events to it, and latches key input for it. Key callbacks only OR bits into
 * pressedMask and releasedMask. Each update copies those bits into per-frame snapshots, folds them
 * into heldMask, clears them and then runs the scene, so the scene reads one steady input state
 * per frame. Paint and show also signal the locks taken from RepaintThread.
 */
package com.cyrivik.general;

import com.cyrivik.LineCamFactory;
import com.cyrivik.general.config.BaseCanvas;
import com.cyrivik.general.config.KeyMap;
import com.cyrivik.general.core.RepaintThread;
import com.cyrivik.general.core.Signal;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseCanvas {

    private Scene scene;
    private Signal frameHandler;
    private Signal visibilityHandler;
    /**
     * Bits gathered from key events since the last update, which reads them and then clears them.
     */
    private int pressedMask;
    private int releasedMask;
    private int heldMask;
    /**
     * Snapshots taken at the start of update, which isPressedNow, isReleasedNow and
     * hasPressedInput test against.
     */
    private int pressedNow;
    private int releasedNow;
    private boolean hasPendingKey;
    private int pendingKey;
    private MIDlet midlet;

    public GameScreen(MIDlet midlet) {
        this.midlet = midlet;
        scene = LineCamFactory.create(this);
        frameHandler = RepaintThread.getPaintLock();
        visibilityHandler = RepaintThread.getTickLock();
        hasPendingKey = false;
    }

    protected void keyPressed(int key) {
        pressedMask |= KeyMap.getKeyMask(key);
    }

    /**
     * Repeats are ignored, so a held key sets its pressed bit only once.
     */
    protected void keyRepeated(int key) {
    }

    protected void keyReleased(int key) {
        releasedMask |= KeyMap.getKeyMask(key);
    }

    public void paint(Graphics g) {
        scene.render(g);
        frameHandler.signal();
    }

    public void update(long l) {
        pressedNow = pressedMask;
        releasedNow = releasedMask;
        // Example: if a key's bit is pressed and released before one update, both snapshots carry
        // it and heldMask ends up without it.
        heldMask = (heldMask | pressedNow) & ~releasedNow;
        pressedMask = 0;
        releasedMask = 0;
        scene.update(l);

        // This runs after scene.update, so a key injected by handleKey is seen as pressed in one
        // frame and released in the next.
        if (hasPendingKey) {
            keyReleased(pendingKey);
            hasPendingKey = false;
        }
    }

    public void hideNotify() {
        visibilityHandler.reset();
        scene.hide();
    }

    public void showNotify() {
        scene.show();
        visibilityHandler.signal();
    }

    /**
     * The argument is a bit mask, such as one from KeyMap.getKeyMask, not a raw key code.
     */
    public boolean isPressedNow(int key) {
        return ((pressedNow & key) != 0);
    }

    public boolean isReleasedNow(int key) {
        return ((releasedNow & key) != 0);
    }

    public void resetHeld() {
        // All bits are set, so isHeld reports true for every mask until a release clears that bit.
        heldMask = 0xFFFFFFFF;
    }

    public boolean isHeld(int key) {
        return ((heldMask & key) != 0);
    }

    public void shutdown() {
        if (scene != null) scene.release();
    }

    public void exit() {
        midlet.destroyApp(false);
    }

    public boolean hasPressedInput() {
        return pressedNow != 0;
    }

    protected void handleKey(int key) {
        // release the previous pending key, press the new key now and release it
        // at the next update() call
        if (hasPendingKey) keyReleased(pendingKey);
        keyPressed(key);
        pendingKey = key;
        hasPendingKey = true;
    }

    public MIDlet getMidlet() {
        return midlet;
    }
}
