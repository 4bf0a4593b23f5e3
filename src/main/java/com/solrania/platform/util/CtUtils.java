/*
 * Static helpers shared across the app: storing and reading values in one SharedPreferences file,
 * formatting and parsing dates, rounding and unit conversion for water intake, locale checks,
 * screen metrics and image-loader options. Every water method reads the unit choice saved under
 * DRINK_UTIL through getInteger, so saving ML_STATE or OZ_STATE there switches their output
 * between millilitres and ounces. The static registerList and isExit fields are process-wide
 * state: registerListEnd finishes the activities added to registerList together, and isExit drives
 * the two-press exit in exitBy2Click.
 */
package com.solrania.platform.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.platform.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common tools
 */
@SuppressLint("WorldReadableFiles")
public class CtUtils {

    /**
     * Callers register activities here so that registerListEnd can finish them together and then
     * empty the list; because the list is static, it lives as long as the process.
     */
    public static List<Activity> registerList = new ArrayList<Activity>();
    /**
     * True during the 2000 ms window after the first press in exitBy2Click; the Timer's thread
     * resets it.
     */
    private static Boolean isExit = false;

    /**
     * These are the values stored under the DRINK_UTIL preference key; the water helpers treat any
     * value other than ML_STATE as ounces.
     */
    public static int ML_STATE = 0;
    public static int OZ_STATE = 1;
    /**
     * Millilitres per ounce: the water helpers divide ml by it to get oz and multiply oz by it to
     * get ml.
     */
    public static float OZ_RATIO_ML = (float) 29.571;
    public static String DRINK_UTIL = "drink_util";


    /**
     * get Screen Height
     *
     * @return
     */
    public static int getScreenHeight(Context c) {
        // Height in pixels, as reported by the DisplayMetrics of the application resources.
        DisplayMetrics metric = new DisplayMetrics();
        metric = c.getApplicationContext().getResources().getDisplayMetrics();
        int height = metric.heightPixels; // get height
        return height;
    }

    /**
     * get Screen Width
     *
     * @return
     */
    public static int getScreenWidth(Context c) {
        DisplayMetrics metric = new DisplayMetrics();
        metric = c.getApplicationContext().getResources().getDisplayMetrics();
        int width = metric.widthPixels; // get width
        return width;
    }

    /**
     * get status bar height
     *
     * @param activity
     * @return
     */
    public static int getStatusHeight(Activity activity) {
        int statusBarHeight = 0;
        Rect frame = new Rect();
        // The top edge of the window's visible frame is taken as the status bar height; a result
        // of 0 triggers the fallback below.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            Class<?> c = null;

            Object obj = null;

            Field field = null;

            int x = 0;
            try {
                // Fallback: reads the platform's internal status_bar_height dimension id by
                // reflection and resolves it to pixels through the activity's resources. If any
                // reflective step throws, the exception is printed and the method returns 0.
                c = Class.forName("com.android.internal.R$dimen");
                try {
                    obj = c.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
                return statusBarHeight;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * get save data
     */
    public static String getString(Context context, String key, String values) {
        // Every preference helper in this class uses the same file name, so keys are shared across
        // types; a key saved with saveInteger must be read with getInteger, because the typed
        // getters throw ClassCastException on a type mismatch.
        SharedPreferences srp = context.getSharedPreferences("TEMP_SMS",
                Context.MODE_APPEND);
        String returnValues = srp.getString(key, values);
        return returnValues;
    }

    /**
     * Save data
     */
    public static boolean saveString(Context context, String key, String values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "TEMP_SMS", Context.MODE_APPEND).edit();

        editor.putString(key, values);

        // commit writes synchronously and returns whether the write succeeded, and that boolean is
        // passed back to the caller.
        return editor.commit();

    }


    /**
     * get save data_Int
     */
    public static int getInteger(Context context, String key, int values) {
        SharedPreferences srp = context.getSharedPreferences("TEMP_SMS", Context.MODE_APPEND);
        int returnValues = srp.getInt(key, values);
        return returnValues;
    }

    /**
     * Takes an Activity rather than a Context but reads the same file, and pairs with saveFloat.
     */
    public static float getFloat(Activity activity, String key,
                                 float values) {
        SharedPreferences srp = activity.getSharedPreferences(
                "TEMP_SMS", Context.MODE_APPEND);
        float returnValues = srp.getFloat(key, values);
        return returnValues;

    }

    /**
     * save Boolean
     *
     * @param context
     * @param key
     * @param values
     * @return
     */
    public static boolean saveBoolean(Context context, String key,
                                      boolean values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "TEMP_SMS", Context.MODE_APPEND).edit();
        editor.putBoolean(key, values);
        return editor.commit();
    }

    /**
     * @param context
     * @param key     false:default
     * @return
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences srp = context.getSharedPreferences("TEMP_SMS", Context.MODE_APPEND);
        Boolean returnValues = srp.getBoolean(key, false);
        return returnValues;
    }

    /**
     * @param context
     * @param key
     * @return the stored value, true by default
     */
    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences srp = context.getSharedPreferences("TEMP_SMS", Context.MODE_APPEND);
        Boolean returnValues = srp.getBoolean(key, true);
        return returnValues;
    }

