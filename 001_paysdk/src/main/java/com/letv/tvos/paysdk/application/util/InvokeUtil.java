package com.letv.tvos.paysdk.application.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Thin reflection helpers. getField, getMethod and getConstructor find only public members,
 * including inherited ones.
 */
public class InvokeUtil {
	/**
	 * 获取实例属性值
	 * 
	 * @param obj
	 *            实例
	 * @param name
	 *            属性名称
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public static Object getProperty(Object obj, String name)
			throws IllegalAccessException, NoSuchFieldException {
		Class<?> objClass = obj.getClass();
		Field field = objClass.getField(name);
		return field.get(obj);
	}

	/**
	 * 获取类的静态属性值
	 * 
	 * @param className
	 *            类名
	 * @param name
	 *            属性名称
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public static Object getStaticProperty(String className, String name)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException {
		Class<?> objClass = Class.forName(className);
		Field field = objClass.getField(name);
		// The receiver is ignored for a static field, so passing the Class works.
		return field.get(objClass);
	}

	/**
	 * 调动方法
	 * 
	 * @param obj
	 *            实例
	 * @param methodName
	 *            方法名
	 * @param args
	 *            参数集合
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public static Object invokeMethod(Object obj, String methodName,
			Object[] args) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Class<?> objClass = obj.getClass();
		// Parameter types come from the exact runtime class of each argument. A null argument
		// throws NullPointerException. A method declared with int will not match an Integer
		// argument, and one declared with a supertype or interface will not be found.
		Class<?>[] paramsType = new Class<?>[args.length];

		for (int i = 0, len = args.length; i < len; i++) {
			paramsType[i] = args[i].getClass();
		}

		Method method = objClass.getMethod(methodName, paramsType);
		// Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
		return method.invoke(obj, args);
	}

	/**
	 * 调用静态方法
	 * 
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 * @param args
	 *            参数集合
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public static Object invokeStaticMethod(String className,
			String methodName, Object[] args) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Class<?> objClass = Class.forName(className);
		// Same exact-type matching and null rule as invokeMethod.
		Class<?>[] paramsType = new Class<?>[args.length];

		for (int i = 0, len = args.length; i < len; i++) {
			paramsType[i] = args[i].getClass();
		}

		Method method = objClass.getMethod(methodName, paramsType);
		// Null receiver because the method is static.
		return method.invoke(null, args);
	}

	/**
	 * 根据类名，参数集合创建类实例
	 * 
	 * @param className
	 *            类名
	 * @param args
	 *            参数集合
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public static Object newInstance(String className, Object[] args)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		Class<?> objClass = Class.forName(className);
		// Same exact-type matching as invokeMethod; an empty array selects the public no-arg
		// constructor.
		Class<?>[] paramsType = new Class<?>[args.length];

		for (int i = 0, len = args.length; i < len; i++) {
			paramsType[i] = args[i].getClass();
		}

		Constructor<?> constructor = objClass.getConstructor(paramsType);
		return constructor.newInstance(args);
	}

	/**
	 * 判断一个实例是否为某个类(或其子类、实现类)的实例
	 * 
	 * @param obj
	 *            实例
	 * @param clazz
	 *            类
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isInstance(Object obj, Class clazz) {
		// False when obj is null.
		return clazz.isInstance(obj);
	}

	/**
	 * 从数组实例中获取对应索引值
	 * 
	 * @param object
	 *            数组实例
	 * @param index
	 *            索引
	 */
	public static Object getByArray(Object object, int index) {
		// Primitive elements come back boxed. Throws IllegalArgumentException for a non-array and
		// ArrayIndexOutOfBoundsException for a bad index.
		return Array.get(object, index);
	}

}
