/*
 * Stand-in for the alf library, which no registry serves: only what the game calls.
 */
package alf;

/** The ways an ADU socket can send. On loopback UDP every send is the same. */
public enum ADUSocket {
    ReliableSend
}
