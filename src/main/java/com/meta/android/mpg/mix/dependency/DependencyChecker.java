/*
 * Tries to load each DependencyItem's class by name. Returns the library names of the classes that
 * fail to load, each preceded by a space, after a single header. Returns an empty string when
 * every class loads.
 */
package com.meta.android.mpg.mix.dependency;

/**
 * @ClassName DependencyChecker
 * @Description 检查当前 sdk 依赖情况，目前非准确校验，只校验类类型
 */
public class DependencyChecker {

    public static String getMissingLibraries() {
        DependencyItem[] checkers = DependencyItem.values();
        StringBuilder builder = new StringBuilder();
        for (DependencyItem checker : checkers) {
            if (!isClassAvailable(checker.getClazz())) {
                // The header is appended only before the first missing library; for example, two
                // misses give the header, " A" and " B".
                if (builder.length() == 0) {
                    builder.append("缺少以下依赖库:");
                }
                builder.append(" ");
                builder.append(checker.getLibraryName());
            }

        }
        return builder.toString();
    }

    private static boolean isClassAvailable(String className) {
        try {
            // Class.forName also runs the class's static initializer, so a successful check has
            // that side effect.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isAnyClassAvailable(String[] classNames) {
        if (classNames != null) {
            for (String className : classNames) {
                if (isClassAvailable(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
