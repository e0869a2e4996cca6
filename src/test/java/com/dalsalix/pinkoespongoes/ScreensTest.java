/*
 * Walks the menu screens: buttons are found by their visible label and clicked, and the Intent
 * each click starts is captured instead of launched, then used to build the next screen. Outcomes
 * are read from the game's status file (curLevel and the per-level L<n>TopSc and L<n>BotSc keys),
 * from the drawing calls a canvas records, and from view text. Several checks reach views by child
 * index under android.R.id.content, so they depend on each screen's layout order.
 */
package com.dalsalix.pinkoespongoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences status =
            context.getSharedPreferences(GamingThread.STATUS_FILE, Context.MODE_PRIVATE);

    /** Clicks the button labelled with that string and returns the Intent it started. */
    private static Intent click(Activity activity, int label) {
        // If no button has that label, findButton returns null and the click throws a
        // NullPointerException. getNextStartedActivity takes the Intent off Robolectric's queue of
        // started activities, and returns null when the click started none.
        findButton(activity.findViewById(android.R.id.content), activity.getString(label)).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches depth-first with children in index order, so when two buttons share a label, the
     * earliest in layout order is returned.
     */
    private static Button findButton(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private static Intent fromMainMenu(int label) {
        // Each call builds a new MainActivity through create, start and resume.
        return click(Robolectric.buildActivity(MainActivity.class).setup().get(), label);
    }

    @Test
    public void freshInstallStartsAtLevelOneAndPlayStartsTheGame() {
        Intent intent = fromMainMenu(R.string.play);

        // With a fresh status file, pressing Play leaves curLevel at 1; the default of 0 would
        // mean it was never written.
        assertEquals(1, status.getInt(MainActivity.CURLEVEL, 0));
        assertEquals(GamingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void levelButtonResetsThatLevelAndStartsTheGame() {
        // Level 3 stands at 5 and 9, and level 4 has a top score of 6, so the test can see that
        // only the chosen level is reset.
        status.edit().putInt("L3TopSc", 5).putInt("L3BotSc", 9).putInt("L4TopSc", 6).commit();
        Intent levels = fromMainMenu(R.string.level);

        // The Intent from the Level button builds LevelActivity, as the real launch would.
        LevelActivity levelActivity = Robolectric.buildActivity(LevelActivity.class, levels).setup().get();
        Intent intent = click(levelActivity, R.string.level3);

        assertEquals(3, status.getInt("curLevel", 0));
        // A default of -1 tells a stored 0 apart from a missing key; level 4 keeps its 6.
        assertEquals(0, status.getInt("L3TopSc", -1));
        assertEquals(0, status.getInt("L3BotSc", -1));
        assertEquals(6, status.getInt("L4TopSc", -1));
        assertEquals(GamingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void scoreChartShowsBothPlayersScoreForEachLevel() {
        SharedPreferences.Editor editor = status.edit();
        for (int level = 1; level <= 12; level++) {
            // Top scores run 1 to 12 and bottom scores 11 down to 0, so the two series form
            // distinct runs of labels.
            editor.putInt("L" + level + "TopSc", level).putInt("L" + level + "BotSc", 12 - level);
        }
        editor.commit();
        Intent intent = fromMainMenu(R.string.score);

        ScoreActivity scoreActivity = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // The chart is the first child of the first child of the content view.
        GraphicalView chart = (GraphicalView)
                ((ViewGroup) ((ViewGroup) scoreActivity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Measuring and laying out give the view its 480x800 size before it draws; without them it
        // would draw at zero size.
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);

        // The chart shows each point's value, Android's (top) series, then yours, and names each
        // series.
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // Every drawText call the shadow canvas recorded, in the order they were made.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // All 24 value labels must appear as one unbroken run: 1 to 12 for the top series, then 11
        // down to 0.
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8",
                "9", "10", "11", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0")) >= 0);
        // One circle per point: 12 levels times 2 series.
        assertEquals(24, drawn.getCirclePaintHistoryCount());
        assertTrue(texts.containsAll(Arrays.asList("Android Score", "Your Score")));
    }

    @Test
    public void helpScreenShowsHowToPlay() {
        Intent intent = fromMainMenu(R.string.help);

        // The Intent from the Help button builds HelpActivity.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

        // The help text is the first child of the layout's root view.
        TextView helpText = (TextView)
                ((ViewGroup) ((ViewGroup) helpActivity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(context.getString(R.string.help_text), helpText.getText().toString());
    }
}
