/*
 * Test-runner entry that boots the game through SdkTestSupport and dumps the text of whichever
 * screen comes up, so the SDK's first screen can be checked from the console.
 */
package com.brarerix.publish.rxxj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldavex.SdkTestSupport;

import org.junit.Test;

/**
 * Starts the example game under Robolectric, with the backend stand-in, and prints what the SDK's
 * first screen shows. Run it with the README's start command; `mvn test` leaves it out.
 */
public class StartExample extends SdkTestSupport {

    @Test
    public void start() {
        Activity screen = startGame();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first in child order. A hidden view ends the walk for its whole
     * subtree. Every TextView subclass, buttons and edit fields included, prints its text, or its
     * hint in brackets when the text is empty, e.g. "EditText: [Password]".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
