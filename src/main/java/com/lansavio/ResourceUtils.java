/*
 * Resource helpers. One resolves "type.name" strings to ids in the app package, one reads private
 * fields declared on android.content.res.Resources, and one builds an XML parser from compiled XML
 * bytes through the hidden XmlBlock class.
 */
package com.lansavio;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ResourceUtils {

    /**
     * Negative results mark input problems: -1 for a null name, -2 without an app context, -3
     * without a dot. A name that is not found gives getIdentifier's 0.
     */
    public static int getResourceId(String name) {
        if (name == null) return -1;
        Context ctx = LansaVioHook.getAppContext();
        if (ctx == null) return -2;
        
        // expected form is "type.name"
        String[] parts = name.split("\\.");
        if (parts == null || parts.length < 2) {
            return -3;
        }

        // "layout.main" looks up "main" of type "layout"; any parts after the second are ignored,
        // so "a.b.c" resolves like "a.b".
        return ctx.getResources().getIdentifier(parts[1], parts[0], ctx.getPackageName());
    }

    public static Object getPrivateField(Object res, String name) {
        Object ret = null;
        try {
            Class<?> cls = res.getClass();
            // If no ancestor is Resources, cls becomes null and the resulting exception is
            // swallowed, so the method returns null, as it does for any missing or unreadable
            // field.
            while (! "android.content.res.Resources".equals(cls.getName())) {
                cls = cls.getSuperclass();
            }
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            ret = field.get(res);
        } catch (Exception e) {

        }
        return ret;
    }

    public static XmlResourceParser createXmlParser(byte[] bytes) {
        XmlResourceParser parser = null;
        try {
            Class<?> blockClass = Class.forName("android.content.res.XmlBlock");
            Constructor<?> constructor = blockClass.getDeclaredConstructor(byte[].class);
            Object xmlBlock = constructor.newInstance(bytes);
            Method method = blockClass.getDeclaredMethod("newParser");
            // Any reflective failure is printed and leaves the result null, so callers must check
            // for null.
            parser = (XmlResourceParser) method.invoke(xmlBlock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parser;
    }

}
