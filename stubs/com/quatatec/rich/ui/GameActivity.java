// Stand-in for the game-box SDK's game centre screen (the SDK is not served): a plain screen that
// names itself and closes on its button.
package com.quatatec.rich.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("游戏中心");
        root.addView(title);
        TextView close = new TextView(this);
        close.setText("返回");
        close.setPadding(40, 40, 40, 40);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        setContentView(root);
    }
}
