package com.galvarex;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): launches the game in Robolectric as a device does and prints the game's log
 * and the view tree it shows. Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Launch.storage(1L << 30);
        ActivityController<SIFActivity> created = Launch.create();
        System.out.println("== the view tree after create ==");
        print(created.get().findViewById(android.R.id.content), "");
        SIFActivity game = Launch.game(created).get();
        System.out.println("== the game's view tree ==");
        print(game.findViewById(android.R.id.content), "");
        System.out.println("== " + Launch.externalFilesDir() + ": " + String.join(", ", Launch.externalFilesDir().list()));
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
