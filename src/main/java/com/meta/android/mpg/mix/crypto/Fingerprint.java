/*
 * An empty interface: it declares no methods and only marks a type.
 */
package com.meta.android.mpg.mix.crypto;

public interface Fingerprint {
}
