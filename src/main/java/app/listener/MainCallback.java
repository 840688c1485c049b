package app.listener;

/**
 * View type of PaymentHandler; PaySelectDialog implements it. It has no members.
 */
public interface MainCallback {
}
