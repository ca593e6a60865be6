// Stand-in for Unity's UnityPlayerActivity, which only a Unity build has: a plain Activity that
// makes itself UnityPlayer.currentActivity when it is created and shows a plain view where the
// Unity player would render the game.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        View player = new View(this);
        player.setBackgroundColor(0xFF1B5E20);
        setContentView(player);
    }
}
