/*
 * Drives device enrollment as a queue of steps chosen from how the app is installed (device admin,
 * device owner or profile owner) and from a settings profile obtained by InitialSettingsTask.
 * start resolves the account and scenario types, fills the queue with the steps the profile needs
 * and runs the first one; each step starts asynchronous work whose SetupCallback method reports
 * back, and finishTask then runs the next step, reports completion when the queue is empty, or
 * stops and reports an error. While the profile is unknown the queue holds only push registration
 * and the profile fetch, after which it is rebuilt for the resolved scenario. The queue, current
 * step, profile, push values and token can be saved to a Bundle, so restart can re-run the
 * interrupted step. Progress text, errors and completion all go to the ProvisioningParams
 * listener.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.push.SynerenPushBroadcastReceiver;

import app.core.EnrollmentType;
import app.core.ManagementMode;
import app.setup.tasks.AccountUpdateTask;
import app.setup.tasks.AddAndroidForWorkTask;
import app.setup.tasks.AttestationTask;
import app.setup.tasks.CreateAuthTokenTask;
import app.setup.tasks.InitialSettingsTask;
import app.setup.tasks.RegisterDeviceTask;
import app.setup.tasks.SetupCompleteTask;
import app.util.AppUtil;
import app.util.DeviceOwnerUtil;
import app.util.Logger;
import com.syneren.android.mdm.control.ControlServiceClient;
import device.policy.DeviceProfile;
import kiosk.KioskController;
import provisioning.ProvisioningParams;
import reflect.PushManager;
import results.AccountResult;
import results.AccountUpdateResult;
import results.AttestationResult;
import results.AuthTokenResult;
import results.DeviceRegistrationResult;
import results.InitialSettingsResult;
import results.SetupCompleteResult;
import setup.SetupCallback;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Implements SetupCallback so that each task it creates reports its result back here; every
 * callback except onInitialSettingProfileComplete and onPushRegistered ends in finishTask.
 */
public class RegisterScenario implements SetupCallback {

    /**
     * Picked by resolveScenarioType and mapped by buildTaskQueue to one of the static task arrays;
     * Unknown covers both a profile not fetched yet and a profile matching none of the managed
     * modes.
     */
    private enum ScenarioType {
        Unknown,
        NormalLegacy,
        NoGooglePlayLegacy,
        DeviceOwner,
        Comp,
        Dedicated,
        WorkProfile
    }

    /**
     * Fixed once in the constructor from the device's current management state; it decides both
     * the account type and whether the scenario depends on the profile at all.
     */
    private enum OwnerMode {
        DeviceAdmin,
        DeviceOwner,
        ProfileOwner
    }

    /**
     * Only ManagedGooglePlayAccount switches on the managed token and account steps in
     * isTaskNeeded; the other values only record what was detected.
     */
    private enum AccountType {
        GooglePlayAccount,
        NoGooglePlay,
        ManagedGoogleAccount,
        ManagedGooglePlayAccount
    }

    /**
     * One value per enrollment step; None is the idle value held before the first poll, and
     * executeScenario and notifyProgress do nothing for it.
     */
    private enum RegisterTask {
        None,
        PushRegister,
        GetInitialSettingProfile,
        DeviceAttestation,
        DeviceRegister,
        CreateManagedDeviceToken,
        CreateManagedProfileToken,
        AddManagedDeviceMGPA,
        AddManagedProfileMGPA,
        NotifyAccountManagedDevice,
        NotifyAccountManagedProfile,
        CreateWorkArea,
        DeviceRegistered
    }
    static final private String TAG = "SynerenRegisterScenario";

    /**
     * Without Play services there is no push step, so DeviceRegister sends the default pushType
     * and registrationId.
     */
    static final private RegisterTask[] noGooglePlayLegacyTasks = {
            RegisterTask.DeviceRegister,
            RegisterTask.DeviceRegistered
    };

    static final private RegisterTask[] normalLegacyTasks = {
            RegisterTask.PushRegister,
            RegisterTask.DeviceRegister,
            RegisterTask.DeviceRegistered
    };

    /**
     * Has no DeviceRegistered step: a successful profile fetch rebuilds the queue itself instead
     * of going through finishTask, so this list never reaches completion on its own.
     */
    static final private RegisterTask[] unknownTasks = {
            RegisterTask.PushRegister,
            RegisterTask.GetInitialSettingProfile,
    };

