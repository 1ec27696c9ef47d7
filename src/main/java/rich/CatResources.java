/*
 * Maps a cat's number and type to a mipmap icon id and a display name. Numbers 1 to 37 select a
 * fixed level icon and name whatever the type; for any other number, a type from 1 to 9 picks one
 * of the level-38 variants. Number 0 is special only for icons, where it gives the bubble icon,
 * while getCatName treats 0 like any unlisted number. Unmatched combinations give 0 or an empty
 * string, which callers must handle.
 */
package rich;

import android.text.TextUtils;

import com.quatatec.fenghongmao.R;

public class CatResources {

    /**
     * Returns an R.mipmap id, or 0 when neither number nor type matches; Android never assigns 0
     * as a resource id, which is why 0 serves as the not-found marker below.
     */
    public static int getCatIcon(int number, int type){
        int icon = 0;
        // Number 0 gives the bubble icon instead of a cat and never reaches the type switch.
        if (number==0){
            icon = R.mipmap.icon_game_bubble;
        }else if (number==1){
            icon = R.mipmap.icon_cat_level1;
        }else if (number==2){
            icon = R.mipmap.icon_cat_level2;
        }else if (number==3){
            icon = R.mipmap.icon_cat_level3;
        }else if (number==4){
            icon = R.mipmap.icon_cat_level4;
        }else if (number==5){
            icon = R.mipmap.icon_cat_level5;
        }else if (number==6){
            icon = R.mipmap.icon_cat_level6;
        }else if (number==7){
            icon = R.mipmap.icon_cat_level7;
        }else if (number==8){
            icon = R.mipmap.icon_cat_level8;
        }else if (number==9){
            icon = R.mipmap.icon_cat_level9;
        }else if (number==10){
            icon = R.mipmap.icon_cat_level10;
        }else if (number==11){
            icon = R.mipmap.icon_cat_level11;
        }else if (number==12){
            icon = R.mipmap.icon_cat_level12;
        }else if (number==13){
            icon = R.mipmap.icon_cat_level13;
        }else if (number==14){
            icon = R.mipmap.icon_cat_level14;
        }else if (number==15){
            icon = R.mipmap.icon_cat_level15;
        }else if (number==16){
            icon = R.mipmap.icon_cat_level16;
        }else if (number==17){
            icon = R.mipmap.icon_cat_level17;
        }else if (number==18){
            icon = R.mipmap.icon_cat_level18;
        }else if (number==19){
            icon = R.mipmap.icon_cat_level19;
        }else if (number==20){
            icon = R.mipmap.icon_cat_level20;
        }else if (number==21){
            icon = R.mipmap.icon_cat_level21;
        }else if (number==22){
            icon = R.mipmap.icon_cat_level22;
        }else if (number==23){
            icon = R.mipmap.icon_cat_level23;
        }else if (number==24){
            icon = R.mipmap.icon_cat_level24;
        }else if (number==25){
            icon = R.mipmap.icon_cat_level25;
        }else if (number==26){
            icon = R.mipmap.icon_cat_level26;
        }else if (number==27){
            icon = R.mipmap.icon_cat_level27;
        }else if (number==28){
            icon = R.mipmap.icon_cat_level28;
        }else if (number==29){
            icon = R.mipmap.icon_cat_level29;
        }else if (number==30){
            icon = R.mipmap.icon_cat_level30;
        }else if (number==31){
            icon = R.mipmap.icon_cat_level31;
        }else if (number==32){
            icon = R.mipmap.icon_cat_level32;
        }else if (number==33){
            icon = R.mipmap.icon_cat_level33;
        }else if (number==34){
            icon = R.mipmap.icon_cat_level34;
        }else if (number==35){
            icon = R.mipmap.icon_cat_level35;
        }else if (number==36) {
            icon = R.mipmap.icon_cat_level36;
        }else if (number==37){
            icon = R.mipmap.icon_cat_level37;
        }

        // Only numbers outside 0 to 37 get here. Worked cases: (38, 2) gives
        // icon_cat_level38_hongbao, (5, 2) gives icon_cat_level5 because the type is ignored, and
        // (38, 0) or (50, 10) return 0.
        if (icon==0){
            // The type is consulted only in this fallback.
            switch(type){
                case 1:
                    icon = R.mipmap.icon_cat_level38_fenhong;
                    break;
                case 2:
                    icon = R.mipmap.icon_cat_level38_hongbao;
                    break;
                case 3:
                    icon = R.mipmap.icon_cat_level38_niulang;
                    break;
                case 4:
                    icon = R.mipmap.icon_cat_level38_zhinv;
                    break;
                case 5:
                    icon = R.mipmap.icon_cat_level38_fumao;
                    break;
                case 6:
                    icon = R.mipmap.icon_cat_level38_lumao;
                    break;
                case 7:
                    icon = R.mipmap.icon_cat_level38_shoumao;
                    break;
                case 8:
                    icon = R.mipmap.icon_cat_level38_ximao;
                    break;
                case 9:
                    icon = R.mipmap.icon_cat_level38_caimao;
                    break;
                default:
                    break;
            }

        }


        return icon;
    }

