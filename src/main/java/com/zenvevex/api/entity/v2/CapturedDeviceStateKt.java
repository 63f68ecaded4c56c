/*
 * Empty final class with no members, state or behavior.
 */
package com.zenvevex.api.entity.v2;

public final class CapturedDeviceStateKt {
}
