/*
 * Static helpers for the passport code: a null-or-empty test, an MD5 signature over sorted request
 * parameters, a device id lookup with a fallback, lower-case hex MD5, a blank-line filter and
 * format checks for sign-up fields. The two patterns are compiled once and shared, with a new
 * Matcher made on each call.
 */
package com.baidu.sapi.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.sapi.SapiConstants;
import com.baidu.weiwenda.config.WebConfig;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class Utils {
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * A digit, then 5 to 18 digits or dashes, then a digit: 7 to 20 characters, one more with the
     * plus sign; 010-12345678 matches, while 123- fails on its last character.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?\\d[\\d-]{5,18}\\d");

    public static boolean isVoid(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * MD5 of the parameters sorted by name as "a=1&b=2", followed by "&sign_key=" and
     * WebConfig.KEY.
     */
    public static String getSig(List<NameValuePair> params) {
        // Sorts a copy, so the caller's list keeps its order; the sort is stable, so equal names
        // keep their input order, and compareTo puts upper case before lower case.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            // Each pair ends in '&', so the key part follows directly, and a null value is written
            // as the text null. Example: b=2 and a=1 give a=1&b=2& before the key part.
            sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
        }
        sb.append(SapiConstants.PARAM_SIGN_KEY).append('=').append(WebConfig.KEY);
        return md5Encode(sb.toString());
    }

    /**
     * The device id, or the Android id where the platform withholds it.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission this throws SecurityException, which is swallowed; then
            // ANDROID_ID is used, as it is for an empty id.
            id = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        if (isVoid(id)) {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5Encode(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the signed byte a value from 0 to 255, so -1 prints as ff; the 16
                // digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes the lines that are empty or hold only white space.
     */
    public static String filterEmptyLines(String s) {
        StringBuilder sb = new StringBuilder();
        // Splits on \n or \r\n, then rejoins the kept lines with \n and no trailing newline, so
        // a\r\n \nb becomes a\nb.
        for (String line : s.split("\r?\n")) {
            if (line.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * 1 to 14 characters (a phone number fits).
     */
    public static boolean validateUsername(String username) {
        return username != null && username.length() >= 1 && username.length() <= 14;
    }

    /**
     * At most 14 characters (false becomes "too long"); the server judges the rest.
     */
    public static boolean validatePassword(String password) {
        // An empty password passes this check.
        return password != null && password.length() <= 14;
    }

    public static boolean validateSex(int sex) {
        return sex == SapiConstants.Sex.MALE || sex == SapiConstants.Sex.FEMALE;
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Digits, optionally with a leading "+" and inner "-", 7 to 20 characters.
     */
    public static boolean validatePhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
