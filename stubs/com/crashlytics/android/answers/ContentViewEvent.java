// Stand-in for Fabric Answers' ContentViewEvent.
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent putContentId(String value) { return put("contentId", value); }
    public ContentViewEvent putContentName(String value) { return put("contentName", value); }
    public ContentViewEvent putContentType(String value) { return put("contentType", value); }
}
