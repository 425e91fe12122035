/*
 * Names a method by its name and parameter types, and calls it on any target by reflection. invoke
 * looks the method up on the target's class on each call, and getMethod finds only public methods.
 */
package com.britera.objc;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/**
 * A method name with its parameter types, invoked on a target by reflection.
 */
public class NSSelector implements Serializable
{
	private final String name;
	
	private final Class[] parameterTypes;
	
	public NSSelector(String aName, Class[] aParameterTypes) {
		name = aName;
		parameterTypes = aParameterTypes;
	}
	
	public String name() {
		return name;
	}
	
	public Object invoke(Object target, Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return target.getClass().getMethod(name, parameterTypes).invoke(target, args);
	}
	
	public boolean equals(Object anObject) {
		return anObject instanceof NSSelector && name.equals(((NSSelector)anObject).name)
				&& Arrays.equals(parameterTypes, ((NSSelector)anObject).parameterTypes);
	}
	
	/**
	 * Uses the name alone, which agrees with equals because equal selectors always have equal
	 * names.
	 */
	public int hashCode() {
		return name.hashCode();
	}
}// NSSelector
