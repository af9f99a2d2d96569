/*
 * Static helpers around Java reflection that return a fallback instead of throwing: false, -1 or
 * null, after printing the stack trace. hasField and hasMethod look only at members declared by
 * the class itself, while getMethod searches public methods, inherited ones included, and its
 * result is meant for invoke.
 */
package com.norvonix.primary.common.file;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {
	
	Field field;
	Method method;
	
	public static boolean hasField(Class c, String field) {
		boolean result = true;
		try {
			c.getDeclaredField(field);
		} catch (NoSuchFieldException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public static int getInt(Class c, String field) {
		// -1 is returned when the field is missing or cannot be read, which cannot be told apart
		// from a stored -1.
		int result = -1;
		Field iField = null;
		try {
			iField = c.getDeclaredField(field);
			result = iField.getInt(iField.getInt(c));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean hasMethod(Class c, String method, Class[] parameterType) {
		boolean result = true;
		try {
			c.getDeclaredMethod(method, parameterType);
		} catch (NoSuchMethodException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public static Method getMethod(Object object, String method, Class[] parameterType) {
		Method result = null;
		try {
			result = object.getClass().getMethod(method, parameterType);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {	
		}
		return result;
	}
	public static Object invoke(Object object, Method method, Object[] params) {
		Object result = null;
		try {
			// An exception thrown inside the called method arrives wrapped in
			// InvocationTargetException and also gives null, as does a void method.
			result = method.invoke(object, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}
}
