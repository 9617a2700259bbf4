/*
 * Drives one screen frame by frame. update stores the tick in a static that getTick returns and
 * then passes it to MainCanvas.cameraMenu, and render has the same menu paint its list. The
 * constructor keeps the canvas and screen and publishes itself through the static instance, so
 * getInstance returns null until a Game is built and the latest one after that. state starts at
 * -1, which matches none of the state constants.
 */
package com.cyrivik.app.core;

import com.cyrivik.general.GameScreen;
import com.cyrivik.linecam.MainCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Game {

	private static Random random = new Random( System.currentTimeMillis() );

	private MainCanvas controller;
	private GameScreen platform;


	public final static int stateIdle = 0;
	public final static int stateRunning = 1;
	public final static int statePaused = 2;
	public final static int stateOver = 3;

	public final static int stateMenu = 4;
	public final static int stateLoad = 5;
	public final static int stateExit = 6;

	int state = -1;

	public static String version;

	private static long lastTick;

	public static Game instance;

	public static Game getInstance() {
		return instance;
	}

	public Game( MainCanvas c, GameScreen p ) {
		controller = c;
		platform = p;

		lastTick = 0;

		instance = this;
	}

	/**
	 * Keys 8 and 16, pressed or held, lead to the same cameraMenu.update call as the case where
	 * none of these keys is pressed, so only the group tested first changes the outcome.
	 */
	public void update( long tick ) {
		lastTick = tick;

		// a key from this group pressed in this frame skips the screen update
		if ( platform.isPressedNow( 1 )
		|| platform.isPressedNow( 2 )
		|| platform.isPressedNow( 4194304 )
		|| platform.isPressedNow( 4 )
		|| platform.isPressedNow( 4096 )
		|| platform.isPressedNow( 32 )
		|| platform.isPressedNow( 64 ) ) {
		} else if ( platform.isPressedNow( 8 ) || platform.isHeld( 8 ) ) {

			MainCanvas.cameraMenu.update (tick );

		} else if ( platform.isPressedNow( 16 ) || platform.isHeld( 16 ) ) {

			MainCanvas.cameraMenu.update (tick );

		} else {
			MainCanvas.cameraMenu.update( tick );
		}
	}


	public void render( Graphics g ) {
		
		MainCanvas.cameraMenu.paintList( g );
	}

	/**
	 * Gives a value in start..end inclusive: nextInt() % span falls in -(span-1)..span-1, and abs
	 * folds it into 0..span-1. For example, start 3 and end 5 give span 3, and nextInt -7 gives
	 * -1, then 1, then 4. If end equals start-1, span is 0 and % throws ArithmeticException.
	 */
	public static int randomInt( int start, int end ) {
		return Math.abs( random.nextInt() % ( end - start+1 ) ) + start;
	}

	/**
	 * Returns the tick from the latest update on any Game, or 0 right after construction.
	 */
	public static long getTick() {
		return lastTick;
	}
}