    /**
     * Order matters in every managed list: each Create*Token step stores the token field that the
     * Add*MGPA step right after it reads, and attestation runs before the device is registered.
     */
    static final private RegisterTask[] deviceOwnerTasks = {
            RegisterTask.DeviceAttestation,
            RegisterTask.DeviceRegister,
            RegisterTask.CreateManagedDeviceToken,
            RegisterTask.AddManagedDeviceMGPA,
            RegisterTask.NotifyAccountManagedDevice,
            RegisterTask.DeviceRegistered
    };

    static final private RegisterTask[] dedicatedTasks = {
            RegisterTask.DeviceAttestation,
            RegisterTask.DeviceRegister,
            RegisterTask.CreateManagedDeviceToken,
            RegisterTask.AddManagedDeviceMGPA,
            RegisterTask.NotifyAccountManagedDevice,
            RegisterTask.DeviceRegistered
    };

    /**
     * Runs the device-side steps first, then creates the work area before requesting the profile
     * token, so the profile steps act on the newly created profile.
     */
    static final private RegisterTask[] compTasks = {
            RegisterTask.DeviceAttestation,
            RegisterTask.DeviceRegister,
            RegisterTask.CreateManagedDeviceToken,
            RegisterTask.AddManagedDeviceMGPA,
            RegisterTask.NotifyAccountManagedDevice,
            RegisterTask.CreateWorkArea,
            RegisterTask.CreateManagedProfileToken,
            RegisterTask.AddManagedProfileMGPA,
            RegisterTask.NotifyAccountManagedProfile,
            RegisterTask.DeviceRegistered
    };

    static final private RegisterTask[] workProfileTasks = {
            RegisterTask.DeviceAttestation,
            RegisterTask.DeviceRegister,
            RegisterTask.CreateManagedProfileToken,
            RegisterTask.AddManagedProfileMGPA,
            RegisterTask.NotifyAccountManagedProfile,
            RegisterTask.DeviceRegistered
    };

    /**
     * Set once in the constructor; final because the management state is not re-read during a run.
     */
    @NonNull
    private final OwnerMode ownerMode;
    /**
     * Recomputed by start, restart and after the profile fetch, since it depends on initProfile.
     */
    @NonNull
    private ScenarioType scenarioType = ScenarioType.Unknown;

    @NonNull
    private AccountType accountType;
    @NonNull
    private final Context context;
    /**
     * Null until the profile fetch succeeds or a saved state restores it; isTaskNeeded
     * dereferences it only for steps that appear in lists used once the profile is known.
     */
    @Nullable
    private DeviceProfile initProfile;
    /**
     * Filled by onPushRegistered and passed to AccountUpdateTask in the DeviceRegister step; these
     * defaults are what is sent when no push step ran.
     */
    @NonNull
    private String pushType = "NONE";
    @NonNull
    private String registrationId = "";
    /**
     * Raw queue of RegisterTask values, replaced by buildTaskQueue and emptied by stop; it must be
     * Serializable for saveState, which the ArrayDeque created here is.
     */
    @Nullable
    private Queue taskQueue;

    /**
     * Shown to the listener on completion; set only after a successful profile fetch on a device
     * with a provisioning account, so otherwise it stays null.
     */
    @Nullable
    private String accountMessage;

    /**
     * Each task field keeps the most recent instance of its kind so cancelTasks can cancel
     * whatever is still running.
     */
    @Nullable
    private AddAndroidForWorkTask addMgpaTask;

    @Nullable
    private RegisterDeviceTask notifyAccountTask;
    @Nullable
    private CreateAuthTokenTask createTokenTask;
    @Nullable
    private InitialSettingsTask initialSettingTask;
    @Nullable
    private AccountUpdateTask deviceRegisterTask;
    @Nullable
    private AttestationTask attestationTask;

    @Nullable
    private SetupCompleteTask registeredTask;
    /**
     * Listens for the work area provisioning result; non-null only between construction and stop.
     */
    @Nullable
    private ProvisioningReceiver provisioningReceiver;
    /**
     * Set by onCreateAuthTokenComplete and read by the following Add*MGPA step; in the Comp list
     * the profile token overwrites the device token once the device steps are done.
     */
    @Nullable
    private String token;

