/*
 * Maps ADU type codes to new, empty TankPlayer and Node objects that a reader then fills through
 * read. It reports the codes it handles through an unmodifiable view of a static set. getInstance
 * rebuilds the shared factory if the field is null or holds another factory type.
 */
package obtabex.adu;

import alf.ADU;
import alf.ADUFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ObtaBexFactory implements ADUFactory {
  private static ADUFactory instance = new ObtaBexFactory();

  public static final int ADU_OBTABEX_MAIN = 300;
  public static final int ADU_OBTABEX_OBJECTS = 400;
  public static final int ADU_OBTABEX_CONTROL_EVENTS = 500;
  public static final int ADU_OBTABEX_SIMULATION_EVENTS = 600;

  /**
   * Only these two codes are put in typeSet and handled by createObject, so getTypes reports
   * exactly 300 and 301.
   */
  public static final int ADU_TANKPLAYER = 300;
  public static final int ADU_NODE = 301;

  // make types type safe
  private static final Set<Integer> typeSet = new HashSet<Integer>();
  static {
    typeSet.add(ADU_TANKPLAYER);
    typeSet.add(ADU_NODE);
  }

  public static ADUFactory getInstance() {
    if (instance == null || !(instance instanceof ObtaBexFactory))
      instance = new ObtaBexFactory();
    return instance;
  }

  public ADU createObject(int type) {
    switch (type) {
      case ADU_TANKPLAYER:
        return new TankPlayer();
      case ADU_NODE:
        return new Node();
    }
    // Any other code, including 400, 500 and 600, yields null, so a caller must check the result
    // before calling read on it.
    return null;
  }

  public Set<Integer> getTypes() {
    return Collections.unmodifiableSet(typeSet);
  }
}
