package mdm;

import com.mcafee.mdm.connmgr.InfectedItem;
import com.mcafee.mdm.connmgr.Threat;

/**
 * A listener interface for receiving threat notification.
 * Objects are registered with addListener and removed with removeListener.
 */
public interface ThreatListener {

    /**
     * Called on error
     * @param code error code
     * @param msg extra information
     */
    void onError(int code, String msg);

    /**
     * Called for an infected item
     * @param infectedItem infected item
     */
    void onInfected(InfectedItem infectedItem);

    /**
     * Called for a threat
     * @param threat threat
     */
    void onThreat(Threat threat);

}
