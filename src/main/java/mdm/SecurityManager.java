package mdm;

import android.os.RemoteException;

import com.mcafee.android.mdm.sdk.MdmInitTimeoutException;
import com.mcafee.android.mdm.sdk.MdmServiceDeadException;
import com.mcafee.android.mdm.sdk.MdmStateWrongException;

import java.util.List;
import java.util.Locale;

/**
 * MDM Security Manager, an interface to control Security module
 */
public interface SecurityManager
{
	/**
	 * Clear threats
	 */
	public void clearThreats() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Set scan schedule
	 *
	 * @param scanType    - 0 or 1
	 * @param day         - 0-6
	 * @param hour        - 0-23
	 * @param minute      - 0-59
	 */
	public void setScanSchedule(int scanType, int day, int hour, int minute) throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Query the current state of scan schedule
	 */
	public boolean isScanEnabled() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Query the timestamp of last scan
	 */
	public Long getLastScanTime() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Set real time scan enable or disable
	 */
	public void setRealTimeScan(boolean enable) throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Query Security logs
	 *
	 * @param locale locale to specify log language
	 * @return list of Security logs
	 */
	public List getSecurityLogs(Locale locale) throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Remove a threat listener
	 *
	 * @param listener listener to receive threat notification
	 */
	public void removeListener(ThreatListener listener);

	/**
	 * Update signature
	 */
	public void startUpdate() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Add a threat listener
	 *
	 * @param listener listener to receive threat notification
	 */
	public void addListener(ThreatListener listener) throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Set auto update enable or disable
	 */
	public void setAutoUpdate(boolean enable) throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Set protection enable or disable
	 */
	public void setProtectionEnabled(boolean enable) throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Query if the Security service is running
	 */
	public boolean isRunning() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Query if the current protection is active
	 */
	public boolean isProtectionActive() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Get the version
	 */
	public String getVersion() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Enable Security protection
	 */
	public void enableProtection() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Disable Security protection
	 */
	public void disableProtection() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/** Stop Security protection */
	public void stopProtection() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Shut down Security system
	 */
	public void shutdown();

	/**
	 * Start Security engine
	 */
	public void start() throws MdmInitTimeoutException, MdmStateWrongException;

	/**
	 * Update signature schedule
	 *
	 * @param period  - 0 or 1
	 * @param day     - 0-6
	 * @param hour    - 0-23
	 * @param minute  - 0-59
	 */
	public void setUpdateSchedule(int period, int day, int hour, int minute) throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Returns the service status
	 */
	public String getStatus() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

	/**
	 * Query if the Security service is licensed
	 */
	public boolean isLicensed() throws RemoteException, MdmServiceDeadException, MdmStateWrongException;

}
