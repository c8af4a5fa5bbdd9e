/*
 * Builds empty game objects from the integer type codes 400 to 403, so that serialized objects can
 * then fill themselves in with read. Any other code returns null. getTypes gives a read-only view
 * of the same codes.
 */
package obtabex.object;

import alf.ADU;
import alf.ADUFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates GameObjects
 */

public class GameObjectFactory implements ADUFactory {

	private static ADUFactory instance=new GameObjectFactory();

	//unique identifiers for different GameObject types
	public static final int ADU_PROJECTILE		=400;
	public static final int ADU_TANK			=401;
	public static final int ADU_CRATE			=402;
	public static final int ADU_COLLECTIBLE		=403;

	private static final Set<Integer> typeSet;

	static {
		// This set has to list the same codes as the switch in createObject.
		typeSet = new HashSet<Integer>();
		typeSet.add(ADU_PROJECTILE);
		typeSet.add(ADU_TANK);
		typeSet.add(ADU_CRATE);
		typeSet.add(ADU_COLLECTIBLE);
	}

	public static ADUFactory getInstance() {
		// Rebuilds the shared instance only when the field is null or holds some other ADUFactory.
		if(instance==null || !(instance instanceof GameObjectFactory))
			instance=new GameObjectFactory();
		return instance;
	}

	public ADU createObject(int type) {
		switch(type) {
		case ADU_PROJECTILE:
			return new Projectile();
		case ADU_TANK:
			return new TankObject();
		case ADU_CRATE:
			return new CrateObject();
		case ADU_COLLECTIBLE:
			return new CollectibleObject();
		}
		return null;
	}

	public Set<Integer>getTypes() {
		return Collections.unmodifiableSet(typeSet);
	}
}
