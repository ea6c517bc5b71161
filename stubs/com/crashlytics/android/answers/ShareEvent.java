// Stand-in for Fabric Answers' ShareEvent.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
    public ShareEvent putMethod(String value) { return put("method", value); }
    public ShareEvent putContentId(String value) { return put("contentId", value); }
    public ShareEvent putContentName(String value) { return put("contentName", value); }
    public ShareEvent putContentType(String value) { return put("contentType", value); }
}
