package com.draralio.audio.bible.kjv.offline;

public final class Constants {

    /**
     * Default private constructor.
     */
    private Constants() {
    }

    /**
     * Package-level access to the private constructor.
     *
     * @param b unused
     */
    Constants(byte b) {
        // The byte argument is ignored. This only runs the private constructor.
        this();
    }

}
