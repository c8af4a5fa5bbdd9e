/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra.adu;

/** Names a slice on a server. */
public class SliceID {

    public final int id;

    public SliceID(int id) {
        this.id = id;
    }

    public String toString() {
        return Integer.toString(id);
    }
}
