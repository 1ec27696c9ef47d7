/*
 * Formats gold amounts for display by dividing by the largest power of a thousand they exceed,
 * from K (1E3) up to BB (1E33), and appending that suffix; formatCompact keeps two decimals and
 * formatCompactShort keeps one.
 */
package rich;

import java.text.DecimalFormat;

public class NumberFormatter {

    private static DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
    private static DecimalFormat noDecimalFormat = new DecimalFormat("#0");
   private static int scale = 100000000;

    public static String formatCompact(double gold) {
        // Thresholds are strict, so exactly 1000 stays "1000" while 1500 becomes "1.50K" and
        // 2,500,000 gives "2.50M"; amounts far above 1E33 keep the BB suffix with a larger leading
        // number.
        if(gold > 1E33){
            return formatTwoDecimals(gold / 1E33) + "BB";
        }else if(gold > 1E30){
            return formatTwoDecimals(gold / 1E30) + "AB";
        }else if(gold > 1E27){
            return formatTwoDecimals(gold / 1E27) + "AA";
        }else if(gold > 1E24){
            return formatTwoDecimals(gold / 1E24) + "A";
        }else if(gold > 1E21){
            return formatTwoDecimals(gold / 1E21) + "B";
        }else if(gold > 1E18){
            return formatTwoDecimals(gold / 1E18) + "E";
        }else if(gold > 1E15){
            return formatTwoDecimals(gold / 1E15) + "P";
        }else if(gold > 1E12){
            return formatTwoDecimals(gold / 1E12) + "T";
        }else if(gold > 1E9){
            return formatTwoDecimals(gold / 1E9) + "G";
        }else if(gold > 1E6){
            return formatTwoDecimals(gold / 1E6) + "M";
        }else if(gold > 1000.0){
            return formatTwoDecimals(gold / 1000.0) + "K";
        }else {
            // At or below 1000 the int cast truncates toward zero, e.g. 999.9 → "999" and -5.7 →
            // "-5".
            return ((int)gold) +"";
        }
    }

    /**
     * Same tiers as formatCompact with one decimal, e.g. 1500 → "1.5K".
     */
    public static String formatCompactShort(double gold) {
        if(gold > 1E33){
            return formatOneDecimal(gold / 1E33) + "BB";
        }else if(gold > 1E30){
            return formatOneDecimal(gold / 1E30) + "AB";
        }else if(gold > 1E27){
            return formatOneDecimal(gold / 1E27) + "AA";
        }else if(gold > 1E24){
            return formatOneDecimal(gold / 1E24) + "A";
        }else if(gold > 1E21){
            return formatOneDecimal(gold / 1E21) + "B";
        }else if(gold > 1E18){
            return formatOneDecimal(gold / 1E18) + "E";
        }else if(gold > 1E15){
            return formatOneDecimal(gold / 1E15) + "P";
        }else if(gold > 1E12){
            return formatOneDecimal(gold / 1E12) + "T";
        }else if(gold > 1E9){
            return formatOneDecimal(gold / 1E9) + "G";
        }else if(gold > 1E6){
            return formatOneDecimal(gold / 1E6) + "M";
        }else if(gold > 1000.0){
            return formatOneDecimal(gold / 1000.0) + "K";
        }else {
            return ((int)gold) +"";
        }
    }


    /**
     * Falls back to a fixed zero string if formatting throws.
     */
    public static String formatOneDecimal(double value) {
        try {
            return oneDecimalFormat.format(value);
        } catch (Exception e) {
            return "0.0";
        }
    }
    public static String formatTwoDecimals(double value) {
        try {
            return twoDecimalFormat.format(value);
        } catch (Exception e) {
            return "0.00";
        }
    }

}
