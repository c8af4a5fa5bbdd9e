/*
 * Maps the four simulation event type ids, 600 to 603, to fresh empty event instances, which the
 * caller then fills by calling read. It also reports which ids it handles. One shared instance is
 * kept in a static field and returned by getInstance.
 */
package obtabex.simulation;

import alf.ADU;
import alf.ADUFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory for simulation events in the obtabex.
 * 
 */
public class SimulationEventFactory implements ADUFactory {

    private static ADUFactory instance = new SimulationEventFactory();
    /** Unique ids */
    public static final int ADU_UPDATE_OBJECT = 600;
    public static final int ADU_UPDATE = 601;
    public static final int ADU_CREATE_OBJECT = 602;
    public static final int ADU_DESTROY_OBJECT = 603;
    /** Type set */
    private static final Set<Integer> typeSet = new HashSet<>();

    static {
        // The set lists the same four ids that createObject switches on.
        typeSet.add(ADU_CREATE_OBJECT);
        typeSet.add(ADU_UPDATE_OBJECT);
        typeSet.add(ADU_UPDATE);
        typeSet.add(ADU_DESTROY_OBJECT);
    }

    public static ADUFactory getInstance() {
        if (instance == null || !(instance instanceof SimulationEventFactory)) {
            instance = new SimulationEventFactory();
        }
        return instance;
    }

    @Override
    public ADU createObject(int type) {
        switch (type) {
            case ADU_UPDATE_OBJECT:
                return new UpdateObjectEvent();
            case ADU_UPDATE:
                return new UpdateEvent();
            case ADU_CREATE_OBJECT:
                return new CreateObjectEvent();
            case ADU_DESTROY_OBJECT:
                return new DestroyObjectEvent();
            default:
                // Unknown ids, including 0, give null rather than an exception.
                return null;
        }
    }

    @Override
    public Set<Integer> getTypes() {
        // Callers get a read-only view, so the registered set cannot be changed through it.
        return Collections.unmodifiableSet(typeSet);
    }
}
