/*
 * An empty marker interface with no methods.
 */
package com.meta.android.mpg.mix.task;

public interface ParentTask {
}
