/*
 * Stand-in for the alf library, which no registry serves: only what the game calls.
 */
package alf;

import java.nio.ByteBuffer;

/**
 * An application data unit: a message that travels with its type and is rebuilt by a factory.
 */
public interface ADU {

    void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException;

    /** Returns the number of bytes written. */
    int write(ByteBuffer bb);

    int getType();

    class ADUReadException extends Exception {
        private static final long serialVersionUID = 1L;

        public ADUReadException(String message) {
            super(message);
        }
    }
}
