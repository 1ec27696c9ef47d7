/*
 * Hosts the game screen. onCreate sets up sounds, builds a GameLayout and hands it to the SDK.
 * Resume, pause and destroy events are forwarded to that layout. A new intent carrying an index
 * from 0 to 3 switches the SDK index, and the back key sends the user to the home screen instead
 * of closing the activity.
 */
package com.quatatec.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.quatatec.myapplication.game.ui.GameLayout;
import com.quatatec.rich.XNSDK;

import rich.DebugLog;
import rich.SoundManager;
import rich.UpdateChecker;

public class AppActivity extends AppCompatActivity {
    GameLayout gameLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLog.debug("TIME_POINT", "启动ACTIVITY" + SystemClock.elapsedRealtime());
        SoundManager.initSounds(this);
        gameLayout = new GameLayout(this);
        gameLayout.setBackgroundColor(getResources().getColor(R.color.white));
        XNSDK.getInstance().attachCocosView(this, gameLayout);
        XNSDK.getInstance().setStatusBarTranslucent(this, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives -1, and the check below rejects it along with any value outside 0
        // to 3; for example, 4 is ignored.
        int index = intent.getIntExtra("index", -1);
        if (index >= 0 && index <= 3) {
            XNSDK.getInstance().swithIndex(index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // gameLayout is null only if onCreate failed before assigning it, so these checks keep
        // lifecycle calls from throwing in that case.
        if (gameLayout != null) {
            gameLayout.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameLayout != null) {
            gameLayout.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The game layout is torn down before the activity's own onDestroy runs.
        if (gameLayout != null) {
            gameLayout.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results go to UpdateChecker; the permission names are
        // dropped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The user centre's update check asks with code 111.
        UpdateChecker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed is never called, so the activity is not finished. Opening the
            // home screen just moves the app to the background, and a failure to start it is
            // silently ignored.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } catch (Exception e) {

        }
    }
}
