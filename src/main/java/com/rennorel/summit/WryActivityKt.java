/*
 * Declares an empty final class with no members.
 */
package com.rennorel.summit;

public final class WryActivityKt {
}
