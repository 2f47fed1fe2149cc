package net.belneto.valyuta.AdvancedSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;

/**
 * The app's key-value store on one SharedPreferences file. String arrays are kept as JSON arrays,
 * so their order survives. Every load returns the given default when nothing is stored under the key;
 * an array load also returns it for a stored empty array, as callers read element 0 of what it returns.
 */
public class AdvancedSharedPreferences {

    private final SharedPreferences elPrefs;

    public AdvancedSharedPreferences(Context context) {
        elPrefs = context.getSharedPreferences("AdvancedSharedPreferences", Context.MODE_PRIVATE);
    }

    public void saveStringPref(String key, String value) {
        elPrefs.edit().putString(key, value).apply();
    }

    public String loadStringPref(String key, String defValue) {
        return elPrefs.getString(key, defValue);
    }

    public void saveBooleanPref(String key, boolean value) {
        elPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean loadBooleanPref(String key, boolean defValue) {
        return elPrefs.getBoolean(key, defValue);
    }

    public void saveIntegerPref(String key, int value) {
        elPrefs.edit().putInt(key, value).apply();
    }

    public int loadIntegerPref(String key, int defValue) {
        return elPrefs.getInt(key, defValue);
    }

    public void saveStringArrayPref(String key, String[] values) {
        saveStringPref(key, new JSONArray(Arrays.asList(values)).toString());
    }

    public String[] loadStringArrayPref(String key, String[] defValues) {
        String elJson = elPrefs.getString(key, null);
        if (elJson == null) return defValues;
        try {
            JSONArray elArray = new JSONArray(elJson);
            String[] elValues = new String[elArray.length()];
            for (int i = 0; i < elValues.length; i++) elValues[i] = elArray.getString(i);
            return elValues.length == 0 ? defValues : elValues;
        } catch (JSONException e) {
            return defValues;
        }
    }
}
