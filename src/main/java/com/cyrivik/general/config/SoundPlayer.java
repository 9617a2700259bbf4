/*
 * Holds one Player per slot of parallel arrays of resource paths, MIME-type indexes and enable
 * flags, and loads, starts, stops and closes them by slot index. Slots whose flag is false are
 * skipped by every per-slot method. Failures are caught and written to Log rather than thrown.
 * play records the last slot it started and its loop count so replay can repeat it.
 */
package com.cyrivik.general.config;

import com.cyrivik.general.core.Log;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * This class is a proxy meant to hide the platform-specific sound playing
 * features. It holds an array of Player, each of them encapsulating one sound
 * or music.
 */
public final class SoundPlayer {
    public static final int TYPE_WAV = 0;
    public static final int TYPE_MIDI = 1;
    /**
     * Indexed by TYPE_WAV and TYPE_MIDI through mimeTypeIndexes.
     */
    private static final String[] MIME_TYPES = {"audio/x-wav", "audio/midi"};
    private String[] resourcePaths;
    private int[] mimeTypeIndexes;
    private boolean[] enabled;
    private int count;
    private Player[] players;
    private int currentIndex;
    private int currentLoops;

    public SoundPlayer(String[] rsc, int[] mime, boolean[] enabled) {
        this.resourcePaths = rsc;
        this.mimeTypeIndexes = mime;
        this.enabled = enabled;
        // The path array sets the slot count; the MIME and enable arrays must be at least this
        // long.
        count = resourcePaths.length;
        players = new Player[count];
        currentIndex = -1;
        currentLoops = 0;
    }

    /**
     * Returns true only once the player is created, realized and prefetched. It returns false for
     * a disabled slot or any failure; if creation fails after an old player was closed, the slot
     * stays null.
     */
    public boolean load(int index) {
        try {
            if (!enabled[index]) {
                return false;
            }
            if (players[index] != null) {
                close(index);
            }
            InputStream in = getClass().getResourceAsStream(resourcePaths[index]);
            try {
                this.players[index] = Manager.createPlayer(in, MIME_TYPES[mimeTypeIndexes[index]]);
            } catch (Exception ex) {
                // No player took the stream, so it is closed here.
                if (in != null) in.close();
                throw ex;
            }
            players[index].realize();
            players[index].prefetch();
            return true;
        } catch (Exception ex) {
            Log.log("Player::load(" + index + ") : " + ex);
            return false;
        }
    }

    public void play(int index, int loop) {
        try {
            if (!enabled[index]) {
                return;
            }
            // A sound that is already running is left alone. A slot that was never loaded has a
            // null player here, and the exception that follows is logged by the catch below.
            if (players[index].getState() == Player.STARTED) {
                return;
            }
            // MMAPI rejects a loop count of 0, so it is treated as one play; -1 still loops
            // without end.
            if (loop == 0) {
                loop = 1;
            }
            players[index].setLoopCount(loop);
            players[index].start();
            // Recorded only after start succeeds, so replay repeats the last sound that actually
            // started.
            this.currentIndex = index;
            this.currentLoops = loop;
        } catch (Exception ex) {
            Log.log("Player::play(" + index + ") : " + ex);
        }
    }

    public void stop(int index) {
        try {
            if (!enabled[index]) {
                return;
            }
            players[index].stop();
        } catch (Exception ex) {
            Log.log("Player::stop(" + index + ") : " + ex);
        }
    }

    public void stopAll() {
        for (int i = 0; i < count; i++) {
            if (enabled[i] && players[i] != null) {
                stop(i);
            }
        }
    }

    public void close(int index) {
        try {
            if (!enabled[index]) {
                return;
            }
            // Stops the player before closing it; a stop failure is logged inside stop and does
            // not prevent the close.
            stop(index);
            players[index].close();
            // Cleared so that load creates a fresh player for this slot.
            players[index] = null;
        } catch (Exception ex) {
            Log.log("Player::clear(" + index + ") : " + ex);
        }
    }

    public void closeAll() {
        for (int i = 0; i < count; i++) {
            if (enabled[i] && players[i] != null) {
                close(i);
            }
        }
    }

    public void loadAll() {
        // Disabled slots return false from load and stay empty.
        for (int i = 0; i < count; i++) {
            load(i);
        }
    }

    public static int typeOf(String mime) {
        if (mime == "wav") {
            return TYPE_WAV;
        } else if (mime == "mid") {
            return TYPE_MIDI;
        } else {
            return -1;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentLoops() {
        return currentLoops;
    }

    /**
     * Before any successful play, currentIndex is -1; the resulting exception is caught and logged
     * by play.
     */
    public void replay() {
        play(currentIndex, currentLoops);
    }
}
