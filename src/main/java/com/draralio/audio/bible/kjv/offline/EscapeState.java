package com.draralio.audio.bible.kjv.offline;

/**
 * The states of EntityDecodingReader. While an entity is read, its raw chars ("&amp") wait in the
 * output buffer and its name ("amp") in the input buffer; a known entity replaces them with the
 * char it stands for, anything else gives them back as they were read.
 */
enum EscapeState
{
    /** Chars pass through as read. */
    NORMAL,
    /** After '&': the chars are held until ';' ends the entity. */
    IN_AMP,
    /** The output buffer holds the decoded char. */
    FLUSHING,
    /** The output buffer holds chars that made no entity; a last '&' starts a new one. */
    FLUSHING_WITHIN_AMP;

    /** The longest name read, as in "#x10FFFF". */
    private static final int MAX_NAME = 8;

    private static final String[] NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp" };

    private static final char[] CHARS = { '&', '<', '>', '"', '\'', '\u00a0' };

    /**
     * Feeds one char read from the input.
     *
     * @return the state after c
     */
    final EscapeState next(final char c, final CharRingBuffer in, final CharRingBuffer out)
    {
        if (c == '&')
        {
            clear(in);
            out.addLast(c);
            return this == IN_AMP ? FLUSHING_WITHIN_AMP : IN_AMP;
        }
        if (this != IN_AMP)
        {
            return this;
        }
        out.addLast(c);
        if (c == ';')
        {
            final int codePoint = decode(in.toString());
            if (codePoint == -1)
            {
                return FLUSHING_WITHIN_AMP;
            }
            clear(out);
            for (char decoded : Character.toChars(codePoint))
            {
                out.addLast(decoded);
            }
            return FLUSHING;
        }
        if ((!Character.isLetterOrDigit(c) && c != '#') || in.size == MAX_NAME)
        {
            return FLUSHING_WITHIN_AMP;
        }
        in.addLast(c);
        return IN_AMP;
    }

    /** The code point of an entity name ("amp", "#39", "#x27"), or -1 for none. */
    private static int decode(final String name)
    {
        for (int i = 0; i < NAMES.length; ++i)
        {
            if (NAMES[i].equals(name))
            {
                return CHARS[i];
            }
        }
        try
        {
            int codePoint = -1;
            if (name.startsWith("#x") || name.startsWith("#X"))
            {
                codePoint = Integer.parseInt(name.substring(2), 16);
            }
            else if (name.startsWith("#"))
            {
                codePoint = Integer.parseInt(name.substring(1));
            }
            return Character.isValidCodePoint(codePoint) ? codePoint : -1;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /** True while chars are held back for an entity. */
    final boolean isBuffering()
    {
        return this == IN_AMP;
    }

    /** True while an entity is begun and not yet ended. */
    final boolean isInsideEntity()
    {
        return this == IN_AMP;
    }

    /** Empties the buffer. */
    static void clear(final CharRingBuffer buffer)
    {
        buffer.size = 0;
        buffer.head = 0;
    }
}
