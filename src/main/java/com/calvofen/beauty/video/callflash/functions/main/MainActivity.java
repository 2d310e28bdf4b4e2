/*
 * An Activity subclass that adds no behavior of its own.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.app.Activity;

public class MainActivity extends Activity {
}
