/*
 * Stand-in for the alf library, which no registry serves: only what the game calls.
 */
package alf;

import java.util.Set;

/** Makes an empty ADU of a type for read to fill in. */
public interface ADUFactory {

    ADU createObject(int type);

    Set<Integer> getTypes();
}
