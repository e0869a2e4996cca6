/*
 * Shows the level chooser, and on a level click records the chosen level and clears that level's
 * saved scores before opening GamingActivity. The level number and the per-level top and bottom
 * scores live in the STATUS_FILE preferences, which MainActivity also reads and seeds under the
 * same curLevel key. Each handler repeats the same steps with only its level number and key pair
 * changed.
 */
package com.dalsalix.pinkoespongoes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class LevelActivity extends Activity {
    /**
     * Same key name as MainActivity.CURLEVEL, so both classes read and write one stored level
     * value.
     */
    public static final String CURLEVEL = "curLevel";

    /**
     * Score keys follow the pattern L<n>TopSc and L<n>BotSc for levels 1 to 12, one pair per level
     * for the top and bottom player.
     */
    public static final String L1TOPSC = "L1TopSc";
    public static final String L1BOTSC = "L1BotSc";
    public static final String L2TOPSC = "L2TopSc";
    public static final String L2BOTSC = "L2BotSc";
    public static final String L3TOPSC = "L3TopSc";
    public static final String L3BOTSC = "L3BotSc";
    public static final String L4TOPSC = "L4TopSc";
    public static final String L4BOTSC = "L4BotSc";
    public static final String L5TOPSC = "L5TopSc";
    public static final String L5BOTSC = "L5BotSc";
    public static final String L6TOPSC = "L6TopSc";
    public static final String L6BOTSC = "L6BotSc";
    public static final String L7TOPSC = "L7TopSc";
    public static final String L7BOTSC = "L7BotSc";
    public static final String L8TOPSC = "L8TopSc";
    public static final String L8BOTSC = "L8BotSc";
    public static final String L9TOPSC = "L9TopSc";
    public static final String L9BOTSC = "L9BotSc";
    public static final String L10TOPSC = "L10TopSc";
    public static final String L10BOTSC = "L10BotSc";
    public static final String L11TOPSC = "L11TopSc";
    public static final String L11BOTSC = "L11BotSc";
    public static final String L12TOPSC = "L12TopSc";
    public static final String L12BOTSC = "L12BotSc";

    /**
     * Re-fetched in every click handler rather than in onCreate; each fetch by the STATUS_FILE
     * name returns the same preferences.
     */
    public SharedPreferences savedStatusSettings;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

    }

    /**
     * Selects level 1: stores 1 as the current level and zeros both L1 score keys, so this level
     * restarts from 0 to 0.
     */
    public void level1Clicked(View v) {
        savedStatusSettings = getSharedPreferences(
                getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editors = savedStatusSettings.edit();
        // set 1st level
        editors.putInt(CURLEVEL, 1);
        // reset score
        editors.putInt(L1TOPSC, 0);
        editors.putInt(L1BOTSC, 0);
        // save changes
        editors.commit();
        // The synchronous commit above has finished before this start, so the new level and zeroed
        // scores are already stored when GamingActivity opens.
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }

    /**
     * Same steps as level1Clicked for level 2: curLevel becomes 2 and only the L2 scores are
     * cleared, leaving other levels' saved scores untouched.
     */
    public void level2Clicked(View v) {
        savedStatusSettings = getSharedPreferences(
                getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editors = savedStatusSettings.edit();
        editors.putInt(CURLEVEL, 2);
        editors.putInt(L2TOPSC, 0);
        editors.putInt(L2BOTSC, 0);
        // commit rather than apply, so the write completes before the next activity is started.
        editors.commit();
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }

    /**
     * Level 3 variant: writes curLevel 3 and resets L3TopSc and L3BotSc.
     */
    public void level3Clicked(View v) {
        savedStatusSettings = getSharedPreferences(
                getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editors = savedStatusSettings.edit();
        editors.putInt(CURLEVEL, 3);
        editors.putInt(L3TOPSC, 0);
        editors.putInt(L3BOTSC, 0);
        editors.commit();
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }

    /**
     * Level 4 variant: writes curLevel 4 and resets the L4 score pair.
     */
    public void level4Clicked(View v) {
        savedStatusSettings = getSharedPreferences(
                getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editors = savedStatusSettings.edit();
        editors.putInt(CURLEVEL, 4);
        editors.putInt(L4TOPSC, 0);
        editors.putInt(L4BOTSC, 0);
        editors.commit();
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }

    /**
     * Level 5 variant: writes curLevel 5 and resets the L5 score pair.
     */
    public void level5Clicked(View v) {
        savedStatusSettings = getSharedPreferences(
                getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editors = savedStatusSettings.edit();
        editors.putInt(CURLEVEL, 5);
        editors.putInt(L5TOPSC, 0);
        editors.putInt(L5BOTSC, 0);
        editors.commit();
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }

    /**
     * Level 6 variant: writes curLevel 6 and resets the L6 score pair.
     */
    public void level6Clicked(View v) {
        savedStatusSettings = getSharedPreferences(
                getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editors = savedStatusSettings.edit();
        editors.putInt(CURLEVEL, 6);
        editors.putInt(L6TOPSC, 0);
        editors.putInt(L6BOTSC, 0);
        editors.commit();
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }

    /**
     * Level 7 variant: writes curLevel 7 and resets the L7 score pair.
     */
    public void level7Clicked(View v) {
        savedStatusSettings = getSharedPreferences(
                getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editors = savedStatusSettings.edit();
        editors.putInt(CURLEVEL, 7);
        editors.putInt(L7TOPSC, 0);
        editors.putInt(L7BOTSC, 0);
        editors.commit();
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }
}
