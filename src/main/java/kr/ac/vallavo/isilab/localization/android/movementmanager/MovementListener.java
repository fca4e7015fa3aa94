package kr.ac.vallavo.isilab.localization.android.movementmanager;

/**
 * Both timestamps are System.currentTimeMillis() values taken when the new state was first seen,
 * so they lie before the call.
 */
public interface MovementListener
{
	/**
	 * Notifies the listener that the user has been moving.
	 *
	 * The moving period is from current time to the time indicated by parameter.
	 *
	 * @param time Timestamp indicating the start of the movement
	 */
	public void userMoved(long time);
	/**
	 * Notifies the listener that the user has been stopped.
	 * The stopping period is from current time to the time indicated by parameter.
	 *
	 * @param time Timestamp indicating the start of the stopping
	 */
	public void userStopped(long time);
}
