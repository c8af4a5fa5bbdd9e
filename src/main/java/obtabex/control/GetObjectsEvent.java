package obtabex.control;

import obtabex.TankSlice;

/**
 * A packet sent from a client to request from the server a list of all
 * the objects in the game.
 */
public class GetObjectsEvent extends AbstractControlEvent implements ObtaBexServerEvent{

    GetObjectsEvent(){
    }
    
    /**
     * Carries nothing beyond the HydraEvent header, so read and write are inherited unchanged.
     */
    public static GetObjectsEvent create(){
        return new GetObjectsEvent();
    }

    public int getType() {
        return ObtaBexControlFactory.ADU_GET_OBJECT;
    }

    public void execute(TankSlice server) {
        System.out.println("Executing: "+this);
        // The reply goes back to this request's source node.
        server.sendObjects(source);
    }
    
    @Override
    public String toString(){
        return "GetObjectsEvent - source: "+source+" sliceID: "+sliceID+" tick: "+tick+" seq: "+seq;
    }

}
