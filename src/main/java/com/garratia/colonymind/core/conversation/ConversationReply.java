package com.garratia.colonymind.core.conversation;

/** Parsed result of one player-conversation turn (fields filled for both languages). */
public final class ConversationReply {

    public String replyEn = "";
    public String replyFr = "";
    /** How much the colonist believes what the player just claimed, 0..1. */
    public double believed = 0.5;
    /** Mood nudge requested by the reply, -1..1. */
    public double moodShift = 0.0;
    public String rememberEn; // null/empty = nothing to remember
    public String rememberFr;

    /**
     * A reply is valid if either language has text.
     */
    public boolean valid() {
        return (replyEn != null && !replyEn.isEmpty()) || (replyFr != null && !replyFr.isEmpty());
    }

    /** Reply in the requested language, falling back to whichever is present. */
    public String reply(boolean fr) {
        // Never returns null; if both languages are empty it returns "".
        String r = fr ? replyFr : replyEn;
        if (r == null || r.isEmpty()) {
            r = fr ? replyEn : replyFr;
        }
        return r == null ? "" : r;
    }
}
