/*
 * Supplies the entry point that builds a MainCanvas scene for a GameScreen, and names the two RMS
 * stores the app persists to.
 */
package com.cyrivik;

import com.cyrivik.general.GameScreen;
import com.cyrivik.general.Scene;
import com.cyrivik.linecam.MainCanvas;

public class LineCamFactory {
    public static final String LINECAM_OPTIONS_KEY = "linecam_options_v5";
    public static final String LINECAM_DAT_KEY = "linecam_dat_v5";
    public static Scene create(GameScreen midlet) {
        return new MainCanvas(midlet);
    }
}
