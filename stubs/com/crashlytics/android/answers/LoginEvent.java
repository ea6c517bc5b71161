// Stand-in for Fabric Answers' LoginEvent.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putMethod(String value) { return put("method", value); }
    public LoginEvent putSuccess(boolean value) { return put("success", value); }
}
