package com.quatatec.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.quatatec.rich.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rich.StandIn;

/**
 * The app's start command (README): starts the stand-in server, starts the app from its launcher
 * activity the way Android does (the manifest's Application is already created by Robolectric)
 * and prints the screens it passes and the one it ends on. With -Dopenid=ID it then uses the
 * login screen's test login with that openId and follows on.
 * Run: mvn -B test -Dtest=AppRun [-Dopenid=ID]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        System.out.println("stand-in server: " + StandIn.start().getUrl());
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity screen = driver.run(15000, 3000);
        String openId = System.getProperty("openid");
        if (openId != null && screen != null && screen.getClass().getSimpleName().equals("LoginActivity")) {
            screen.findViewById(R.id.tvTestLogin).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etOpenId)).setText(openId);
            dialog.findViewById(R.id.ly_action_btn_container).performClick();
            screen = driver.run(15000, 3000);
        }
        System.out.println("screens: " + driver.trail);
        System.out.println("ended on: " + (screen == null ? "nothing (app closed)" : screen.getClass().getName()));
    }
}
