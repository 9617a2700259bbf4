/*
 * Application entry that does its setup in the constructor rather than in startApp. It reads the
 * language resource, starts logging, creates the GameScreen, makes it current on the Display and
 * starts a RepaintThread over it. The instance, display and canvas are kept in static fields so
 * the rest of the code can reach them. destroyApp shuts down the canvas's scene before reporting
 * that the application is destroyed.
 */
package com.cyrivik.general;

import com.cyrivik.camera.net.CameraClient;
import com.cyrivik.general.core.Log;
import com.cyrivik.general.core.RepaintThread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;

public class MIDlet extends javax.microedition.midlet.MIDlet {


    private RepaintThread threadRepaint;

    private static GameScreen canvas;

    /** Singleton MIDlet */
    private static MIDlet instance = null;

    /** Ссылка на объект экрана */
    private static Display display;
    public static int language = 0;

    public MIDlet() {
        // Only the first construction does setup; a later one returns at once and leaves the
        // static fields pointing at the first instance.
        if (instance != null) return;
        instance = this;
        language = loadLanguage();

        String name = "sampleuser";



        String password = "YOUR_PASSWORD";
        String text = name + ":" + password;
        // Prints the joined text beside its CameraClient.encodeString result to standard output.
        System.out.println("  " + name + ":" + password + " >> " + CameraClient.encodeString(text));

        Log.init(this, true, 10000);

        canvas = new GameScreen(this);

        display = Display.getDisplay(this);
        display.setCurrent(canvas);

        // Started last, once the canvas exists and is current on the display.
        threadRepaint = new RepaintThread(canvas);
        threadRepaint.start();
    }

    public void startApp() {

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.shutdown();
        notifyDestroyed();
    }

    public static MIDlet getInstance() {
        return instance;
    }

    public static Display getDisplay() {
        return display;
    }

    public static GameScreen getCanvas() {
        return canvas;
    }

    /**
     * Returns 0 when "/lg" is absent or its trimmed text matches none of the spellings below;
     * otherwise it returns 0, 1 or 2 as those spellings decide.
     */
    private int loadLanguage() {

        int lang = 0;

        DataInputStream is = null;

        InputStream is2 = this.getClass().getResourceAsStream("/lg");

        if (is2 != null) {

            is = new DataInputStream(is2);
            String data = "";


            try {
                // read until the end of the stream
                while (true) {
                    data += (char) is.readUnsignedByte();
                }
            } catch (IOException ex) {
                try {
                    if (data != null) {

                        data = data.trim();

                        // Language const
                        if (data.equals("RU") || data.equals("Ru") || data.equals("ru") || data.equals("0")) {
                            lang = 0;
                        } else if (data.equals("EN") || data.equals("En") || data.equals("en") || data.equals("2")) {
                            lang = 1;

                        }else if (data.equals("CN") || data.equals("Cn") || data.equals("cn") || data.equals("3")) {
                            lang = 2;
                        }
                    }
                    is.close();
                    is2.close();
                }  catch (IOException e1) {
                }

            }
        }
        return lang;
    }



}