    /**
     * Becomes null once the queue is drained and polled; null and None both make executeScenario a
     * no-op.
     */
    @Nullable
    private RegisterTask executingTask = RegisterTask.None;

    /**
     * Cleared by stop so that results arriving after an error, completion or cancel are ignored by
     * finishTask, notifyProgress and executeScenario.
     */
    private boolean running = false;

    /**
     * Receives progress, input lock, errors and completion; most methods dereference it, so it has
     * to be set while a run is active.
     */
    @Nullable
    private ProvisioningParams listener;


    public RegisterScenario(
            @NonNull Context context,
            @NonNull ProvisioningParams listener
    ) {
        this.context = context;
        // The managed profile check comes first, so a work profile is a ProfileOwner even if the
        // device owner check would also pass.
        if (DeviceOwnerUtil.isManagedProfile(context)) {
            ownerMode = OwnerMode.ProfileOwner;
        } else if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            ownerMode = OwnerMode.DeviceOwner;
        } else {
            ownerMode = OwnerMode.DeviceAdmin;
        }
        this.listener = listener;

        // Hands a ForwardingCallback wrapping this scenario to the push wrapper before any step
        // runs, so a push result can reach this object.
        SynerenPushBroadcastReceiver.initPushWrapper(context, new ForwardingCallback(this));

