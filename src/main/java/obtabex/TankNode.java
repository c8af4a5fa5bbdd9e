package obtabex;

import alf.util.Nid;

import hydra.adu.SliceID;
import hydra.adu.SliceInfo;

/********
 * This interface defines the methods provided by all the nodes present in a 
 * Hydra system. It is boiled down to the essentials where the implementation
 * details does not matter.
 * 
 */
public interface TankNode {

	/**
	 * Returns the NID of the node
	 * @return this node's NID
	 */
	public Nid getNid();

	/**
	 * Returns the serial version number of this node. It may be used as
	 * part of a signature to determine the number of nodes having the exact
	 * same settings. 
	 * @return version number 
	 */
	public int getSerial();

	/**
	 * Returns the description of the Slice connected to this node
	 * @return Slice Info
	 */
	public SliceInfo getSliceInfo();

	/**
	 * Returns the slice id of the current Slice
	 * @return slice ID
	 */
	public SliceID getSliceID();
	
	/**
	 * Log the message
	 * 
	 * @param message the message to be logged
	 */
	public void log(String message);
	
	/**
	 * Prints out the message
	 * 
	 * @param message the message to be printed out
	 */
	public void printMessage(String message);

}
