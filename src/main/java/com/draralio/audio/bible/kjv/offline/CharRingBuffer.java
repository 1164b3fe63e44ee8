/*
 * A fixed-size circular char buffer whose capacity is a power of two, so every index wraps with a
 * bitmask. head marks the first char and size the count; chars can be added at either end, removed
 * from the front, and compared with the newest chars at the back. A full buffer overwrites instead
 * of growing: addLast drops the oldest char and addFirst replaces the newest.
 */
package com.draralio.audio.bible.kjv.offline;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{
    final char[] buffer;
    int mask;
    int size;
    int head;

    public CharRingBuffer(int size)
    {
        // Any requested size below 4 gives capacity 4.
        int capacity = 4;

        if (size >= 4)
        {
            // Find the next power of 2
            --size;
            size |= size >>> 1;
            size |= size >>> 2;
            size |= size >>> 4;
            size |= size >>> 8;
            size |= size >>> 16;
            capacity = size + 1;
        }

        this.buffer = new char[capacity];
        // The mask works only because capacity is a power of two: index & 31 equals index mod 32,
        // even for -1, since (0 - 1) & 31 is 31.
        mask = buffer.length - 1;
    }

    public final int remaining()
    {
        return buffer.length - size;
    }

    public final void addFirst(char e)
    {
        // When full, the new head lands on the slot of the last char, so that char is overwritten
        // and size stays at capacity.
        head = head - 1 & mask;
        buffer[head] = e;

        if (size != buffer.length) ++size;
    }

    public final boolean startsWith(CharSequence seq)
    {
        boolean foundAllLetters = false;

        if (size >= seq.length())
        {
            final int length = seq.length();
            // Compares against the last seq.length chars, not the first: with size 5 and a 3-char
            // seq, the check starts at head + 2, and a shorter buffer returns false.
            final int supposedStart = this.head + (size - seq.length());

            for (int i = 0; i < length; ++i)
            {
                final int nextchar_offset = i + supposedStart;
                final char nextchar_in_buffer = buffer[nextchar_offset & mask];
                final boolean is_the_same = nextchar_in_buffer == seq.charAt(i);

                if (!is_the_same)
                {
                    return foundAllLetters;
                }
            }

            return true;
        }

        return foundAllLetters;
    }

    public final boolean startsWith(char[] chars)
    {
        boolean foundAllLetters = false;

        if (size >= chars.length)
        {
            final int length = chars.length;
            final int supposedStart = this.head + (size - chars.length);

            for (int i = 0; i < length; ++i)
            {
                final int nextchar_offset = i + supposedStart;
                final char nextchar_in_buffer = buffer[nextchar_offset & mask];
                final char char_from_user = chars[i];
                final boolean is_the_same = nextchar_in_buffer == char_from_user;

                if (!is_the_same)
                {
                    return foundAllLetters;
                }
            }

            return true;
        }

        return foundAllLetters;
    }

    public final char removeFirst()
    {
        // Throws on empty, unlike peekFirst and peekLast, which return char 0.
        if (size == 0)
        {
            throw new NoSuchElementException();
        }

        char element = buffer[head];

        head = (head + 1) & mask;
        --size;

        return element;
    }

    public final boolean addLast(char e)
    {
        final int tail = (head + size) & mask;
        buffer[tail] = e;

        // When full, tail equals head, so the write replaced the oldest char and head moves past
        // it.
        if (size == buffer.length)
        {
            head = (head + 1) & mask;
        }
        else
        {
            ++size;
        }

        return true;
    }

    public final char peekFirst()
    {
        // An empty buffer yields char 0, which cannot be told apart from a stored '\0'.
        return size == 0 ? 0 : buffer[head];
    }
    
    public final char peekLast()
    {
        return size == 0 ? 0 : buffer[(head + size - 1) & mask];
    }

    @Override
    public final String toString()
    {
        final char[] safeCopy = new char[size];

        if (size > 0)
        {
            final int tail = (head + size) & mask;

            // There are three layouts: contiguous when head < tail; head 0 here means tail is 0
            // and the buffer is full from index 0; otherwise it wraps, so with capacity 4, head 3
            // and size 2, tail is 1 and buffer[3] then buffer[0] are copied.
            if (head < tail)
            {
                System.arraycopy(buffer, head, safeCopy, 0, size);
            } 
            else if (head == 0)
            {
                System.arraycopy(buffer, 0, safeCopy, 0, size);
            } 
            else if (head >= tail)
            {
                int first_part = buffer.length - head;

                System.arraycopy(buffer, head, safeCopy, 0, first_part);
                System.arraycopy(buffer, 0, safeCopy, first_part, tail);
            }
        }

        return new String(safeCopy);
    }
}
