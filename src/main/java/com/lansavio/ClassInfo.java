package com.lansavio;

import java.io.Serializable;
import java.util.List;

/**
 * The methods of one version of a class, as the server describes them.
 */
public class ClassInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private final List<MethodInfo> methods;

    public ClassInfo(List<MethodInfo> methods) {
        this.methods = methods;
    }

    public List<MethodInfo> getMethods() {
        return methods;
    }

    public MethodInfo getMethod(int index) {
        return methods.get(index);
    }

    public MethodInfo findMethod(String name, String descriptor) {
        for (MethodInfo method : methods) {
            if (method.getMemberName().equals(name) && method.getDescriptor().equals(descriptor)) {
                return method;
            }
        }
        return null;
    }

    // A method is kept while one of the same name and descriptor is there.
    public boolean hasMethod(MethodInfo method) {
        return findMethod(method.getMemberName(), method.getDescriptor()) != null;
    }

    public String toString() {
        return methods.toString();
    }
}
