/*
 * Holds a single compile-time int constant, which javac inlines into any class that reads it.
 */
package app.base;

/**
 * Resource identifiers.
 */
public final class RawIds {
    public static final int rawResource = 2131755008;
}
