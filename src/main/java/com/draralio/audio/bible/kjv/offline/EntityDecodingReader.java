package com.draralio.audio.bible.kjv.offline;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Decodes input through the EscapeState machine; the input and output buffers each hold 32 chars.
 */
public final class EntityDecodingReader
    extends FilterReader
{
    /** The state of the stream last time this class was invoked. */
    private EscapeState state = EscapeState.NORMAL;

    /** Buffered data on input. */
    private CharRingBuffer inputBuffer = new CharRingBuffer(0x20);

    /** Buffered and decoded data on output. */
    private CharRingBuffer outputBuffer = new CharRingBuffer(0x20);

    /**
     * Creates a new entity-decoding <tt>Reader</tt>.
     * 
     * @param in
     *            a <tt>Reader</tt>
     */
    public EntityDecodingReader(final Reader in)
    {
        super(in);
    }

    @Override
    public final int read() throws IOException
    {
        boolean control = true;
        int c = -1;

        while (control)
        {
            if (state == EscapeState.FLUSHING_WITHIN_AMP)
            {
                // Special case here: this happens when inputBuffer matches no
                // entity

                if (outputBuffer.size == 1)
                {
                    // A lone leftover '&' stays in the buffer and restarts matching as IN_AMP
                    // instead of being returned.
                    char finalChar = outputBuffer.peekFirst();
                    
                    if (finalChar == '&')
                    {
                        state = EscapeState.IN_AMP;
                    }
                    else
                    {
                        return outputBuffer.removeFirst();
                    }
                }
                else if (outputBuffer.size > 0)
                {
                    // When several chars are left, one is returned per call, oldest first.
                    return outputBuffer.removeFirst();
                }
                else
                {
                    state = EscapeState.NORMAL;
                }
            }
            else if (state == EscapeState.FLUSHING)
            {
                // Special case here: this happens when inputBuffer matches some
                // entity

                if (outputBuffer.size > 0)
                {
                    return outputBuffer.removeFirst();
                }
                else
                {
                    state = EscapeState.NORMAL;
                }
            }

            // Reached in NORMAL or buffering states, after a flush drains, or after the lone '&'
            // case.
            c = in.read();

            if (c != -1)
            {
                // feed the character to the current state:
                state = state.next((char) c, inputBuffer, outputBuffer);
            }
            else
            {
                // if decoder is dangling anywhere in output, abort
                // decoding:

                if (state.isInsideEntity())
                {
                    EscapeState.clear(outputBuffer);
                }

                // stream is empty: the buffer may be filled in, then we
                // need to flush it:

                if (outputBuffer.size > 0)
                {
                    state = EscapeState.FLUSHING;
                }
                else
                {
                    state = EscapeState.NORMAL;
                }
            }

            // keep reading while flushing or while the state holds back
            // the input

            if (state == EscapeState.FLUSHING)
            {
                // nop, keeps control true
            }
            else if (state == EscapeState.FLUSHING_WITHIN_AMP)
            {
                // nop, keeps control true
            }
            else if (state.isBuffering())
            {
                // nop, keeps control true
            }
            else
            {
                // A state that neither buffers nor flushes ends the loop, and the raw char c is
                // returned.
                control = false;
            }
        }

        // At end of input with nothing buffered this is -1; further calls keep returning -1 while
        // in does.
        return c;
    }

    @Override
    public final int read(final char[] cs, final int off, final int len)
        throws IOException
    {
        // Fills cs one decoded char at a time and returns the count, or -1 when no char was read.
        final int limit = off + len;
        int c;
        int i = off;

        for (; i < limit; ++i)
        {
            if ((c = read()) == -1)
            {
                break;
            }

            cs[i] = (char) c;
        }

        return i - off > 0 ? i - off : -1;
    }
}
