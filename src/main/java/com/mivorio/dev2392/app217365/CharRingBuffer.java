package com.mivorio.dev2392.app217365;

import java.util.NoSuchElementException;

//fixed-capacity character ring buffer; the capacity is rounded up to a power of two
//and the oldest element is evicted when a new one is added to a full buffer
public final class CharRingBuffer {
    final char[] elements;
    int head; // index of head
    int count; // number of elements
    //gets a bitmask to be used as a modular divisor in place of the modulus operator: a % b == a & (b-1)
    int mask;

    /**
     * Capacity is the next power of two at or above maxSize, with a minimum of 4: 3 gives 4, 5
     * gives 8, and 8 stays 8.
     */
    public CharRingBuffer(int maxSize) {
        if (maxSize < 4) {
            maxSize = 4;
        }
        //the mask value is used as a modular divisor instead of the modulus operator
        maxSize--;

        //'fill in' the last 1-bit
        maxSize |= maxSize >>> 1;

        //'fill in' the last 2 1-bits (1 had been already done)
        maxSize |= maxSize >>> 2;

        //'fill in' the last 4 1-bits (3 had been already done)
        maxSize |= maxSize >>> 4;

        //'fill in' the last 8 1-bits (7 had been already done)
        maxSize |= maxSize >>> 8;

        //'fill in' the last 16 1-bits (15 had been already done)
        maxSize |= maxSize >>> 16;

        //plus 1 for this number to be used as a mask
        maxSize++;

        // Decrementing before the shifts keeps exact powers of two: 8 becomes 7, fills to 7, then
        // returns to 8.
        elements = new char[maxSize];
        mask = elements.length - 1; //n - 1 is ALWAYS a correct mask
    }

    //returns the number of free slots
    public final int size() {
        // Counts free slots, not stored chars; 0 means the next add will overwrite.
        return elements.length - count;
    }

    //sets the given value as the FIRST item in the queue
    public final void addFirst(char value) {
        // Masking wraps below zero, so with 8 slots head 0 moves to 7. When the buffer is full,
        // this overwrites the last element.
        elements[head = (head - 1) & mask] = value;

        if (count != elements.length) {
            ++count;
        }
    }

    //checks whether the buffer ends with the given text
    public final boolean startsWith(CharSequence text) {
        if (count < text.length())
            return false;

        int length = text.length();
        // Index of the first of the last length chars; the mask handles wraparound.
        int i = (head + count - text.length());

        for (int j = 0; j < length; j++) {
            if (elements[(i + j) & mask] != text.charAt(j)) {
                return false;
            }
        }

        return true;
    }

    //checks whether the buffer ends with the given text
    public final boolean startsWith(char[] text) {
        if (count < text.length) {
            return false;
        }

        int length = text.length;
        int i = (head + count - text.length);

        for (int j = 0; j < length; j++) {
            if (elements[(i + j) & mask] != text[j]) {
                return false;
            }
        }

        return true;
    }

    public final char removeFirst() {
        if (count == 0) {
            throw new NoSuchElementException();
        }

        char result = elements[head];

        head = (head + 1) & mask;
        --count;

        return result;
    }

    /**
     * If the queue is full when this method is called, the element at the head
     * of the queue is evicted to make room.
     *
     * @return {@code true} always
     */
    public final boolean addLast(char e) {
        // When the buffer is full, this slot is the head, so head advances and the old head is
        // dropped.
        elements[(head + count) & mask] = e;

        if (count == elements.length) {
            head = (head + 1) & mask;
        }
        else {
            ++count;
        }

        return true;
    }

    /**
     * Returns, but does not remove, the head of the queue, or returns '\0'
     * if the queue is empty
     */
    public final char peekFirst() {
        // The zero character means empty, so a stored zero character looks the same.
        return (count == 0) ? 0 : elements[head];
    }

    public final char peekLast() {
        return (count == 0) ? 0 : elements[(head + count - 1) & mask];
    }

    @Override
    public final String toString() {
        char[] temp = new char[count];

        if (count > 0) {
            int max = (head + count) & mask;

            // head == 0 with max == 0 happens only when the buffer is full, so the array is
            // already in order. Otherwise the chars wrap: copy head to the end, then 0 to max.
            if (head < max) {
                System.arraycopy(elements, head, temp, 0, count);
            }
            else if (head == 0) {
                System.arraycopy(elements, 0, temp, 0, count);
            }
            else if (head >= max) {
                int numtail = elements.length - head;

                System.arraycopy(elements, head, temp, 0, numtail);
                System.arraycopy(elements, 0, temp, numtail, max);
            }
        }

        return new String(temp);
    }
}