        // Registered at construction rather than in the CreateWorkArea step, so the broadcast
        // cannot arrive before the receiver exists; stop unregisters it.
        registerProvisioningReceiver(context);
    }

    /**
     * Counterpart of saveState: the queue is not rebuilt; resume re-executes the restored
     * executingTask from the start instead of polling a new one.
     */
    public void restart(@NonNull Bundle savedInstanceState) {
        Logger.debug(TAG, "scenario restart");
        running = true;
        restoreState(savedInstanceState);

        // Types are not saved, so they are recomputed here; resolveScenarioType reads initProfile,
        // which is why restoreState must run first.
        accountType = resolveAccountType();
        scenarioType = resolveScenarioType();

        listener.setInputEnabled(false);
        resume();
    }

    private void restoreState(@NonNull Bundle bundle) {
        // Keys must match those written by saveState; a missing key yields null for that field.
        taskQueue = (Queue) bundle.getSerializable("queue_bundle_key");
        executingTask = (RegisterTask) bundle.getSerializable("executing_task_bundle_key");

        initProfile = (DeviceProfile) bundle.getSerializable("initialize_profile_bundle_key");
        pushType = bundle.getString("push_type_bundle_key");
        registrationId = bundle.getString("registration_id_bundle_key");
        token = bundle.getString("token_bundle_key");
    }

    /**
     * Stores everything restart needs to continue; the task objects themselves are not saved, so
     * any running task's result is lost and the step is re-run.
     */
    public void saveState(@NonNull Bundle outState) {
        outState.putSerializable("queue_bundle_key", (Serializable) taskQueue);
        outState.putSerializable("executing_task_bundle_key", executingTask);

        outState.putSerializable("initialize_profile_bundle_key", initProfile);
        outState.putString("push_type_bundle_key", pushType);
        outState.putString("registration_id_bundle_key", registrationId);
        outState.putString("token_bundle_key", token);
    }

    /**
     * On a managed device at first start initProfile is still null, so the scenario resolves to
     * Unknown and only the push and profile steps are queued.
     */
    public void start() {
        Logger.debug(TAG, "scenario start");
        running = true;

        accountType = resolveAccountType();
        scenarioType = resolveScenarioType();

        // Input stays disabled for the whole run; the listener's onComplete or onError is the
        // point where the run ends.
        listener.setInputEnabled(false);

        buildTaskQueue(scenarioType);

        runNextTask();
    }

    /**
     * Sets running to false before clearing so that any callback arriving later sees a stopped
     * scenario.
     */
    public void stop() {
        running = false;

        // clearQueue dereferences the queue, so stop assumes start or restart has built or
        // restored it.
        clearQueue();
        unregisterProvisioningReceiver();
    }

    private void unregisterProvisioningReceiver() {
        if (provisioningReceiver != null) {
            // Nulling the field after unregistering makes a second stop skip the unregister call.
            context.unregisterReceiver(provisioningReceiver);
            provisioningReceiver = null;
        }
    }

    /**
     * Shows the progress text for the restored step before starting it again.
     */
    private void resume() {
        notifyProgress();
        executeScenario();
    }

    /**
     * Always creates a fresh queue, so any steps left from the previous scenario are discarded;
     * push values and token are kept in their fields.
     */
    private void buildTaskQueue(@NonNull ScenarioType scenarioType) {
        taskQueue = new ArrayDeque();
        // Stays empty only for a scenario value without a case here; every current value has one.
        RegisterTask[] tasks = {};

        switch (scenarioType) {
            case NormalLegacy:
                tasks = normalLegacyTasks;
                break;
            case NoGooglePlayLegacy:
                tasks = noGooglePlayLegacyTasks;
                break;
            case DeviceOwner:
                tasks = deviceOwnerTasks;
                break;
            case Dedicated:
                tasks = dedicatedTasks;
                break;
            case Comp:
                tasks = compTasks;
                break;
            case WorkProfile:
                tasks = workProfileTasks;
                break;
            case Unknown:
                tasks = unknownTasks;
                break;
        }

        // Only queue the tasks that the initial setting profile requires
        for (RegisterTask task : tasks) {
            if (!isTaskNeeded(task)) {
                continue;
            }
            taskQueue.add(task);
        }
    }

    /**
     * Returns true for any step not listed here, so the push, profile, register and final steps
     * are always kept.
     */
    private boolean isTaskNeeded(@NonNull RegisterTask task) {
        boolean isNeeded = true;

        switch (task) {
            case DeviceAttestation:
                isNeeded = initProfile.isAttestationEnabled();
                break;
            case CreateManagedDeviceToken:
            case AddManagedDeviceMGPA:
                // Both device token steps share one condition, so an Add step is never queued
                // without the token step before it.
                isNeeded = initProfile.shouldManagePersonalApps() &&
                        accountType == AccountType.ManagedGooglePlayAccount;
                break;
            case CreateManagedProfileToken:
            case AddManagedProfileMGPA:
                // With BYOD or COPE the profile steps need a ManagedGooglePlayAccount; otherwise
                // area division alone decides. Example: BYOD on with a ManagedGoogleAccount skips
                // both steps while NotifyAccountManagedProfile is still queued.
                if (initProfile.isByodEnabled() || initProfile.isCopeEnabled()) {
                    isNeeded =  accountType == AccountType.ManagedGooglePlayAccount;
                } else {
                    isNeeded = initProfile.isAreaDivisionEnabled();
                }
                break;
            case NotifyAccountManagedDevice:
                isNeeded = initProfile.shouldManagePersonalApps();
                break;
            case NotifyAccountManagedProfile:
            case CreateWorkArea:
                // Notifying for the profile and creating the work area are kept whenever any
                // profile mode is on, independent of the account type.
                isNeeded = initProfile.isAreaDivisionEnabled() ||
                        initProfile.isByodEnabled() ||
                        initProfile.isCopeEnabled();
                break;
            default:
                break;
        }
        return isNeeded;
    }

    /**
     * Only starts the current step and returns; the step's completion callback decides what runs
     * next.
     */
    private void executeScenario() {
        Logger.debug(TAG, "start executeScenario");
        // A null step means the queue has been drained; a stopped scenario starts nothing.
        if (executingTask == null || !running) {
            return;
        }

        Logger.debug(TAG, "execute:" + executingTask.name());

        switch (executingTask) {
            case None:
                break;

            case PushRegister:
                // No task object is kept for this step, so cancelTasks has nothing to cancel for
                // it; onPushRegistered advances the queue.
                PushManager.registerPush();
                break;

            case GetInitialSettingProfile:
                initialSettingTask = new InitialSettingsTask(context, this);
                initialSettingTask.execute();
                break;

            case DeviceAttestation:
                // The attestation level comes from the fetched profile, which every list
                // containing this step requires.
                attestationTask = new AttestationTask(
                        context,
                        initProfile.getAttestationLevel(),
                        this
                );
                attestationTask.execute();
                break;

            case DeviceRegister:
                // Uses the push values stored by onPushRegistered; in the NoGooglePlayLegacy list
                // they are still "NONE" and the empty string.
                deviceRegisterTask = new AccountUpdateTask(
                        context,
                        this,
                        pushType,
                        registrationId
                );
                deviceRegisterTask.execute();
                break;

            case CreateManagedDeviceToken:
                EnrollmentType enrollmentKind;
                // COMP takes precedence over dedicated, and device_owner is the fallback when
                // neither applies.
                if (ControlServiceClient.isCompMode(context)) {
                    enrollmentKind = EnrollmentType.comp;
                } else if (KioskController.isDedicatedDevice(context)) {
                    enrollmentKind = EnrollmentType.dedicated;
                } else {
                    enrollmentKind = EnrollmentType.device_owner;
                }
                createTokenTask = new CreateAuthTokenTask(
                        context,
                        this,
                        ManagementMode.managedDevice,
                        enrollmentKind
                );
                createTokenTask.execute();
                break;

            case CreateManagedProfileToken:
                // Reuses the variable declared in the previous case, since all cases share one
                // switch scope; BYOD and COPE are checked only after COMP and dedicated.
                if (ControlServiceClient.isCompMode(context)) {
                    enrollmentKind = EnrollmentType.comp;
                } else if (KioskController.isDedicatedDevice(context)) {
                    enrollmentKind = EnrollmentType.dedicated;
                } else if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
                    enrollmentKind = EnrollmentType.byod;
                } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                    enrollmentKind = EnrollmentType.cope;
                } else {
                    enrollmentKind = EnrollmentType.device_owner;
                }

                createTokenTask = new CreateAuthTokenTask(
                        context,
                        this,
                        ManagementMode.managedProfile,
                        enrollmentKind
                );
                createTokenTask.execute();
                break;

            case AddManagedDeviceMGPA:
                // Logs only whether a token exists, never its value.
                Logger.debug(TAG, "token = " + (token != null ? "<hidden>" : null));
                // The token comes from the CreateManagedDeviceToken step just before; isTaskNeeded
                // queues both or neither.
                addMgpaTask = new AddAndroidForWorkTask(
                        context,
                        this,
                        ManagementMode.managedDevice,
                        token
                );
                addMgpaTask.execute();
                break;

            case AddManagedProfileMGPA:
                Logger.debug(TAG, "token = " + (token != null ? "<hidden>" : null));
                addMgpaTask = new AddAndroidForWorkTask(
                        context,
                        this,
                        ManagementMode.managedProfile,
                        token
                );
                addMgpaTask.execute();
                break;

            case NotifyAccountManagedDevice:
                // The same task class serves both notify steps, differing only in the management
                // mode passed.
                notifyAccountTask = new RegisterDeviceTask(
                        context,
                        this,
                        ManagementMode.managedDevice
                );
                notifyAccountTask.execute();
                break;

            case NotifyAccountManagedProfile:
                notifyAccountTask = new RegisterDeviceTask(
                        context,
                        this,
                        ManagementMode.managedProfile
                );
                notifyAccountTask.execute();
                break;

            case CreateWorkArea:
                // No task object is created; completion arrives through ProvisioningReceiver,
                // which calls onProfileOwnerProvisioned and then finishTask.
                listener.startCreateWorkArea();
                break;

            case DeviceRegistered:
                // Always the last step of the lists that contain it, so its success empties the
                // queue and finishTask reports completion.
                registeredTask = new SetupCompleteTask(context, this);
                registeredTask.execute();
                break;
        }
    }

    /**
     * The poll must come first so that the progress text and the executed step refer to the same
     * task.
     */
    private void runNextTask() {
        pollNextTask();
        notifyProgress();
        executeScenario();
    }

    /**
     * Maps the current step to a progress string; it is public so a caller can re-show the text,
     * and does nothing once stopped.
     */
    public void notifyProgress() {
        if (executingTask == null || !running) {
            return;
        }

        String message = "";
        switch (executingTask) {
            case None:
                return;

            case PushRegister:
                message = context.getString(R.string.register_progress_dialog_message);
                break;

            case GetInitialSettingProfile:
                message = context.getString(R.string.register_progress_dialog_message);
                break;

            case DeviceAttestation:
                message = context.getString(R.string.attestation_progress_dialog_message);
                break;

            case DeviceRegister:
                message = context.getString(R.string.register_progress_dialog_message);
                break;

            case CreateManagedDeviceToken:
                // In COMP mode the device steps cover the personal side, hence the personal
                // variants of the text.
                if (ControlServiceClient.isCompMode(context)) {
                    message = context.getString(R.string.personal_create_account_progress_dialog_message);
                } else {
                    message = context.getString(R.string.create_account_progress_dialog_message);
                }
                break;

            case CreateManagedProfileToken:
                message = context.getString(R.string.work_create_account_progress_dialog_message);
                break;

            case AddManagedDeviceMGPA:
                if (ControlServiceClient.isCompMode(context)) {
                    message = context.getString(R.string.personal_add_account_progress_dialog_message);
                } else {
                    message = context.getString(R.string.add_account_progress_dialog_message);
                }
                break;

            case AddManagedProfileMGPA:
                message = context.getString(R.string.work_add_account_progress_dialog_message);
                break;

            case NotifyAccountManagedDevice:
                // Without a provisioning account the device waits instead of adding an account, so
                // the waiting text is shown.
                if (DeviceOwnerUtil.hasAfwProvisioningAccount(context)) {
                    if (ControlServiceClient.isCompMode(context)) {
                        message = context.getString(R.string.personal_add_account_progress_dialog_message);
                    } else {
                        message = context.getString(R.string.add_account_progress_dialog_message);
                    }
                } else {
                    message = context.getString(R.string.device_managed_waiting_progress_dialog_message);
                }
                break;

            case NotifyAccountManagedProfile:
                if (DeviceOwnerUtil.hasAfwProvisioningAccount(context)) {
                    message = context.getString(R.string.work_add_account_progress_dialog_message);
                } else {
                    message = context.getString(R.string.device_managed_waiting_progress_dialog_message);
                }
                break;
            case CreateWorkArea:
                message = context.getString(R.string.create_work_area_progress_dialog_message);
                break;

            case DeviceRegistered:
                // A scenario with no case here, such as Unknown, leaves the message empty and an
                // empty string is shown.
                switch (scenarioType) {
                    case NormalLegacy:
                    case NoGooglePlayLegacy:
                        message = context.getString(R.string.registered_progress_dialog_message);
                        break;

                    case DeviceOwner:
                    case Dedicated:
                    case Comp:
                    case WorkProfile:
                        message = context.getString(R.string.device_managed_waiting_progress_dialog_message);
                        break;
                }
                break;
        }
        listener.showProgress(message);
    }

    /**
     * Device owner and profile owner resolve the same way, by the presence of a provisioning
     * account; a device admin depends only on Play services.
     */
    private AccountType resolveAccountType() {

        if (ownerMode == OwnerMode.DeviceOwner) {
            if (DeviceOwnerUtil.hasAfwProvisioningAccount(context)) {
                return AccountType.ManagedGooglePlayAccount;
            } else {
                return AccountType.ManagedGoogleAccount;
            }

        } else if (ownerMode == OwnerMode.ProfileOwner) {
            if (DeviceOwnerUtil.hasAfwProvisioningAccount(context)) {
                return AccountType.ManagedGooglePlayAccount;
            } else {
                return AccountType.ManagedGoogleAccount;
            }

        } else {
            if (AppUtil.isPlayServicesAvailable(context)) {
                return AccountType.GooglePlayAccount;
            } else {
                return AccountType.NoGooglePlay;
            }
        }
    }

    /**
     * For a device admin the result ignores the profile; every other mode needs initProfile and
     * returns Unknown until it is set.
     */
    private ScenarioType resolveScenarioType() {

        if (ownerMode == OwnerMode.DeviceAdmin) {
            if (AppUtil.isPlayServicesAvailable(context)) {
                return ScenarioType.NormalLegacy;
            } else {
                return ScenarioType.NoGooglePlayLegacy;
            }

        } else {
            if (initProfile == null) {
                return ScenarioType.Unknown;
            }

            // A managed profile wins over all profile flags; after that standard mode is checked
            // before dedicated and area division.
            if (DeviceOwnerUtil.isManagedProfile(context)) {
                return ScenarioType.WorkProfile;
            } else if (initProfile.isStandardMode()) {
                return ScenarioType.DeviceOwner;
            } else if (initProfile.isDedicatedEnabled()) {
                return ScenarioType.Dedicated;
            } else if (initProfile.isAreaDivisionEnabled()) {
                return ScenarioType.Comp;
            } else {
                return ScenarioType.Unknown;
            }
        }
    }

    /**
     * Success of the register step advances the queue through finishTask.
     */
    @Override
    public void onRegisterComplete(@NonNull AccountUpdateResult result) {
        Logger.debug(TAG, "onRegisterComplete");
        Logger.debug(TAG, "result = " + result.isSuccess());
        finishTask(result.isSuccess(), result.getMessage(context));
    }

    @Override
    public void onDeviceAttestationComplete(@NonNull AttestationResult result) {
        Logger.debug(TAG, "onDeviceAttestationComplete");
        Logger.debug(TAG, "isSuccess = " + result.isSuccess());
        Logger.debug(TAG, "isResult  = " + result.isResult());

        String message = attestationMessage(result);
        // Advances on the attestation verdict, not just on the call succeeding: a successful call
        // with a failed verdict stops the run.
        finishTask(result.isResult(), message);
    }

    @NonNull
    private String attestationMessage(@NonNull AttestationResult result) {
        String message;
        if (result.isSuccess()) {
            message = result.isResult() ? "" :
                    context.getString(R.string.attestation_result_error_message_dialog);
        } else {
            message = result.getMessage(context);
        }
        return message;
    }

    @Override
    public void onInitialSettingProfileComplete(@NonNull InitialSettingsResult result) {
        Logger.debug(TAG, "onInitialSettingProfileComplete");
        Logger.debug(TAG, "result = " + result.isSuccess());
        // On success the profile is stored first, because resolveScenarioType, buildTaskQueue and
        // isTaskNeeded all read it.
        if (result.isSuccess()) {
            initProfile = result.getProfile();

            // Without a provisioning account accountMessage is left as it was, which is null
            // unless an earlier fetch set it.
            if (DeviceOwnerUtil.hasAfwProvisioningAccount(context)) {
                String accountId = initProfile.getPersonIdentifier();
                if (!TextUtils.isEmpty(accountId)) {
                    String format = context.getResources()
                            .getString(R.string.message_used_syneren_account);
                    // The format string takes the profile's person identifier as its argument.
                    accountMessage = String.format(format, accountId);
                } else {
                    accountMessage = null;
                }
            }
            // Replaces the push and fetch queue with the scenario's own list and starts its first
            // step.
            scenarioType = resolveScenarioType();
            buildTaskQueue(scenarioType);
            runNextTask();
        } else {
            // Stops before notifying so that the listener sees a stopped scenario; a rejected
            // profile gets its own callback instead of a generic error.
            stop();

            if (result.isRejected()) {
                listener.onInitialSettingRejected();
            } else {
                listener.onError(result.getMessage(context));
            }
        }
    }

    @Override
    public void onAndroidEnterpriseDevicesComplete(@NonNull DeviceRegistrationResult result) {
        Logger.debug(TAG, "onAndroidEnterpriseDevicesComplete");
        Logger.debug(TAG, "result = " + result.isSuccess());

        // Result of either notify step, managed device or managed profile.
        finishTask(result.isSuccess(), result.getMessage(context));
    }

    /**
     * Stores the values before advancing, so the DeviceRegister step, now or after the queue is
     * rebuilt, sends them; it calls runNextTask directly rather than finishTask.
     */
    @Override
    public void onPushRegistered(@NonNull String type, @NonNull String id) {
        Logger.debug(TAG, "onPushRegistered");
        Logger.debug(TAG, "registrationId = " + id);
        pushType = type;
        registrationId = id;
        runNextTask();
    }

    @Override
    public void onPushRegistFailure(@NonNull String error) {
        Logger.debug(TAG, "onPushRegistFailure");
        Logger.debug(TAG, "error = " + error);

        // The fixed dialog text is prepended to the raw error before it reaches the listener.
        error = context.getString(R.string.firebase_registration_error_dialog_message) + error;
        finishTask(false, error);
    }

    @Override
    public void onCreateAuthTokenComplete(@NonNull AuthTokenResult result) {
        Logger.debug(TAG, "onCreateAuthTokenComplete");
        Logger.debug(TAG, "result = " + result.isSuccess());
        // The token is replaced only on success; a failure stops the run through finishTask
        // anyway.
        if (result.isSuccess()) {
            Logger.debug(TAG, "token = " + (result.getToken() != null ? "<hidden>" : null));
            token = result.getToken();
        }
        finishTask(result.isSuccess(), result.getMessage(context));
    }

    @Override
    public void onAddAndroidForWorkComplete(@NonNull AccountResult result) {
        Logger.debug(TAG, "onAddAndroidForWorkComplete");
        Logger.debug(TAG, "result = " + result.isSuccess());

        finishTask(result.isSuccess(), result.getMessage(context));
    }

    @Override
    public void onRegisteredComplete(@NonNull SetupCompleteResult result) {
        Logger.debug(TAG, "onRegisteredComplete");
        Logger.debug(TAG, "result = " + result.isSuccess());

        finishTask(result.isSuccess(), result.getMessage(context));
    }

    /**
     * Central step result handler: ignored once stopped, advances on success, and on failure stops
     * and passes the message to the listener.
     */
    private void finishTask(boolean success, @Nullable String message) {
        if (!running) {
            return;
        }
        if (success) {
            // An empty queue means the step that just finished was the last one, so the run is
            // complete.
            if (taskQueue.isEmpty()) {
                stop();
                listener.onComplete(success, accountMessage);
            } else {
                runNextTask();
            }
        } else {
            // Stopping first clears the queue and receiver, so no further step runs after an
            // error.
            stop();
            listener.onError(message);
        }
    }

    /**
     * Cancels every task object created so far; the push and work area steps have no task object
     * and are not affected here.
     */
    public void cancelTasks() {
        if (addMgpaTask != null) {
            addMgpaTask.cancel(true);
        }

        if (notifyAccountTask != null) {
            notifyAccountTask.cancel(true);
        }

        if (createTokenTask != null) {
            createTokenTask.cancel(true);
        }

        if (initialSettingTask != null) {
            initialSettingTask.cancel(true);
        }

        if (deviceRegisterTask != null) {
            deviceRegisterTask.cancel(true);
        }

        if (attestationTask != null) {
            attestationTask.cancel(true);
        }

        if (registeredTask != null) {
            registeredTask.cancel(true);
        }
    }

    /**
     * Cancels only the final task and skips it when already cancelled.
     */
    public void cancelRegisteredTask() {
        if (registeredTask != null && !registeredTask.isCancelled()) {
            registeredTask.cancel(true);
        }
    }

    private void pollNextTask() {
        // poll returns null on an empty queue, which executeScenario and notifyProgress treat as
        // nothing to do.
        executingTask = (RegisterTask) taskQueue.poll();
    }

    private void clearQueue() {
        taskQueue.clear();
    }

    /**
     * Listens only for the work area provisioning action used by ProvisioningReceiver.
     */
    private void registerProvisioningReceiver(@NonNull Context context) {
        IntentFilter filter = new IntentFilter("com.syneren.android.mdm.PROFILE_OWNER_PROVISIONING_COMPLETE");
        provisioningReceiver = new ProvisioningReceiver();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        context.registerReceiver(provisioningReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Completes the CreateWorkArea step; because finishTask checks running, a result after stop is
     * ignored.
     */
    public void onProfileOwnerProvisioned(boolean result) {
        Logger.debug(TAG, "onProfileOwnerProvisioningComplete");
        Logger.debug(TAG, "result = " + result);

        // A failed result carries a fixed error text; success carries an empty message, which
        // finishTask does not use on success.
        String message = !result ? context.getString(R.string.create_work_area_error_dialog_message) : "";
        finishTask(result, message);
    }

    /**
     * Allows swapping the listener, for example when its owner is recreated; it must be set again
     * before the scenario calls back.
     */
    public void setListener(@Nullable ProvisioningParams listener) {
        this.listener = listener;
    }

    /**
     * Passes task events straight to the listener without changing scenario state.
     */
    @Override
    public void onTaskEvent() {
        listener.onTaskEvent();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Inner class so it can call onProfileOwnerProvisioned on the enclosing scenario.
     */
    private class ProvisioningReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Rechecks the action although the filter already limits it, and ignores intents
                // without one.
                if (!TextUtils.isEmpty(action) && action.equals("com.syneren.android.mdm.PROFILE_OWNER_PROVISIONING_COMPLETE")) {
                    // A missing extra defaults to false, so it is treated as a failed
                    // provisioning.
                    boolean isSuccess = intent.getBooleanExtra("profile_provisioning_result", false);
                    onProfileOwnerProvisioned(isSuccess);
                }
            }
        }
    }
}
