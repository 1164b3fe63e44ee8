package com.draralio.audio.bible.kjv.offline;

import android.os.Binder;

/** Binder handed to local clients; it gives them the service itself. */
public class ServiceBinder<S> extends Binder
{
    private final S service;

    public ServiceBinder(S service)
    {
        this.service = service;
    }

    public S getService()
    {
        return service;
    }
}
