package com.draralio.audio.bible.kjv.offline;

import android.os.Binder;

/**
 * The binder a local service returns from onBind; clients in this process get the service itself.
 *
 * @param <S> the service type
 */
public class ServiceBinder<S> extends Binder {

    /** The service. */
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    /**
     * Gets the service.
     *
     * @return the service
     */
    public S getService() {
        return this.service;
    }
}
