// Stand-in for Fabric Answers' RatingEvent.
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {
    public RatingEvent putContentId(String value) { return put("contentId", value); }
    public RatingEvent putContentName(String value) { return put("contentName", value); }
    public RatingEvent putContentType(String value) { return put("contentType", value); }
    public RatingEvent putRating(int value) { return put("rating", value); }
}
