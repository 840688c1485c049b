/*
 * Callbacks for the user's answer to the agreement dialog: accept or refuse.
 */
package app.agreement;

public interface AgreementListener {
    void onAccept();
    void onRefuse();
}
