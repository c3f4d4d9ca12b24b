package app.policy;

import android.content.Context;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.control.ServiceConnector;

import java.util.ArrayList;
import java.util.List;

import app.config.AppPolicy;
import app.prefs.AppSettingsDao;
import app.util.DeviceOwnerUtil;

/**
 * The app-setting items (one AppPolicy per app: permission grants and managed configuration) as
 * stored by AppSettingsDao, kept in memory for the places that apply them when an app is
 * installed. The list is read from the store on first use and again after loadItems or clear.
 */
public class ItemListManager {
    private static ItemListManager instance;

    private final Context context;

    /**
     * Null until read from the store.
     */
    private List<AppPolicy> items;

    private ItemListManager(Context context) {
        this.context = context;
    }

    public static synchronized ItemListManager getInstance(Context context) {
        if (instance == null) {
            instance = new ItemListManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the items from the store again.
     */
    public synchronized void loadItems() {
        items = AppSettingsDao.getAll(context);
    }

    public synchronized List<AppPolicy> getItems() {
        if (items == null) {
            loadItems();
        }
        return new ArrayList<>(items);
    }

    /**
     * Drops the items held in memory; the next getItems reads the store again.
     */
    public synchronized void clear() {
        items = null;
    }

    /**
     * COMP: sets one permission grant state of the app in the work profile, waiting for the
     * call.
     */
    public void addItem(String packageName, String permissionId, int grantState) throws BindServiceException {
        ServiceConnector.getInstance().execute(true,
                service -> service.setPermissionGrantState(packageName, permissionId, grantState));
    }

    /**
     * Applies the stored permission grants of every item to its app, when there are items.
     */
    public void activateIfNeeded() {
        for (AppPolicy item : getItems()) {
            DeviceOwnerUtil.setPermissionGrantStates(context, item.getProductId(), item.getPermissions());
        }
    }
}
