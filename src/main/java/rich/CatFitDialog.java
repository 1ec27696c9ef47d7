/*
 * Shows which of the five top cat types, 5 to 9, the player holds, and merges them through the
 * server into one cat once all five are present. The constructor scans the game data's cat list
 * once to record one code per type, then fills each icon slot with the type's image or a hidden
 * placeholder, and wires the merge button. On a successful merge response, the local cat list is
 * rewritten and saved, the listener gets choice 2, and the dialog closes.
 */
package rich;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.LuckCatMergeBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.toast.ToastUtils;

import java.util.Arrays;
import java.util.List;

public class CatFitDialog extends AdRewardDialog {

    /**
     * Codes of the held cats of types 5 to 9, where an empty string means none of that type was
     * found. If several cats share a type, the last one in list order wins.
     */
    String cat5Code = "";
    String cat6Code = "";
    String cat7Code = "";
    String cat8Code = "";
    String cat9Code = "";
    OnChoiceListener listener;

    public CatFitDialog(Activity context, OnChoiceListener listener) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_cat_fit, null);
        setContentView(view);

        ImageView ivCatIconF = findViewById(R.id.ivCatImageF);
        ImageView ivCatIconL = findViewById(R.id.ivCatImageL);
        ImageView ivCatIconS = findViewById(R.id.ivCatImageS);
        ImageView ivCatIconX = findViewById(R.id.ivCatImageX);
        ImageView ivCatIconC = findViewById(R.id.ivCatImageC);
        TextView tvHc = findViewById(R.id.tvHc);

        // Codes are captured only here, so the merge click uses these values even if the cat list
        // changes while the dialog is open.
        for (CatInfoBean info : GameDataManager.getInstance().getCats()) {
            if (info != null && info.getTopCarType() == 5) {
                cat5Code = info.getCode();
            } else if (info != null && info.getTopCarType() == 6) {
                cat6Code = info.getCode();
            } else if (info != null && info.getTopCarType() == 7) {
                cat7Code = info.getCode();
            } else if (info != null && info.getTopCarType() == 8) {
                cat8Code = info.getCode();
            } else if (info != null && info.getTopCarType() == 9) {
                cat9Code = info.getCode();
            }
        }

        // Slot F maps to type 5, L to 6, S to 7, X to 8 and C to 9, each using the level-38 icon;
        // any missing type shows the shared hidden image.
        if (!TextUtils.isEmpty(cat5Code)) {
            ivCatIconF.setImageResource(CatResources.getCatIcon(38, 5));

        } else {
            ivCatIconF.setImageResource(R.mipmap.img_fit_cat_hide);
        }
        if (!TextUtils.isEmpty(cat6Code)) {
            ivCatIconL.setImageResource(CatResources.getCatIcon(38, 6));
        } else {
            ivCatIconL.setImageResource(R.mipmap.img_fit_cat_hide);
        }
        if (!TextUtils.isEmpty(cat7Code)) {
            ivCatIconS.setImageResource(CatResources.getCatIcon(38, 7));
        } else {
            ivCatIconS.setImageResource(R.mipmap.img_fit_cat_hide);
        }
        if (!TextUtils.isEmpty(cat8Code)) {
            ivCatIconX.setImageResource(CatResources.getCatIcon(38, 8));
        } else {
            ivCatIconX.setImageResource(R.mipmap.img_fit_cat_hide);
        }
        if (!TextUtils.isEmpty(cat9Code)) {
            ivCatIconC.setImageResource(CatResources.getCatIcon(38, 9));
        } else {
            ivCatIconC.setImageResource(R.mipmap.img_fit_cat_hide);
        }

        tvHc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only when all five codes are non-empty; otherwise a toast
                // asks the player to finish collecting and nothing else happens.
                if (TextUtils.isEmpty(cat5Code)
                        || TextUtils.isEmpty(cat6Code)
                        || TextUtils.isEmpty(cat7Code)
                        || TextUtils.isEmpty(cat8Code)
                        || TextUtils.isEmpty(cat9Code)) {
                    ToastUtils.toast("五福猫尚未收集完成");
                    return;
                }
                // The five codes go to the server in type order 5 to 9. Local cats change only in
                // onSuccess, so a failure leaves every cell as it was and just shows the server
                // message.
                XNSDK.getInstance().mergeLucky(cat5Code, cat6Code, cat7Code, cat8Code, cat9Code, new HttpCallback<LuckCatMergeBean>() {
                    @Override
                    public void onSuccess(int code, LuckCatMergeBean bean) {
                        // A null body counts as no result, so the dialog stays open and no local
                        // change is made.
                        if (bean == null) {
                            return;
                        }
                        // The five blessing cats become one dividend cat (type 1) in the first of
                        // their cells; the other four cells are emptied.
                        List<String> codes = Arrays.asList(cat5Code, cat6Code, cat7Code, cat8Code, cat9Code);
                        CatInfoBean dividendCat = null;
                        // Only cells that hold a cat whose code is one of the five count. Example:
                        // matches in cells 3, 7, 9, 12 and 20 keep cell 3 as the dividend cat and
                        // clean the other four.
                        for (CatInfoBean info : GameDataManager.getInstance().getCats()) {
                            if (info != null && info.isHasCar() && codes.contains(info.getCode())) {
                                if (dividendCat == null) {
                                    dividendCat = info;
                                } else {
                                    info.clean();
                                }
                            }
                        }
                        // The kept cat takes type 1 and the code returned by the server, and the
                        // whole game state is saved before the listener runs.
                        dividendCat.setTopCarType(1);
                        dividendCat.setCode(bean.getLuckyCode());
                        GameDataManager.getInstance().save();
                        if (listener != null) {
                            listener.onChoice(2);
                        }
                        dismiss();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.toast(msg);
                    }
                });
            }
        });


    }


}
