/*
 * Stores single values and the saved-account list in the private SharedPreferences file named by
 * PREFS_NAME, writing with commit so each write is done before the call returns. The account list
 * is one JSON array string under KEY_ACCOUNTS: loadAccounts parses and sorts it, saveAccounts
 * replaces it whole, and saveAccount reads the list, drops records with the same user name,
 * appends the new one and writes it back, leaving one record for that name.
 */
package app.account.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.manage.AccountRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 本地存储：登录标识、第三方登录凭据和已保存的账号列表。
 * get/put pick the SharedPreferences getter or setter from the type of the default or value.
 */
public final class AccountStorage {
    private static final String PREFS_NAME = "zs_account";
    private static final String KEY_ACCOUNTS = "accounts";

    private AccountStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        // If the key was stored with another type, the SharedPreferences getter throws
        // ClassCastException; a Double or any other type falls through to getString with its
        // toString as the default, so 1.5 gives the default "1.5".
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes through putString, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }

    //读取保存的账号，最新登录的在最前面
    public static List<AccountRecord> loadAccounts(Context context) {
        List<AccountRecord> list = new ArrayList<AccountRecord>();
        String json = prefs(context).getString(KEY_ACCOUNTS, "");
        // A missing key reads as "", which gives an empty list.
        if ("".equals(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // A parse error ends the loop but keeps the records read so far; missing fields
                // read as "" or false.
                JSONObject item = array.getJSONObject(i);
                AccountRecord record = new AccountRecord();
                record.setUserName(item.optString("userName"));
                record.setPassword(item.optString("password"));
                record.setLoginTime(item.optString("loginTime"));
                record.setTemporary(item.optBoolean("temporary"));
                list.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON order does not matter, since the result is sorted by AccountRecord's own
        // ordering.
        Collections.sort(list);
        return list;
    }

    public static void saveAccounts(Context context, List<AccountRecord> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (AccountRecord record : accounts) {
                JSONObject item = new JSONObject();
                item.put("userName", record.getUserName());
                item.put("password", record.getPassword());
                item.put("loginTime", record.getLoginTime());
                item.put("temporary", record.isTemporary());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array replaces the stored one whole, including when a record failed to convert
        // part-way.
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putString(KEY_ACCOUNTS, array.toString());
        editor.commit();
    }

    //保存账号，同名的旧记录先删除
    public static void saveAccount(Context context, String userName, String password, boolean temporary) {
        List<AccountRecord> accounts = loadAccounts(context);
        Iterator<AccountRecord> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            AccountRecord record = iterator.next();
            // Every record with this name is removed, so saving again updates rather than
            // duplicates; a null userName matches none.
            if (record.getUserName().equals(userName)) {
                iterator.remove();
            }
        }
        AccountRecord record = new AccountRecord();
        record.setUserName(userName);
        record.setPassword(password);
        // Login time is epoch milliseconds written as a decimal string.
        record.setLoginTime(String.valueOf(System.currentTimeMillis()));
        record.setTemporary(temporary);
        // Appended at the end; its place in a later load comes from the sort.
        accounts.add(record);
        saveAccounts(context, accounts);
    }
}
