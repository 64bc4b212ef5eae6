/*
 * Marker interface with no methods, so implementations receive no calls through it.
 */
package com.melvetro.unisdk.listener;

public interface UniExitCallback {
}
