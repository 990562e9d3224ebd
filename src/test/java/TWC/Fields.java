package TWC;

import java.lang.reflect.Field;

/** Test helper: reads a field of the app's objects by name, from the class or a superclass. */
public final class Fields {
    private Fields() {
    }

    public static Object get(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
