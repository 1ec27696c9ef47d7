/*
 * Shows the player's top cat with its name, level and icon, along with its online and offline
 * income; tapping the icon plays a shake animation.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;

public class MyCatDialog extends AdRewardDialog {

    public MyCatDialog(Activity context, int level) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_my_cat, null);
        setContentView(view);

        ImageView ivMaxCatImage = findViewById(R.id.ivMaxCatImage);
        TextView tvCatName = findViewById(R.id.tvCatName);
        TextView onLineGold = findViewById(R.id.onLineGold);
        TextView offLineGold = findViewById(R.id.offLineGold);


        String onLineIncome = NumberFormatter.formatCompact(CatIncomeCalculator.getMaxCarIncome());
        // Offline income is shown as one tenth of the online figure; for example, 5000 online
        // shows 500 offline.
        String offLineIncome = NumberFormatter.formatCompact(CatIncomeCalculator.getMaxCarIncome() * 0.1d);
        onLineGold.setText(onLineIncome);
        offLineGold.setText(offLineIncome);
        // The level is capped at 37 for the icon and name, so a level-38 cat is shown as level 37.
        if (level > 37) {
            level = 37;
        }
        ivMaxCatImage.setImageResource(CatResources.getCatIcon(level, 0));
        tvCatName.setText(CatResources.getCatName(level, 0) + "Lv" + level);

        ivMaxCatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CatAnimation.SHAKE.play(v);
            }
        });

    }


}
