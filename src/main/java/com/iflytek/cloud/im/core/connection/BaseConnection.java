package com.iflytek.cloud.im.core.connection;

/**
 * ConnectionListener whose notices all do nothing; subclasses override the ones they need.
 */
public abstract class BaseConnection implements ConnectionListener {

    @Override
    public void connectionSuccessful() {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
