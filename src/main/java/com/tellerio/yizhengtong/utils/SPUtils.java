/*
 * Static helpers that read and write single String or boolean entries in a named private
 * SharedPreferences file. Each call looks the file up again by name and overwrites the shared
 * static sp, so no call depends on an earlier one. Writes use commit(), which saves synchronously
 * before returning.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SPUtils {

    private static SharedPreferences sp;

    public static String getValue(Context context , String fileName , String key){
        sp = context.getSharedPreferences(fileName , context.MODE_PRIVATE);
        // A missing key reads as a single space, not as null or an empty string.
        return sp.getString(key ," ");
    }

    public static void setValue(Context context , String fileName , String key ,String value){
        Log.d("AppDebug" , "key-->" + key + "   value--->" + value);
        sp = context.getSharedPreferences(fileName , context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public static void setValue(Context context , String fileName , String key ,boolean value){
        Log.d("AppDebug" , "key-->" + key + "   value--->" + value);
        sp = context.getSharedPreferences(fileName , context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public static boolean getBooleanValue(Context context , String fileName , String key){
        sp = context.getSharedPreferences(fileName , context.MODE_PRIVATE);
        return sp.getBoolean(key , false);
    }
}
