/*
 * Wraps one private SharedPreferences file for typed reads and writes, plus JSON storage of other
 * objects through fastjson. getGAAuthInstance returns the single instance and also refreshes the
 * static preferences and editor on every call. The instance methods use those statics, so they
 * need that call first. put picks a typed setter from the value's runtime class, and getObject
 * parses the JSON text back. Every write goes through SharedPreferencesCompat, which uses apply
 * when it can and commit otherwise.
 */
package org.fensadex.bdc.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.fensadex.bdc.BaseApplication;

/**
 * SharePreference 相关类
 * 使用单例
 */
public class SPUtils {

    public static final String FILE_NAME_GAAUTH = "ga_auth";

    static SharedPreferences.Editor mEditor;
    static SharedPreferences mPreferences;
    static SPUtils authInstance;


    public static SPUtils getGAAuthInstance() {
        if (authInstance == null) {
            authInstance = new SPUtils();
        }
        // Runs on every call, not only the first, so each caller gets a new editor for the same
        // file.
        mPreferences = BaseApplication.getInstance().getSharedPreferences(FILE_NAME_GAAUTH, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        return authInstance;
    }

    /**
     * 移除全部数据
     */
    public void clear() {
        SPUtils.mEditor.clear();
        SPUtils.SharedPreferencesCompat.apply(SPUtils.mEditor);
    }

    /**
     * 查询某个key是否存在
     */
    public boolean contains(String key) {
        return SPUtils.mPreferences.contains(key);
    }

    /**
     * 获得所有的键值对(map)
     */
    public Map<String, ?> getAll() {
        return SPUtils.mPreferences.getAll();
    }

    /**
     * 读取保存的JSON字符串并解析为对象，没有则返回null
     */
    public <T> T getObject(String key, Class<T> clazz) {
        // An absent key and a stored empty string both give null.
        if (TextUtils.isEmpty((String) get(key, ""))) {
            return null;
        }
        return JSON.parseObject((String) get(key, ""), clazz);
    }

    /**
     * 根据keyName获取对应的数值对象(本地没有则根据defaultObject来决定类型)
     */
    public Object get(String key, Object defaultObject) {
        // The default's runtime type picks the getter, so it must match the stored type: get(key,
        // 0) on a key holding a String makes getInt throw ClassCastException. A null default, or
        // one of any other type, returns null.
        if (defaultObject instanceof String) {
            return mPreferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return mPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mPreferences.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public void remove(String key) {
        mEditor.remove(key);
        SharedPreferencesCompat.apply(mEditor);
    }

    public void put(String key, Object object) {

        // Null values are ignored, so put(key, null) keeps any existing value; remove deletes one.
        if (object == null) {
            return;
        }

        if (object instanceof String) {
            mEditor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            mEditor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            mEditor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            mEditor.putLong(key, (Long) object);
        } else {
            // Any other type is saved as its JSON text. A Double such as 1.5 also ends up here as
            // the string "1.5", so it must be read back with a String default.
            mEditor.putString(key, JSON.toJSON(object).toString());
        }

        SharedPreferencesCompat.apply(mEditor);
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    public static class SharedPreferencesCompat {
        /**
         * Looked up once, when the class is initialised; null means the editor has no apply
         * method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private SharedPreferencesCompat() {
        }

        /**
         * 反射查找apply的方法
         */
        private static Method findApplyMethod() {
            Method applyMethod = null;
            try {
                applyMethod = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // 如果没有该方法，返回null
            }

            return applyMethod;
        }

        /**
         * When the method was found, this calls apply, which writes to disk asynchronously. If the
         * lookup failed or the reflective call throws, it falls back to commit, which writes
         * synchronously.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
