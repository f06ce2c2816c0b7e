package com.doodlemobile.gamecenter;

import android.app.Activity;

/**
 * @brief DMActivity is the base of the game center's screens
 */
public class DMActivity extends Activity {
}
