// Stand-in for the voice recording library's com.lw.RecordImage.GameVoiceManager: the shared instance and its init.
package com.lw.RecordImage;

import android.app.Activity;

public class GameVoiceManager {
    private static final GameVoiceManager instance = new GameVoiceManager();
    private Activity activity;

    public static GameVoiceManager GetIntance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }
}
