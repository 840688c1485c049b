/*
 * Empty final class with no members, used as onTrackerReady's argument type.
 */
package app.sdk.callback;

public final class EmptyStub {

}
