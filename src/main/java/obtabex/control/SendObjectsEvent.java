package obtabex.control;

import alf.ADU.ADUReadException;
import alf.ADUFactory;
import alf.util.Nid;

import hydra.adu.SliceID;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import obtabex.TankClient;
import obtabex.object.GameObject;
import obtabex.simulation.WorldSimulator;

/**
 * An event sent from the server to the client containing a list of
 * GameObjects in the game. Sent after a {@link GetObjectsEvent}
 */
public class SendObjectsEvent extends AbstractControlEvent implements ObtaBexClientEvent{
    /**
     * List of GameObjects currently in the game.
     */
    public List<GameObject> list;
    
    private SendObjectsEvent(Nid source, SliceID sliceID, List<GameObject> list){
        super(source, sliceID);
        this.list = list;
    }
    
    SendObjectsEvent(){
    }
    
    /**
     * The list is stored as given, not copied, so later changes to it show in this event.
     */
    public static SendObjectsEvent create(Nid source, SliceID sliceID, List<GameObject> list){
        return new SendObjectsEvent(source, sliceID, list);
    }

    public int getType() {
        return ObtaBexControlFactory.ADU_SEND_OBJECTS;
    }

    @Override
    public void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException{
        super.read(bb, factory);
        int num = bb.getInt();
        list = new ArrayList<GameObject>();
        for (int i = 0; i < num; i++){
            // The type id chooses the concrete class through the factory, so every object type
            // written must be one the factory can create.
            GameObject obj = (GameObject)factory.createObject(bb.getInt());
            obj.read(bb, factory);
            list.add(obj);
        }
    }    

    @Override
    public int write(ByteBuffer bb){
        // Start position is kept so the return value counts the header as well as the list.
        int pos = bb.position();
        super.write(bb);
        // An empty list writes only a zero count.
        bb.putInt(list.size());
        for (GameObject obj : list){
            bb.putInt(obj.getType());
            obj.write(bb);
        }
        // Return number of bytes written
        return bb.position()-pos;
    }
    
    /**
     * Processes this message on the client side.
     * @param client The TankClient.
     */
    public void execute(TankClient client) {
        System.out.println("Executing: "+this);
        WorldSimulator world = client.getWorld();
        // Objects are added to the client's world in list order.
        for (GameObject obj : list){
            world.addObject(obj);
        }
    }
    
    @Override
    public String toString(){
        return "SendObjectsEvent - source: "+source+" sliceID: "+sliceID+" tick: "+tick+" seq: "+seq+" Set: "+list;
    }
}
