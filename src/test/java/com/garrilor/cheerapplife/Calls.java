package com.garrilor.cheerapplife;

import backend.TestBackend;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Records the callbacks a job makes on its listener: {@link #of} gives any listener interface. */
public class Calls {
    private final List<String> names = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
    private int seen;

    @SuppressWarnings("unchecked")
    public <T> T of(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            names.add(m.getName());
            args.add(a);
            return null;
        });
    }

    /** Waits for the next callback and gives its method name. */
    public String next() throws InterruptedException {
        TestBackend.await(() -> names.size() > seen);
        return names.get(seen++);
    }

    /** An argument of the callback last given by {@link #next}. */
    public Object arg(int i) {
        return args.get(seen - 1)[i];
    }
}
