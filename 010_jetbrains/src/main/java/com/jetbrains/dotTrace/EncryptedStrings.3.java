package com.jetbrains.dotTrace;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class EncryptedStrings {

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	private static final String[] classNames;
	private static final Object[] cache;

	private static Class loadClass(long encodedClassName, long key) {
		int idx = resolveString(encodedClassName, key);
		Object obj = cache[idx];
		try {
			if (obj instanceof String) {
				Class clazz = Class.forName(classNames[idx]);
				cache[idx] = clazz;
				return clazz;
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		return (Class) obj;
	}

	private static Field findDeclaredField(Class currentClass, String fname, Class ftype) {
		// 1. try to find in this class
		Field[] fields = currentClass.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(fname) && fields[i].getType() == ftype) {
				return fields[i];
			}
		}

		return null;
	}

	private static Field findFieldInHierarchy(Class currentClass, String fname, Class ftype) {
		// 1. try to find in this class
		Field f = findDeclaredField(currentClass, fname, ftype);
		if (f != null)
			return f;

		// 2. try to find in this class's interface
		Class[] interfaces = currentClass.getInterfaces();
		if (interfaces != null) {
			for (int j = 0; j < interfaces.length; j++) {
				f = findFieldInHierarchy(interfaces[j], fname, ftype);
				if (f != null)
					return f;
			}
		}

		return null;

	}

	public static Field resolveField(long ownerClassName, long key) {
		int idx = resolveString(ownerClassName, key);
		Object obj = cache[idx];
		if (obj instanceof String) {
			String s = classNames[idx];
			int dbl = s.indexOf('\u0008');
			Class clazz = loadClass(Long.parseLong(s.substring(0, dbl), 36), 0);
			int dbl2 = s.indexOf('\u0008', dbl + 1);
			String fname = s.substring(dbl + 1, dbl2);
			Class ftype = loadClass(Long.parseLong(s.substring(dbl2 + 1), 36), 0);
			Field f = null;
			Class currentClass = clazz;
			do {
				f = findDeclaredField(currentClass, fname, ftype);
				if (f != null) {
					cache[idx] = f;
					return f;
				}

				// 2. try to find in this class's interface
				Class[] interfaces = currentClass.getInterfaces();
				if (interfaces != null) {
					for (int j = 0; j < interfaces.length; j++) {
						Field f2 = findFieldInHierarchy(interfaces[j], fname, ftype);
						if (f2 != null) {
							cache[idx] = f2;
							return f2;
						}
					}
				}

				if (currentClass.getName().equals("java.lang.Object"))
					break;

				currentClass = currentClass.getSuperclass();
				if (currentClass == null)
					currentClass = loadClass(1682468689832460L, 0);
			} while (true);

			StringBuffer sb = new StringBuffer();
			sb.append("NoSuchFieldException in ").append(clazz.getName()).append(' ').append(ftype.getName()).append(' ')
					.append(fname);
			throw new RuntimeException(sb.toString());
		} else {
			return (Field) obj;
		}
	}

	private static Method findDeclaredMethod(Class currentClass, String mname, Class rtype, int paramCount,
			Class[] params) {
		Method[] methods = currentClass.getDeclaredMethods();
		methods_in_declared_class: for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(mname) && methods[i].getReturnType() == rtype) {
				Class[] declaredParams = methods[i].getParameterTypes();
				if (declaredParams.length == paramCount) {
					for (int j = 0; j < paramCount; j++)
						if (declaredParams[j] != params[j])
							continue methods_in_declared_class;

					return methods[i];
				}
			}
		}

		return null;
	}

	private static Method findMethodInHierarchy(Class currentClass, String mname, Class rtype, int paramCount,
			Class[] params) {
		// 1. check in this class
		Method m = findDeclaredMethod(currentClass, mname, rtype, paramCount, params);
		if (m != null)
			return m;

		// 2. check in its interfaces
		Class[] interfaces = currentClass.getInterfaces();
		if (interfaces != null) {
			for (int i = 0; i < interfaces.length; i++) {
				Class iface = interfaces[i];
				m = findMethodInHierarchy(iface, mname, rtype, paramCount, params);
				if (m != null)
					return m;
			}
		}
		return null;
	}

	public static Method resolveMethod(long ownerClassName, long key) {
		int idx = resolveString(ownerClassName, key);
		Object obj = cache[idx];
		if (obj instanceof String) {
			String s = classNames[idx];
			int dbl = s.indexOf('\u0008');
			Class clazz = loadClass(Long.parseLong(s.substring(0, dbl), 36), 0);
			int dbl2 = s.indexOf('\u0008', dbl + 1);
			String mname = s.substring(dbl + 1, dbl2);
			// number of separators following the method name
			int signatureSize = -1;
			int sep = dbl2;
			do {
				signatureSize++;
				sep++;
			} while ((sep = s.indexOf('\u0008', sep)) > -1);
			Class[] params = new Class[signatureSize - 1];
			Class rtype = null;
			int startIdx = dbl2 + 1;
			for (int j = 0; j < signatureSize; j++) {
				int end = s.indexOf('\u0008', startIdx);
				rtype = loadClass(Long.parseLong(s.substring(startIdx, end), 36), 0);
				if (j < params.length)
					params[j] = rtype;
				startIdx = end + 1;
			}
			Method m = null;
			Class currentClass = clazz;
			do {
				// 1. try to find in this class
				m = findDeclaredMethod(currentClass, mname, rtype, params.length, params);
				if (m != null) {
					cache[idx] = m;
					return m;
				}

				if (currentClass.getName().equals("java.lang.Object"))
					break;

				currentClass = currentClass.getSuperclass();
				if (currentClass == null) {
					loadClass(1682468689832460L, 0);
					break;
				}

			} while (true);

			currentClass = clazz;
			do {
				// 2. try to find in this class's interface
				Class[] interfaces = currentClass.getInterfaces();
				if (interfaces != null) {
					for (int i = 0; i < interfaces.length; i++) {
						Class iface = interfaces[i];
						m = findMethodInHierarchy(iface, mname, rtype, params.length, params);
						if (m != null) {
							cache[idx] = m;
							return m;
						}
					}
				}

				if (currentClass.getName().equals("java.lang.Object"))
					break;

				currentClass = currentClass.getSuperclass();
				if (currentClass == null)
					currentClass = loadClass(1682468689832460L, 0);

			} while (true);

			StringBuffer sb = new StringBuffer();
			sb.append("NoSuchMethodException in ").append(clazz.getName()).append(' ').append(rtype.getName())
					.append(' ').append(mname).append('(');
			for (int i = 0; i < params.length;) {
				sb.append(params[i].getName());
				if (++i < params.length)
					sb.append(", ");
			}

			sb.append(')');
			throw new RuntimeException(sb.toString());
		} else {
			return (Method) obj;
		}
	}

	public static MethodHandle resolveHandle(MethodHandles.Lookup lookup, MutableCallSite cs, String methodName,
			MethodType methodType, long encClassName, long key) {
		char marker = methodName.charAt(0);
		Field field = null;
		Method method = null;
		try {
			MethodHandle mh = null;
			if (marker == 'e' || marker == 0xE0 || marker == 0xF2 || marker == 0xCF) {
				field = resolveField(encClassName, key);
				Class ownerType = field.getDeclaringClass();
				String fname = field.getName();
				Class ftype = field.getType();
				if (marker == 'e') {
					mh = lookup.findGetter(ownerType, fname, ftype);
				} else if (marker == 0xE0) {
					mh = lookup.findSetter(ownerType, fname, ftype);
				} else if (marker == 0xF2) {
					mh = lookup.findStaticGetter(ownerType, fname, ftype);
				} else {
					mh = lookup.findStaticSetter(ownerType, fname, ftype);
				}
			} else {
				method = resolveMethod(encClassName, key);
				Class ownerType = method.getDeclaringClass();
				String mname = method.getName();
				MethodType mt = MethodType.methodType(method.getReturnType(), method.getParameterTypes());
				if (marker == 0xDE) {
					mh = lookup.findVirtual(ownerType, mname, mt);
				} else if (marker == 0xFB) {
					mh = lookup.findStatic(ownerType, mname, mt);
				} else {
					mh = lookup.findSpecial(ownerType, mname, mt, ownerType);
				}
			}

			return MethodHandles.dropArguments(mh, methodType.parameterCount() - 2, long.class, long.class);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(e.getClass().getName()).append(" : ")
					.append(field != null ? field.toString() : (method != null ? method.toString() : " null "))
					.append(" : ").append(e.toString());
			throw new RuntimeException(sb.toString());
		}
	}

	public static Object linkAndInvoke(MethodHandles.Lookup lookup, MutableCallSite cs, String methodName,
			MethodType methodType, Object[] args) throws Throwable {
		long l1 = ((Long) args[args.length - 2]).longValue();
		long l2 = ((Long) args[args.length - 2 + 1]).longValue();
		MethodHandle mh = resolveHandle(lookup, cs, methodName, methodType, l1, l2);
		cs.setTarget(MethodHandles.explicitCastArguments(mh, methodType));
		return mh.asSpreader(Object[].class, args.length).invoke(args);
	}

	public static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
		MutableCallSite cs = new MutableCallSite(methodType);
		try {
			MethodHandle initialTarget = MethodHandles.insertArguments(
					collectorHandle().asCollector(Object[].class, methodType.parameterCount()), 0, lookup, cs,
					methodName, methodType);
			cs.setTarget(MethodHandles.explicitCastArguments(initialTarget, methodType));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("com/jetbrains/dotTrace/w").append(" : ")
					.append(methodName).append(" : ").append(methodType.toString()).toString(), e);
		}
		return cs;
	}

}