    /**
     * get save data_Boolean
     */
    public static boolean getBoolean(Context context, String key, boolean defalt) {
        SharedPreferences srp = context.getSharedPreferences("TEMP_SMS",
                Context.MODE_APPEND);
        boolean returnValues = srp.getBoolean(key, defalt);
        return returnValues;
    }

    /**
     * save Int
     *
     * @param context
     * @param key
     * @param values
     * @return
     */
    public static boolean saveInteger(Context context, String key, int values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "TEMP_SMS", Context.MODE_APPEND).edit();
        editor.putInt(key, values);
        return editor.commit();

    }

    /**
     * save Long
     *
     * @param context
     * @param key
     * @param values
     * @return
     */
    public static boolean saveLong(Context context, String key, long values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "TEMP_SMS", Context.MODE_APPEND).edit();
        editor.putLong(key, values);
        return editor.commit();

    }

    public static long getLong(Context context, String key) {
        SharedPreferences srp = context.getSharedPreferences("TEMP_SMS", Context.MODE_APPEND);
        // Returns 0 when the key was never saved.
        Long returnValues = srp.getLong(key, 0);
        return returnValues;
    }


    public static boolean saveFloat(Activity activity, String key,
                                    float values) {
        SharedPreferences.Editor editor = activity
                .getSharedPreferences("TEMP_SMS", Context.MODE_APPEND)
                .edit();
        editor.putFloat(key, values);
        return editor.commit();

    }

    /**
     * @param time get System time
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getToday(long time) {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe;
        // formatting uses the device's default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(time);
        String s = sf.format(d);
        return s;
    }


    /**
     * Full date and time
     *
     * @param time
     * @return
     */
    public static String getWanZhengday(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(time);
        String s = sf.format(d);
        return s;
    }

    /**
     * Get system time
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTodayTime(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        Date d = new Date(time);
        String s = sf.format(d);
        return s;
    }

    /**
     * 获取之前日期
     *
     * @param date 日期
     * @param days 间隔
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getBeforeDate(String date, int days) {
        // Subtracts days by setting DAY_OF_YEAR. The default lenient Calendar carries out-of-range
        // values into the previous year, so day 3 minus 5 gives day -2, the third-to-last day of
        // the year before. A negative days value moves the date forward.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;

        try {
            nowDate = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)
                - days);
        return df.format(calendar.getTime());
    }

    /**
     * Current day
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        return sdf.format(date);
    }

    /**
     * Yesterday
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateOfYesterday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        long l = c.getTimeInMillis();

        // Steps back exactly 86,400,000 ms from now and formats the result as a local date.
        l = l - 24 * 60 * 60 * 1000;

        Date d = new Date(l);
        String s = sdf.format(d);

        return s;
    }

    /**
     * Two decimal places
     *
     * @param number
     * @return
     */
    public static String formatFloatByTwo(Object number) {
        // Prints a grouping separator every three digits and exactly two decimals, so 1234.5
        // prints as 1,234.50 in a locale that groups with commas; the argument must be a Number,
        // or format throws IllegalArgumentException.
        DecimalFormat df = new DecimalFormat("###,##0.00");
        String s = df.format(number);
        return s;
    }

    /**
     * One decimal place
     *
     * @param number
     * @return
     */
    public static String formatFloatByOne(float number) {
        // Half-up on the printed value, always with one decimal and a point separator, so 6 gives
        // "6.0" and 2.25 gives "2.3". The result can be read back with Float.parseFloat.
        BigDecimal d = new BigDecimal(Float.toString(number));
        return d.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * One decimal place, as a float
     *
     * @param number
     * @return
     */
    public static float formatFloatByOneToFloat(float number) {
        // Rounds through the decimal string form produced by formatFloatByOne, so 2.25 becomes
        // 2.3f.
        return Float.parseFloat(formatFloatByOne(number));
    }

    /**
     * Calculate BMI
     *
     * @param bmiWeight weight
     * @param bmiHeight height
     * @return
     */
    public static float calculateBmi(float bmiWeight, float bmiHeight) {

        // Height is taken in centimetres and weight is divided by the square of the height in
        // metres: 70 and 175 give 70 / 3.0625 = 22.857, returned as 22.9. A zero height yields
        // Infinity or NaN, which is reported as 0.
        bmiHeight = bmiHeight / 100;
        float bmi = bmiWeight / (bmiHeight * bmiHeight);

        if (Float.isInfinite(bmi) || Float.isNaN(bmi)) {
            bmi = 0;
            return bmi;
        } else {
            return bigDecimals(bmi, 1);
        }
    }

    /**
     * The revised
     *
     * @param f     needs to be modified
     * @param digit number of digits after the decimal point to keep
     * @return
     */
    public static float bigDecimals(float f, int digit) {
        // new BigDecimal(float) uses the exact binary value rather than the printed one, so 0.15f
        // (stored as 0.15000000596...) rounds to 0.2 at one digit; floatValue then brings back
        // binary approximation.
        BigDecimal d = new BigDecimal(f);
        BigDecimal d1 = d.setScale(digit, BigDecimal.ROUND_HALF_UP);
        return d1.floatValue();
    }

    /**
     * Age
     * <p/>
     * Birthday yyy-MM-dd
     *
     * @return
     */
    public static int getAgeForBirthday(String birthday) {
        int age = 0;
        // Null, empty and the text "null" all give age 0. Any other string must have at least
        // three dash-separated integer parts, or parsing throws.
        if (birthday != null && !(birthday.equals("") | birthday.equals("null"))) {

            String[] date = birthday.split("-");

            Calendar calendar = Calendar.getInstance();
            // Calendar months start at 0
            calendar.set(Integer.parseInt(date[0]),Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]));


            // Only calendar years are compared, so the month and day set above do not change the
            // result: anyone born in the previous calendar year is 1 on every day of this one.
            int birY = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentY = calendar.get(Calendar.YEAR);

            age = currentY - birY;
        }

        return age;
    }

    /**
     * Gender settings string->int
     *
     * @param Sex  male:0 Woman:1
     * @param c
     * @return
     */
    public static int getSex(String Sex, Context c) {
        String boy = c.getString(R.string.set_userinfo_boy);
        // Any text other than the localized male label, including another language's label, maps
        // to 1.
        if (Sex.equals(boy)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * @param Sex int->string
     * @param c
     * @return
     */
    public static String setSex(String Sex, Context c) {
        // Every value other than "0" maps to the female label.
        if (Sex.equals("0")) {
            return c.getString(R.string.set_userinfo_boy);
        } else {
            return c.getString(R.string.set_userinfo_girl);
        }
    }

    /**
     * File name of the url without its extension
     *
     * @param headUrl
     * @return
     */
    public static String validUrl(String headUrl) {
        // Takes the text between the last '/' and the last '.', so a/b/123.png gives "123"; a
        // missing dot, or a dot placed before the last slash, makes substring throw.
        String iconNum = headUrl.substring(headUrl.lastIndexOf("/") + 1,
                headUrl.lastIndexOf("."));
        return iconNum;
    }

    /**
     * Round display options for article images
     *
     * @param
     */
    public final static DisplayImageOptions initArticleImageLoader() {

        // Built on each call, with memory and disk caching and a 360-pixel corner radius through
        // RoundedBitmapDisplayer. new Handler() binds to the calling thread's Looper, so this must
        // be called from a thread that has one.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(-1)
                .showImageForEmptyUri(-1)
                .showImageOnFail(-1)
                .cacheInMemory(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .displayer(new RoundedBitmapDisplayer(360)).build();

        return options;

    }

    /**
     * Displays the default initialization
     *
     * @param
     */
    public final static DisplayImageOptions showDefaultHead() {

        // Same settings as initArticleImageLoader, but the default head drawable serves as the
        // placeholder, the empty-uri image and the failure image; showUserHead uses these options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_user_default_head_by_manager)
                .showImageForEmptyUri(R.drawable.icon_user_default_head_by_manager)
                .showImageOnFail(R.drawable.icon_user_default_head_by_manager)
                .cacheInMemory(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .displayer(new RoundedBitmapDisplayer(360)).build();

        return options;

    }

    /**
     * List obtained all destruction
     */
    public static void registerListEnd() {

        // Finishes each registered activity first, then clears the list so it no longer holds
        // references to them.
        for (Activity activity : registerList) {
            activity.finish();
        }
        registerList.clear();
    }

    /**
     * Determines whether the application is in the foreground
     *
     * @return
     */
    public static boolean isAppOnForeground(Context c) {
        // Returns a list of activities or services that are currently running in the device.
        ActivityManager activityManager = (ActivityManager) c
                .getApplicationContext().getSystemService(
                        android.content.Context.ACTIVITY_SERVICE);
        // Look for the local process in the list
        String packageName = c.getApplicationContext().getPackageName();


        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as not being in the foreground.
        if (appProcesses == null)
            return false;

        // Returns true only when a process named like the package has IMPORTANCE_FOREGROUND; a
        // matching process with lower importance lets the loop continue, and the method may still
        // return false.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process is the same as the current process
            if (appProcess.processName.equals(packageName)) {

                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Prompt us to click again before you exit
     *
     * @param act
     */
    public static void exitBy2Click(Activity act) {
        Timer tExit;
        // On the first press, sets the flag, shows the prompt and schedules a reset after 2000 ms
        // on a Timer thread. A second press before the reset finishes the activity and ends the
        // process with System.exit(0).
        if (isExit == false) {
            isExit = true;
            Toast.makeText(act, act.getString(R.string.again_according_to_exit_the_program),
                    Toast.LENGTH_SHORT).show();
            // Use to control whether exit time interval is too long
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);

        } else {
            // Exit Application
            act.finish();
            System.exit(0);
        }
    }

    /***
     * Open the address in a browser
     */
    public static void toLiuLanQi(Context con, String uriAddress) {
        // startActivity throws ActivityNotFoundException when no installed app can handle the
        // ACTION_VIEW intent.
        Uri uri = Uri.parse(uriAddress);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        con.startActivity(it);
    }


    /**
     * whether china
     *
     * @param
     * @return
     */
    public static final boolean isZh(Context context) {
        // Checks the configured country, not the language, so a Chinese-language locale set to
        // another country returns false.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getCountry();
        return language.equals("CN");

    }

    /**
     * Whether Taiwan or Hong Kong
     *
     * @return
     */
    public static final boolean isTW(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getCountry();
        System.out.println(language);
        return language.equals("TW") || language.equals("HK");

    }


    /**
     * Is English
     *
     * @param
     */
    public static final boolean isEn(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Uses endsWith on the language code, so any code ending in "en" matches.
        return language.endsWith("en");
    }
    /**
     * Is Korean
     *
     * @param
     */
    public static final boolean isKo(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.endsWith("ko");
    }


    /**
     * foreign style
     *
     * @param c
     * @param dateStr
     * @param year
     * @param month
     * @param day
     * @return
     */


    @SuppressLint({"SimpleDateFormat"})
	public static String formatDateByEn(Context c, String dateStr, String year, String month, String day) {
        String date = "";
        boolean isEn = CtUtils.isEn(c);

        // For English locales, dateStr is parsed as yyyy-MM-dd, reformatted with the
        // default-locale date style, and that text is cut at its first space and first comma.
        // Other locales join the given parts with localized unit strings. In both paths, whether
        // year and day are empty picks the output: both empty gives month only, a non-empty year
        // gives year and month, and otherwise month and day.
        if (isEn) {
            try {
                DateFormat df1 = DateFormat.getDateInstance();
                DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");

                date = df1.format(df2.parse(dateStr));

                                if (year.equals("") && day.equals("")) {

                    // For text shaped like 'Mmm d, yyyy', this keeps 'Mmm'; the year branch keeps
                    // 'Mmm' plus ', yyyy', and the last branch keeps 'Mmm d'.
                    date = date.substring(0, date.indexOf(" "));

                } else if (!year.equals("")) {

                    String half = date.substring(0, date.indexOf(" "));
                    String other_half = date.substring(date.indexOf(","), date.length());
                    date = half + other_half;

                } else {

                    date = date.substring(0, date.indexOf(","));
                }

            } catch (Exception e) {
                // Any exception, including a missing space or comma in the formatted text, is
                // printed, and the method returns what date held so far: empty if parsing failed,
                // otherwise the full formatted date.
                e.printStackTrace();
            }

        } else {
                        if (year.equals("") && day.equals("")) {

                date = month + c.getString(R.string.month);

            } else if (!year.equals("")) {

                date = year + c.getString(R.string.year) + month + c.getString(R.string.month);

            } else {

                date = month + c.getString(R.string.month) + day + c.getString(R.string.day);
            }
        }
        return date;

    }


    /**
     * dp or sp ->px
     *
     * @param resources
     * @param px
     * @param type
     * @return
     */
    public static float size(Resources resources, float px, int type) {

        // type is a TypedValue unit such as COMPLEX_UNIT_DIP, and px holds the value in that unit;
        // at density 2.0, 10 dp gives 20 px.
        return TypedValue.applyDimension(type, px, resources.getDisplayMetrics());
    }

    /**
     * Whether the opening GPS
     *
     * @return
     */
    public static final boolean isOPen(Context context) {
        // The LocationManager.GPS_PROVIDER is open GPS 
        LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only whether the GPS provider is enabled in settings, not whether a location fix
        // is available.
        boolean isOpen = alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

        return isOpen;
    }

    /**
     * Calorie calculation
     *
     * @param weight
     * @param distance
     * @return
     */
    public static final float sumKCal(float weight, float distance) {
        // Multiplies the two arguments by a fixed factor, so weight 60 and distance 5 give 310.8.
        return weight * distance * 1.036F;
    }

    /**
     * setTypeFace
     *
     * @param context
     * @param text
     */
    @SuppressWarnings("deprecation")
    public static final void setTypeFace(Context context, TextView text) {
        // Loads the font asset on each call; if the file is missing, createFromAsset throws.
        text.setTypeface(null);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINCOND-MEDIUM.OTF");
        text.setTypeface(tf);
    }
    /**
     * getTypeFace
     *
     * @param context
     * @param fileName
     * @return
     */

    public static final Typeface  getTypeFace(Context context, String fileName) {
        // fileName is resolved under the assets folder "fonts/".
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/"+fileName);
        return tf;
    }

    /**
     * get system time in seconds
     *
     * @return
     */
    public static long getSecondsForSystemTime() {
        long second = System.currentTimeMillis() / 1000;
        return second;
    }

    /**
     * Converting time to date
     *
     * @return
     */
    public static String getDateforSeconds(String time, String str) {
        GregorianCalendar gc = new GregorianCalendar();
        // time is a decimal string of seconds since the epoch; it is multiplied to milliseconds
        // and formatted with the caller's pattern in the default time zone. Non-numeric input
        // throws NumberFormatException.
        long millis = Long.parseLong(time) * 1000;
        gc.setTimeInMillis(millis);
        SimpleDateFormat format = new SimpleDateFormat(str);
        return format.format(gc.getTime());
    }


    /**
     * ml to OZ
     *
     * @param water
     * @return
     */
    public static String mlToOZ(Context context, int water) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        // In ml mode the value is returned as is; otherwise it is divided by OZ_RATIO_ML and
        // rounded to one decimal, so 500 gives 16.9.
        return state == ML_STATE ? water + "" : bigDecimals(water / OZ_RATIO_ML, 1) + "";
    }

    public static String mlToOZ(Context context, float water) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        // Float input prints with a decimal point even in ml mode, so 500f gives "500.0".
        return state == ML_STATE ? water + "" : bigDecimals(water / OZ_RATIO_ML, 1) + "";
    }

    public static int mlToOZAdd(Context context, int water) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        // Rounds to whole ounces, so 500 ml gives 17 in ounce mode.
        return state != ML_STATE ? (int) bigDecimals(water / OZ_RATIO_ML, 0) : water;
    }

    /**
     * ml  converting L / OZ
     *
     * @param water
     * @return
     */

    public static String mlToLOrOZ(Context context, float water) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        // In ml mode, amounts up to 1000 are shown as whole ml and larger ones as litres with one
        // decimal, so 1500 gives 1.5; in ounce mode they go through OZ_RATIO_ML. These thresholds
        // must match mlToLOrOZUnit.
        return state == ML_STATE ? (int) water <= 1000 ? (int) water + "" : bigDecimals((water / 1000), 1) + "" : bigDecimals(water / OZ_RATIO_ML, 1) + "";
    }

    /**
     * Unit matching mlToLOrOZ
     *
     * @param water
     * @return
     */

    public static String mlToLOrOZUnit(Context context, float water) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        // Mirrors the branches of mlToLOrOZ, so the two must change together; mlToLOrOZShow joins
        // their results with a space.
        return state == ML_STATE ? (int) water <= 1000 ? "ml" : "L" : "oz";
    }

    public static String mlToLOrOZShow(Context context, float water) {
        return mlToLOrOZ(context, water) + " " + mlToLOrOZUnit(context, water);
    }

    public static String mlToOzString(Context context, int water) {
        // No separator is added because the text from mlToOZUnit already starts with a space.
        return mlToOZ(context, water) + mlToOZUnit(context);
    }

    /**
     * @param context
     * @param drink
     * @return
     */
    public static int ozToMlByGoal(Context context, float drink) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        // Inverse of the ounce conversion, truncated toward zero, so 16.9 oz gives 499 ml.
        return state == ML_STATE ? (int) drink : (int) (OZ_RATIO_ML * drink);
    }

    /**
     * @param context
     * @param todayTotalWater this day drink water
     * @param targetWater     this day target water
     */
    public static String mlToOZAndTarget(Context context, int todayTotalWater, int targetWater) {
        // The percentage is truncated and capped at "100 %". With a target of 0, a positive total
        // divides to Infinity, which casts to Integer.MAX_VALUE and shows 100 %, while 0 / 0 is
        // NaN and shows 0 %.
        int temp = (int) (((float) (todayTotalWater) / (float) (targetWater)) * 100);
        return temp >= 100 ? "100 %" : temp + " %";
    }

    public static boolean getWaterUnit(Context context) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        // True when the saved unit is millilitres, which includes the case where no unit was
        // saved.
        return state == ML_STATE;
    }

    /**
     * get water unit
     *
     * @param context
     * @return
     */
    public static String mlToOZUnit(Context context) {
        int state = CtUtils.getInteger(context, DRINK_UTIL, ML_STATE);
        return state == ML_STATE ? " ml" : " oz";
    }

    /**
     * think of data (yyyy-MM-dd) use to American time(d,MMM y)
     */
    @SuppressLint("SimpleDateFormat")
	public static final String formatDateToUsa(Context context, String formatDate) {
        // Non-English locales and unparsable input return formatDate unchanged.
        if (CtUtils.isEn(context)) {
            SimpleDateFormat sdf;
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing and formatting both use GMT, so the calendar day in the text does not
                // shift with the device time zone; the output is the day, a comma, the US month
                // abbreviation, a space and the year.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = sdf.parse(formatDate);
                sdf = new SimpleDateFormat("d,MMM y", Locale.US);

                TimeZone gmtZone = TimeZone.getTimeZone("GMT");
                sdf.setTimeZone(gmtZone);

                GregorianCalendar gc = new GregorianCalendar(gmtZone);
                gc.setTimeInMillis(date.getTime());
                formatDate = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return formatDate;
    }

    public static void showUserHead(Context c, String bandUserId, ImageView civ) {

        String headPath = "file://" + FileUtils.getHeadUri(c, bandUserId);
        ImageLoader.getInstance().displayImage(headPath, civ, CtUtils.showDefaultHead());
    }

    public static long getTimeByDate(String dateString) {

        Calendar c = Calendar.getInstance();

        try {
            // Parsed as local midnight; if parsing fails, the Calendar keeps the current time, so
            // the method returns now instead of failing.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dateString));

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return c.getTimeInMillis();
    }

    public static long getTimeByDateTita(String dateString) {

        Calendar c = Calendar.getInstance();

        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString));

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return c.getTimeInMillis();
    }


    /**
     * Returns the objects ordered by their time field, or null for an empty array. Objects are
     * first keyed by their time string in a TreeMap, so a later object with the same time replaces
     * an earlier one. A missing time field throws JSONException.
     */
    @SuppressWarnings("deprecation")
    public static JSONArray sortMapByKey(JSONArray paseBodyArray) throws JSONException {
        Map<String, JSONObject> oriMap = new TreeMap<String, JSONObject>();
        for (int i = 0, length = paseBodyArray.length(); i < length; i++) {
            JSONObject json = paseBodyArray.getJSONObject(i);
            oriMap.put(json.getString("time"), json);
        }
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        // Orders entries by the leading integer of each key. Keys with equal leading numbers, or
        // with none, are ordered by the full key string.
        Map<String, JSONObject> sortedMap = new TreeMap<String, JSONObject>(new Comparator<String>() {
            public int compare(String key1, String key2) {
                int into1 = 0;
                int into2 = 0;
                try {
                    into1 = getInt(key1);
                    into2 = getInt(key2);

                } catch (Exception e1) {
                    return 0;
                }

                // Both numbers are non-negative, so the subtraction cannot overflow. Numeric order
                // puts "9:00" before "10:00", where plain string order would not.
                return into1 != into2 ? into1 - into2 : key1.compareTo(key2);
            }
        });
        sortedMap.putAll(oriMap);
        Map<String, JSONObject> tempMap = sortedMap;
        JSONArray array = new JSONArray();
        for (Iterator<String> it = tempMap.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            JSONObject jo = tempMap.get(key);
            array.put(jo);
        }

        return array;
    }

    /**
     * 取出字符串中的数字
     */
    private static int getInt(String str) {
        int i = 0;
        try {
            // Only digits at the very start count: "12ab" gives 12 and "ab12" gives 0. A digit run
            // too large for an int throws NumberFormatException inside, which is printed and gives
            // 0.
            Pattern p = Pattern.compile("^\\d+");
            Matcher m = p.matcher(str);
            if (m.find()) {
                i = Integer.valueOf(m.group());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }
}
