package reflect;

import java.lang.reflect.Field;

/**
 * Reads fields, including hidden framework fields, by name through reflection.
 */
public class FieldAccessor {
    private final Object target;

    public FieldAccessor(Object target) {
        this.target = target;
    }

    /**
     * Reads the named field of the wrapped object, searching its class and superclasses.
     */
    public Object getField(String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(target.getClass(), name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Reads a static field. A missing or unreadable field throws IllegalStateException.
     */
    public static Object getStaticField(Class<?> clazz, String name) {
        try {
            Field field = findField(clazz, name);
            field.setAccessible(true);
            return field.get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + clazz.getName() + "." + name, e);
        }
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
