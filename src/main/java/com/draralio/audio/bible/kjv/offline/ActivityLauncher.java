/*
 * Starts another screen, either from a ready Intent or from a class name resolved inside the app's
 * own package. Both paths call LifecycleHelper.prepare and then hand an ActivityStarter for the
 * intent to LifecycleHelper.runWhenReady. A resolved class that is not an Activity is instantiated
 * instead, and its runIntent methods are called by reflection with the source activity.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void startIntent(Activity fromActivity, Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.runWhenReady(fromActivity, new ActivityStarter(fromActivity, intent));
    }

    public static void startActivityByName(Activity from, String target, String debugTag) {
        // The target is relative to the package: package a.b with target Main gives a.b.Main.
        final String classVoo = from.getPackageName() + "." + target;
        try {
            Class<?> targetClass;
            targetClass = Class.forName(classVoo);
            if (Activity.class.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(from, targetClass);
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                LifecycleHelper.prepare();
                LifecycleHelper.runWhenReady(from, new ActivityStarter(from, intent));
            } else {
                Object instance;
                // Needs an accessible no-argument constructor; failures end in the empty catch
                // blocks below, and the call returns with no effect.
                instance = targetClass.newInstance();

                Method[] methods = targetClass.getDeclaredMethods();
                for (Method method : methods) {
                    // Matching is by name only, so each declared method named runIntent is invoked
                    // with the activity as its single argument.
                    if (method.getName().equals("runIntent")) {
                        // invoke every declared runIntent method
                        try {
                            method.invoke(instance, from);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } 
        catch (ClassNotFoundException e) {
            String anon = "Unknown class '" + classVoo + "' for '" + debugTag + "' activity.";
        } 
        catch (InstantiationException e) {
        } 
        catch (IllegalAccessException e) {
        }
    }
}
