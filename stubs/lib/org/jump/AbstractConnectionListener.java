package org.jump;

/**
 * Stand-in for the JUMP client library: told when the connection has signed in.
 */
public abstract class AbstractConnectionListener {

    public void authenticated(JUMPConnection connection) {
    }
}
