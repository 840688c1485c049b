package app.login;

/**
 * Marker for the WeChat login helper. It has no members.
 */
public interface LoginListener {
}
