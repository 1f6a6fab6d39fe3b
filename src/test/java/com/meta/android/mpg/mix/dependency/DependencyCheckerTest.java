/*
 * Checks that DependencyChecker.getMissingLibraries names a library when one of its classes fails
 * to load. It does this by running the checker in a class loader that throws for one chosen class
 * name.
 */
package com.meta.android.mpg.mix.dependency;

import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.Assert.assertEquals;

public class DependencyCheckerTest {

    /** Runs the checker in a class loader that can't find the hidden class. */
    private static String missingWhenHidden(final String hidden) throws Exception {
        URL classes = DependencyChecker.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[]{classes}, DependencyCheckerTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.equals(hidden)) {
                    throw new ClassNotFoundException(name);
                }
                // Classes in the checker's package are defined by this loader rather than its
                // parent. That way the checker's own lookups go through this override and see the
                // hidden class as missing.
                if (name.startsWith(DependencyChecker.class.getPackage().getName() + ".")) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        return (String) loader.loadClass(DependencyChecker.class.getName()).getMethod("getMissingLibraries").invoke(null);
    }

    @Test
    public void namesTheLibrariesWhoseClassesDontLoad() throws Exception {
        // "none" names no real class, so nothing is hidden and the answer is empty.
        assertEquals("", missingWhenHidden("none"));
        assertEquals("缺少以下依赖库: glide", missingWhenHidden("com.bumptech.glide.Glide"));
    }
}
