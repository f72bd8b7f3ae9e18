/*
 * Walks the app the way a user would see it: launch, then follow each started activity intent,
 * opening and printing every screen until no intent is left or one names a class that cannot be
 * loaded. When the user property is set, it drives one login through the chooser and login screens
 * and is then cleared, so the login runs only once. print also shows the current tab of an
 * ActivityGroup screen.
 */
package com.telvolia.ylcrmapp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;

import com.telvolia.ylcrmapp.ui.LoginActivity;
import com.telvolia.ylcrmapp.ui.LoginORegisterActivity;
import com.telvolia.ylpmapp.R;

import org.junit.Test;


/**
 * The start command (not part of the test run): the service stand-in up, then the app launched
 * from the manifest's launcher; prints each screen it reaches with its visible texts. With
 * -Duser=NAME -Dpassword=PW it logs in from the chooser.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        String user = System.getProperty("user", "");
        Activity screen = launch();
        print(screen);
        while (true) {
            Intent next;
            try {
                // nextIntent signals that nothing more was started by throwing AssertionError,
                // which ends the walk.
                next = nextIntent();
            } catch (AssertionError noMore) {
                return;
            }
            Class<? extends Activity> cls;
            try {
                // A missing component or a class that does not load or is not an Activity lands in
                // the catch, which prints the intent and stops.
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (Exception e) {
                System.out.println("[app] started " + next);
                return;
            }
            screen = open(cls, next);
            // The condition never holds, so this waits out the 3000 limit and lets replies arrive
            // before the screen is printed.
            waitFor("replies", () -> false, 3000);
            print(screen);
            if (screen instanceof LoginORegisterActivity && !user.isEmpty()) {
                click(screen, R.id.mainLogin);
            } else if (screen instanceof LoginActivity && !user.isEmpty()) {
                type(screen, R.id.user_name, user);
                type(screen, R.id.user_pwd, System.getProperty("password", ""));
                click(screen, R.id.login);
                // Cleared after one attempt, so a refused login is not retried on every later
                // screen.
                user = "";
            }
        }
    }

    private void print(Activity screen) {
        System.out.println("[app] screen " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        if (screen instanceof ActivityGroup) {
            Activity tab = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
            if (tab != null)
                System.out.println("[app]   tab " + tab.getClass().getSimpleName() + ": " + texts(tab.getWindow().getDecorView()));
        }
    }
}
