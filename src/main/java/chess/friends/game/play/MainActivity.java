/*
 * Boots the Cordova web app: CordovaActivity builds the web view, then the activity publishes
 * itself for getInstance and loads the launch page.
 */
package chess.friends.game.play;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    /**
     * Null until the first onCreate; each new activity replaces the one stored before it.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }
}
