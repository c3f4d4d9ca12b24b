package mdm;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;

import com.mcafee.android.mdm.sdk.MdmStateWrongException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** Starting the vendor's security manager when its service has to be reached again. */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerStartTest {

    @Test
    public void aStartWhoseReconnectLoginIsRefusedFails() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.mcafee.mdm", "com.mcafee.mdm.connmgr.MdmConnMgrService"), new Binder());
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        MdmManagerImpl manager = new MdmManagerImpl(app);

        // The service binds; the stand-in's login (a licence check) refuses.
        assertThrows(MdmStateWrongException.class, manager::start);
    }
}
