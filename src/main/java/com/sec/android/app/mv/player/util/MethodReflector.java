/*
 * Reflection helpers that turn lookup and call failures into a null result plus a log line instead
 * of an exception. Callers can therefore chain getMethod or getConstructor into invoke or
 * getClassInstance and test only the final value.
 */
package com.sec.android.app.mv.player.util;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodReflector {

	private static final String TAG = "MethodReflector";

	public static Class<?> getClass(String className) {
		Class<?> keyClass = null;

		try {
			keyClass = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		return keyClass;
	}

	/**
	 * Matches by name alone over public methods, inherited ones included, and returns the first
	 * hit; with overloads the choice follows getMethods order, which is not specified. Returns
	 * null when the class or name is missing.
	 */
	public static Method getMethod(String className, String methodName) {
		Method method = null;

		Class<?> keyClass = getClass(className);

		if (keyClass != null) {

			Method methodsList[] = keyClass.getMethods();

			if (methodsList != null && methodName != null) {
				for (int i = 0; i < methodsList.length; i++) {
					if (methodName.equals(methodsList[i].getName())) {
						method = methodsList[i];
						break;
					}
				}
			}
		}

		if (method == null)
			Log.w(TAG, methodName + " NoSuchMethod");

		return method;
	}

	public static <T> Method getMethod(Class<T> className, String methodName,
			Class<?>... parameterTypes) {

		Method method = null;

		try {
			method = className.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			Log.d(TAG, methodName + " NoSuchMethodException");
		}

		return method;
	}

	/**
	 * A null return can mean a null method, a failed call, or a method that returned null or void.
	 * Exceptions thrown by the target itself are swallowed here.
	 */
	public static Object invoke(Object callerInstance, Method method,
			Object... args) {

		Object retVal = null;

		if (method == null) {
			Log.d(TAG, "method is null");
		} else {
			try {
				retVal = method.invoke(callerInstance, args);

				Log.d(TAG, method.getName() + " is called");
			} catch (InvocationTargetException e) {
				Log.d(TAG, method.getName() + " InvocationTargetException");
			} catch (IllegalAccessException e) {
				Log.d(TAG, method.getName() + " IllegalAccessException");
			}
		}

		return retVal;

	}

	public static Constructor<?> getConstructor(Class<?> className,
			Class<?>... parameterTypes) {

		Constructor<?> cons = null;

		if (className != null) {
			try {
				cons = className.getConstructor(parameterTypes);
			} catch (NoSuchMethodException e) {
				Log.d(TAG, " Constructor - NoSuchMethodException");
			}

		}

		return cons;
	}

	/**
	 * Returns null for a null constructor or when construction fails, so a failed getConstructor
	 * also yields null here.
	 */
	public static Object getClassInstance(Constructor<?> cons, Object... args) {

		Object classInstance = null;

		if (cons != null) {
			try {
				classInstance = cons.newInstance(args);
			} catch (InstantiationException e) {
				Log.d(TAG, "Constructor instantiation Exception");
			} catch (IllegalAccessException e) {
				Log.d(TAG, "Constructor IllegalAccess Exception");
			} catch (InvocationTargetException e) {
				Log.d(TAG, "Constructor IllegalAccess Exception");
			}
		}

		return classInstance;

	}
}
