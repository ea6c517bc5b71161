// Stand-in for the Branch SDK's Branch (2.x): keeps the actions it is given so a test can see them; talks to no server.
package io.branch.referral;

import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Branch {
    private static final Branch instance = new Branch();
    public static final List<Pair<String, JSONObject>> actions = Collections.synchronizedList(new ArrayList<>());

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static Branch getInstance() {
        return instance;
    }

    public void userCompletedAction(String action, JSONObject metadata) {
        actions.add(Pair.create(action, metadata));
    }
}
