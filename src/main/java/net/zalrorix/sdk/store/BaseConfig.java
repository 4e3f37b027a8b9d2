/*
 * Maps annotated fields of a subclass to a private SharedPreferences file by reflection. The file
 * name joins the class's ConfigName value with the per-instance name, so each subclass and name
 * pair gets its own file. load copies stored values into int, long, boolean and String fields,
 * with the account group only on request. save writes every annotated field back synchronously.
 */
package net.zalrorix.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Settings kept in SharedPreferences: every field marked with ConfigKey is read and written under
 * its key, in the preferences named "ConfigName_configName".
 */
public abstract class BaseConfig {

    /**
     * Needed on each subclass, because the constructor reads it and gets null without it, throwing
     * NullPointerException.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ConfigName {
        String value();
    }

    /**
     * group 0 holds the settings, group 1 the account.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ConfigKey {
        String value();

        /**
         * Only group 0 counts as settings in load; any other value is treated as account data.
         */
        int group() default 0;
    }

    private final SharedPreferences preferences;

    protected BaseConfig(Context context, String configName) {
        // A ConfigName of "dns" with configName "main" opens the file "dns_main".
        String name = getClass().getAnnotation(ConfigName.class).value() + "_" + configName;
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Keys with no stored value keep the field's current value; without withAccount the account
     * group is left as it is.
     */
    public void load(boolean withAccount) {
        try {
            // getDeclaredFields sees only fields declared on the runtime class itself, not those
            // of its superclasses.
            for (Field field : getClass().getDeclaredFields()) {
                ConfigKey key = field.getAnnotation(ConfigKey.class);
                // Keys absent from storage are skipped so field defaults survive, which means the
                // 0, false and null defaults below are never used.
                if (key == null || !preferences.contains(key.value()) || (key.group() != 0 && !withAccount)) {
                    continue;
                }
                // Lets private fields be read and written; access failures become
                // IllegalStateException.
                field.setAccessible(true);
                Class<?> type = field.getType();
                // Fields of any other type are skipped on load.
                if (type == int.class) {
                    field.setInt(this, preferences.getInt(key.value(), 0));
                } else if (type == long.class) {
                    field.setLong(this, preferences.getLong(key.value(), 0));
                } else if (type == boolean.class) {
                    field.setBoolean(this, preferences.getBoolean(key.value(), false));
                } else if (type == String.class) {
                    field.set(this, preferences.getString(key.value(), null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes every annotated field, account group included, through one editor so they are stored
     * together.
     */
    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            for (Field field : getClass().getDeclaredFields()) {
                ConfigKey key = field.getAnnotation(ConfigKey.class);
                if (key == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(this);
                // field.get boxes primitives, so an int field arrives as Integer and so on; a null
                // String falls through to the last branch.
                if (value instanceof Integer) {
                    editor.putInt(key.value(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key.value(), (Long) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key.value(), (Boolean) value);
                } else {
                    // Any other type lands here: a non-String value throws ClassCastException, and
                    // a null String removes the key.
                    editor.putString(key.value(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously before returning, on the calling thread.
        editor.commit();
    }
}
