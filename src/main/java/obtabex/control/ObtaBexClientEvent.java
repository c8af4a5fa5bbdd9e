package obtabex.control;

import alf.ADU;

import obtabex.TankClient;

/**
 * Interface for ObtaBex control messages that are meant to be processed
 * on the client side.
 */
public interface ObtaBexClientEvent extends ADU{
    /**
     * Process this message on the client side.
     */
    public void execute(TankClient client);
}
