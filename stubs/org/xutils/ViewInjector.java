// Stand-in for org.xutils (xUtils3) view injection, the object x.view() returns.
// inject(Activity) sets the @ContentView layout when the class has one, then fills every
// @ViewInject field from the activity; inject(Object, View) fills the fields from the given view.
package org.xutils;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewInjector {

    public void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); isUserClass(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        injectFields(activity, activity.getWindow().getDecorView());
    }

    public void inject(Object handler, View view) {
        injectFields(handler, view);
    }

    private static void injectFields(Object handler, View root) {
        for (Class<?> c = handler.getClass(); isUserClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("cannot inject " + field, e);
                }
            }
        }
    }

    /** Stops at the framework's own classes, which hold no annotated fields. */
    private static boolean isUserClass(Class<?> c) {
        if (c == null) {
            return false;
        }
        String name = c.getName();
        return !name.startsWith("java.") && !name.startsWith("android.");
    }
}
