package com.syneren.android.mdm;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's tethering service, which Robolectric does not have (its TetheringManager waits for
 * the service forever): the interfaces the device tethers, and a stop request that ends tethering
 * of that type. Use with {@code @Config(shadows = HostTetheringManager.class)}.
 */
@Implements(TetheringManager.class)
public class HostTetheringManager {

    private static final List<String> tethered = new ArrayList<>();
    private static final List<Integer> stopped = new ArrayList<>();

    /** The host starts tethering on an interface (a USB one is named rndis0). */
    public static synchronized void tether(String iface) {
        tethered.add(iface);
    }

    /** The tethering types the app asked the host to stop, in order. */
    public static synchronized List<Integer> stopRequests() {
        return new ArrayList<>(stopped);
    }

    @Implementation
    protected synchronized String[] getTetheredIfaces() {
        return tethered.toArray(new String[0]);
    }

    @Implementation
    protected synchronized void stopTethering(int type) {
        stopped.add(type);
        if (type == TetheringManager.TETHERING_USB) {
            tethered.removeIf(iface -> iface.contains("rndis"));
        }
    }

    @Resetter
    public static synchronized void reset() {
        tethered.clear();
        stopped.clear();
    }
}
