// Stand-in for Google Play games' BaseGameUtils BaseGameActivity; the real library is not available on this machine.
package com.google.example.games.basegameutils;

import android.app.Activity;

public class BaseGameActivity extends Activity {
}
