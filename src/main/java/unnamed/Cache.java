package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds and calls the methods of an object by name, keeping the methods it found by their
 * {@link MethodSignature}. The static lookups read a named value of an object: a method of that name
 * or its getter (getX/isX) without arguments, else a public field; a dotted name reads a path.
 */
public class Cache {
    /** Signatures handed back after use and ones taken, both kept for reuse (at most 100 each). */
    static final List<MethodSignature> released = new ArrayList<>();
    static final List<MethodSignature> acquired = new ArrayList<>();

    /**
     * Shared by all instances and threads, keyed by the MethodSignature of class, name and
     * argument types.
     */
    private static final Map<String, Method> methods = new ConcurrentHashMap<>();
    /**
     * Stands for "searched, nothing found", since a ConcurrentHashMap cannot hold null values.
     */
    private static final Method NONE;

    static {
        try {
            NONE = Object.class.getMethod("toString");
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final String name;
    private final Object target;
    private Method found;

    public Cache(String name, Object target) {
        this.name = name;
        this.target = target;
    }

    /** The method of this name that the target's class has for these arguments, or null. */
    public Method find(Object owner, Object... args) {
        // A null owner falls back to the target.
        Object on = owner != null ? owner : target;
        if (on == null || name == null) {
            return null;
        }
        // Remembered for invoke and invokeWith; each find replaces it, even with null.
        found = methodFor(on.getClass(), name, types(args));
        return found;
    }

    public Method findFor(Object owner, Object arg) {
        return find(owner, arg);
    }

    /** Calls the method found (by {@link #find}) on the target with no arguments. */
    public Object invoke() {
        return callTarget(found != null ? found : find(target));
    }

    /** Calls the method of this name that takes arg. */
    public Object invokeWith(Object arg) {
        // Reuses the remembered method only if it takes one argument, else searches by arg's
        // runtime class.
        Method m = found != null && found.getParameterCount() == 1 ? found : find(target, arg);
        return callTarget(m, arg);
    }

    /** Calls the method of this name with arg; null when the target has none. */
    public Object build(Object arg) {
        return callTarget(find(target, arg), arg);
    }

    public Object getEntries(Object item) {
        return invokeWith(item);
    }

    /** Calls the method of this name on owner with the state to keep. */
    public Object save(Object owner, Object state) {
        // Called on owner, not the target; with a null owner nothing is called and null is
        // returned.
        return call(find(owner, state), owner, state);
    }

    /** The named value of the target. */
    public Object getValue() {
        return lookup(name, target);
    }

    private Object callTarget(Method m, Object... args) {
        return call(m, target, args);
    }

    private static Object call(Method m, Object on, Object... args) {
        if (m == null || on == null) {
            return null;
        }
        try {
            return m.invoke(on, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(m.toString(), e);
        } catch (InvocationTargetException e) {
            // Runtime exceptions of the called method pass through unchanged; checked ones and
            // errors are wrapped with the method as message.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            throw new IllegalStateException(m.toString(), cause);
        }
    }

    private static Class<?>[] types(Object[] args) {
        Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            // A null argument has no class; it stays null so fits matches it to any non-primitive
            // parameter.
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        return types;
    }

    private static Method methodFor(Class<?> type, String name, Class<?>[] args) {
        // Null argument types are keyed as Object, for example ("x", null) is keyed as (String,
        // Object).
        MethodSignature key = new MethodSignature(type, name, false, nonNull(args));
        Method m = methods.get(key.getSignature());
        if (m == null) {
            m = search(type, name, args);
            // Misses are cached too, so a failing name is not searched again for the same class
            // and argument types.
            methods.put(key.getSignature(), m == null ? NONE : m);
            key.acquire();
        } else {
            key.release();
        }
        return m == NONE ? null : m;
    }

    private static Class<?>[] nonNull(Class<?>[] args) {
        Class<?>[] out = args.clone();
        for (int i = 0; i < out.length; i++) {
            if (out[i] == null) {
                out[i] = Object.class;
            }
        }
        return out;
    }

    private static Method search(Class<?> type, String name, Class<?>[] args) {
        // getMethods gives public methods, inherited ones included, in no set order; the first fit
        // wins, so among overloads that both fit the choice is not fixed.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                // A public method of a non-public class cannot be invoked reflectively from
                // outside its package; the same method taken from a public class or interface can.
                Method p = publicMethod(type, m);
                return p != null ? p : m;
            }
        }
        return null;
    }

    private static Method publicMethod(Class<?> type, Method m) {
        if (type == null) {
            return null;
        }
        if (Modifier.isPublic(type.getModifiers())) {
            try {
                Method p = type.getMethod(m.getName(), m.getParameterTypes());
                if (Modifier.isPublic(p.getDeclaringClass().getModifiers())) {
                    return p;
                }
            } catch (NoSuchMethodException e) {
                // not declared here; look further up
            }
        }
        // Interfaces are tried before the superclass.
        for (Class<?> i : type.getInterfaces()) {
            Method p = publicMethod(i, m);
            if (p != null) {
                return p;
            }
        }
        return publicMethod(type.getSuperclass(), m);
    }

    private static boolean fits(Class<?>[] params, Class<?>[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (args[i] == null) {
                // Null cannot be passed to a primitive parameter.
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(params[i]).isAssignableFrom(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == char.class) return Character.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        // Only void remains.
        return Void.class;
    }

    /** The value that name (a dotted path) reads on obj, or null when obj has no such member. */
    public static Object lookup(String name, Object obj) {
        if (name == null || obj == null) {
            return null;
        }
        Object value = obj;
        // One member per segment: "owner.name" reads owner on obj, then name on that value; an
        // empty segment leaves the value as it is.
        for (String part : name.split("\\.")) {
            // A null part way along ends the lookup with null instead of failing.
            if (value == null) {
                return null;
            }
            value = member(part, value);
        }
        return value;
    }

    private static Object member(String name, Object obj) {
        if (name.isEmpty()) {
            return obj;
        }
        // Map keys win over methods, but only when present; a present key mapped to null gives
        // null.
        if (obj instanceof Map<?, ?> map && map.containsKey(name)) {
            return map.get(name);
        }
        Class<?> type = obj.getClass();
        // For "name" the candidates are name, getName and isName, tried in that order.
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String candidate : new String[] {name, "get" + cap, "is" + cap}) {
            Method m = methodFor(type, candidate, new Class<?>[0]);
            // Void and static methods are skipped in favour of the next candidate.
            if (m != null && m.getReturnType() != void.class && !Modifier.isStatic(m.getModifiers())) {
                return call(m, obj);
            }
        }
        try {
            // Only public fields, inherited ones included; a missing or unreadable field gives
            // null.
            Field f = type.getField(name);
            return f.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Same as lookup.
     */
    public static Object resolve(String name, Object obj) {
        return lookup(name, obj);
    }

    public static Object a(String name, Object obj) {
        return lookup(name, obj);
    }

    public static Object get(String name, Object obj) {
        return lookup(name, obj);
    }

    public static Object evaluate(String function, Object obj) {
        return lookup(function, obj);
    }
}
