package obtabex.control;

import alf.ADU;
import alf.ADUFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An ADUFactory used in creating control (non-TankEvent) messages
 * for the Multiplayer Tank Combat Simulation.
 */
public final class ObtaBexControlFactory implements ADUFactory{
    /**
     * Single instance made when the class loads; getInstance always returns it.
     */
    private static ADUFactory instance;
    static{
        instance = new ObtaBexControlFactory();
    }
    
    // The unique ADU types associated with this factory
    public static final int ADU_GET_OBJECT = 500;
    /**
     * These ids must match the ids handled in createObject.
     */
    public static final int ADU_SEND_OBJECTS = 501;

    private static final Set<Integer> typeSet;
    
    static{
        typeSet = new HashSet<Integer>();
        typeSet.add(ADU_GET_OBJECT);
        typeSet.add(ADU_SEND_OBJECTS);
    }
    
    /**
     * Gets the only existing instance of the ObtaBexControlFactory.
     * @return The only instance of the ObtaBexControlFactory.
     */
    public static ADUFactory getInstance(){
        return instance;
    }
    
    public Set<Integer> getTypes(){
        // Read-only view, so callers cannot change the registered types.
        return Collections.unmodifiableSet(typeSet);
    }

    /**
     * Returns a fresh, empty event for read to fill in.
     */
    public ADU createObject(int type){
        switch (type){
        case ADU_GET_OBJECT:
            return new GetObjectsEvent();
        case ADU_SEND_OBJECTS:
            return new SendObjectsEvent();
        }
        // Any type other than the two above gives null.
        return null;
    }
}
