package obtabex.control;

import alf.ADU;

import obtabex.TankSlice;

/**
 * Interface for ObtaBex control messages that are meant to be processed
 * on the server side.
 */
public interface ObtaBexServerEvent extends ADU{
    /**
     * Process this message on the server side.
     */
    public void execute(TankSlice server);
}
