// Stand-in for the Branch SDK's BranchUniversalObject: keeps what it is given; the short link is built locally (no network).
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects content fields through chained setters; the title, description, image, index mode and
 * metadata are stored but never used when the link is built.
 */
public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE { PUBLIC }

    public String canonicalIdentifier;
    public String title;
    public String description;
    public String imageUrl;
    public CONTENT_INDEX_MODE indexMode;
    public final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties properties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority("share.link.example").appendPath(canonicalIdentifier)
                .appendQueryParameter("~feature", properties.feature).appendQueryParameter("~channel", properties.channel);
        for (Map.Entry<String, String> param : properties.controlParams.entrySet()) {
            link.appendQueryParameter(param.getKey(), param.getValue());
        }
        // Unlike the SDK, which asks Branch's servers for the short link and answers later, the
        // callback runs at once on the calling thread with a local URL and a null error.
        callback.onLinkCreate(link.build().toString(), null);
    }
}
