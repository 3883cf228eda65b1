package com.garratia.colonymind.core.gossip;

import java.util.ArrayList;
import java.util.List;

/** What came out of a gossip exchange. */
public final class GossipReport {
    public String speakerId;
    public String listenerId;
    /** Human-readable lines of what was shared. */
    public final List<String> sharedFacts = new ArrayList<>();
    /** Number of facts the listener adopted as its own hearsay edges. */
    public int adopted = 0;
    /** Facts the speaker distorted on the way out. */
    public int distorted = 0;
    /** Whether the listener's FRIEND_OF bond to the speaker ended above 0.5. */
    public boolean bonded = false;

    /**
     * True once any fact was shared, even if none was adopted.
     */
    public boolean happened() { return !sharedFacts.isEmpty(); }

    /** One line suitable for the event log. */
    public String headline() {
        if (!happened()) return "(nothing worth saying)";
        // The first line is the fact with the highest tell score.
        return sharedFacts.get(0);
    }
}
