package org.jump;

/**
 * Stand-in for the JUMP client library's exception (org.jump is served by no registry): a request
 * that failed, with the two cases the SDK tells apart.
 */
public class JUMPException extends Exception {

    public JUMPException(String message) {
        super(message);
    }

    /**
     * The connection is closed or was never opened.
     */
    public static class NotConnectedException extends JUMPException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }
    }

    /**
     * No answer with the request's id came in time.
     */
    public static class NoResponseException extends JUMPException {
        public NoResponseException() {
            super("No response received within reply timeout");
        }
    }
}