    /**
     * Uses the same number and type rules as getCatIcon, except that number 0 has no name of its
     * own, so (0, 3) yields the type-3 name and (0, 0) yields an empty string.
     */
    public static String getCatName(int number, int type){
        String name = "";
        // This chain and the one in getCatIcon are separate, so adding a level means adding both
        // an icon branch and a name branch.
        if (number==1){
            name = "小猫咪";
        }else if (number==2){
            name = "小白猫";
        }else if (number==3){
            name = "狸花猫";
        }else if (number==4){
            name = "斑点猫";
        }else if (number==5){
            name = "狮子猫";
        }else if (number==6){
            name = "橘猫";
        }else if (number==7){
            name = "日本短毛";
        }else if (number==8){
            name = "英短";
        }else if (number==9){
            name = "银渐层";
        }else if (number==10){
            name = "孟买猫";
        }else if (number==11){
            name = "马恩岛猫";
        }else if (number==12){
            name = "美短";
        }else if (number==13){
            name = "梵猫";
        }else if (number==14){
            name = "金吉拉";
        }else if (number==15){
            name = "巴厘猫";
        }else if (number==16){
            name = "布偶猫";
        }else if (number==17){
            name = "奥西猫";
        }else if (number==18){
            name = "折耳猫";
        }else if (number==19){
            name = "金渐层";
        }else if (number==20){
            name = "暹罗猫";
        }else if (number==21){
            name = "伯曼猫";
        }else if (number==22){
            name = "波斯猫";
        }else if (number==23){
            name = "脏脏猫";
        }else if (number==24){
            name = "矮脚猫";
        }else if (number==25){
            name = "扁扁脸";
        }else if (number==26){
            name = "索马里猫";
        }else if (number==27){
            name = "棕猫";
        }else if (number==28){
            name = "沙特尔猫";
        }else if (number==29){
            name = "波斯斑点";
        }else if (number==30){
            name = "无毛猫";
        }else if (number==31){
            name = "缅因猫";
        }else if (number==32){
            name = "加菲猫";
        }else if (number==33){
            name = "羽翼猫";
        }else if (number==34){
            name = "独角猫";
        }else if (number==35){
            name = "绿哇猫";
        }else if (number==36){
            name = "闪电猫";
        }else if (number==37){
            name = "熊猫";
        }

        // An empty name means the number was not 1 to 37; every name above is non-empty, so a
        // matched number never reaches the type switch.
        if (TextUtils.isEmpty(name)){
            switch (type){
                case 1:
                    name = "分红猫";
                    break;
                case 2:
                    name = "红包猫";
                    break;
                case 3:
                    name = "牛郎猫";
                    break;
                case 4:
                    name = "织女猫";
                    break;
                case 5:
                    name = "福猫";
                    break;
                case 6:
                    name = "禄猫";
                    break;
                case 7:
                    name = "寿猫";
                    break;
                case 8:
                    name = "喜猫";
                    break;
                case 9:
                    name = "财猫";
                    break;
                default:
                    // An unknown type leaves the name empty rather than null.
                    name = "";
                    break;
            }
        }

        return name;
    }
}
