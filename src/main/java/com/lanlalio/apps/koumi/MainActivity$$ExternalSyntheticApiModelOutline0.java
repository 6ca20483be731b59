/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanlalio.apps.koumi;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
}
