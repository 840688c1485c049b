/*
 * Holds a public static value named code that any class can read or reassign.
 */
package app.config;

public class AppConstants {
    public static long code = 94;
}
