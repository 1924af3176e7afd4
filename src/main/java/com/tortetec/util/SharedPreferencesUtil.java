/*
 * Reads and writes boolean, String, int and long values in one private SharedPreferences file,
 * named by the IS_ACCEPT value "accept". Each getter opens that file through the given Context and
 * returns the stored value or a default. Each setter edits one key and commits it before
 * returning. The other public constants are key names that callers can pass.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * IS_ACCEPT also serves as the preferences file name in every method below, besides being
     * usable as a key.
     */
    public static final String FIRST_OPEN = "first_open";
    public static final String FIRST_LOGIN = "first_login";
    public static final String IS_ACCEPT = "accept";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_LOGO = "user_logo";

    /**
     * Returns false when the key is absent; as with any SharedPreferences getter, a key stored
     * under a different type throws ClassCastException.
     */
    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        Boolean result = sharedPreferences.getBoolean(key, false);
        return result;
    }
    /**
     * A null default throws NullPointerException on unboxing, whether or not the key exists.
     */
    public static Boolean getBoolean(Context context,String key,Boolean id){
        SharedPreferences sharedPreferences =  context.getSharedPreferences(IS_ACCEPT,Context.MODE_PRIVATE);
        Boolean result = sharedPreferences.getBoolean(key,id);
        return result;
    }
    /**
     * commit() writes synchronously and returns a success flag, which is discarded here; a null
     * value throws NullPointerException on unboxing.
     */
    public static void setBoolean(Context context,String key, Boolean id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,id);
        editor.commit();
    }
    /**
     * Absent keys give the empty string, so a stored empty string cannot be told apart from no
     * value.
     */
    public static String getString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(key,"");
        return result;
    }
    public static String getString(Context context, String key, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(key, data);
        return result;
    }

    public static void setString(Context context, String key, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * Absent keys give -1, which cannot be told apart from a stored -1; use the overload with a
     * default when -1 is a valid value.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        int result = sharedPreferences.getInt(key,-1);
        return result;
    }
    public static int getInt(Context context, String key,int data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT,Context.MODE_PRIVATE);
        int result = sharedPreferences.getInt(key,data);
        return result;
    }
    public static void setInt(Context context,String key,int data){
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,data);
        editor.commit();
    }

    /**
     * Uses the same -1 default as getInt, as a long.
     */
    public static long getLong(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        long result = sharedPreferences.getLong(key, -1L);
        return result;
    }

    public static long getLong(Context context, String key, long data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        long result = sharedPreferences.getLong(key, data);
        return result;
    }

    public static void setLong(Context context, String key, long data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, data);
        editor.commit();
    }
}
