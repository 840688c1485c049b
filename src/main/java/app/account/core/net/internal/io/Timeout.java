package app.account.core.net.internal.io;

/**
 * How long a Sink or Source may wait. No limit is modelled.
 */
public class Timeout {
}
