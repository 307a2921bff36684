/*
 * Creates a module from a class name by reflection, using the class's no-argument constructor, and
 * accepts the object only if it implements LegacyModule.
 */
package app.codec;

public final class ModuleLoader {

    public static LegacyModule instantiateModule(String className) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor. Exceptions thrown by
            // that constructor itself pass through unwrapped rather than being caught below.
            Object newInstance = cls.newInstance();
            if (newInstance instanceof LegacyModule) {
                return (LegacyModule) newInstance;
            }
            // A class that loads but has the wrong type is rejected only after it is constructed,
            // so its constructor's side effects still happen.
            throw new RuntimeException("Expected instanceof GlideModule, but found: " + newInstance);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate GlideModule implementation for " + cls, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate GlideModule implementation for " + cls, e);
        }
    }
}
