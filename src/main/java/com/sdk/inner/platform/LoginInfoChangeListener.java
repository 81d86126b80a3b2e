/*
 * An empty interface: implementers have no methods to supply.
 */
package com.sdk.inner.platform;

public interface LoginInfoChangeListener {
}
