/*
 * Returns today's date as yyyy-MM-dd, formatted on the first call and cached in a static field;
 * once a date is stored, every later call returns that same string.
 */
package rich;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    static String date;

    public static String getDate(){
        if (TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//设置日期格式
                date = df.format(new Date());
            }catch (Exception e){
                return "";
            }
        }
        return date;
    }
}
