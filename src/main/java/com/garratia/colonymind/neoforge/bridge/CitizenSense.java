/*
 * Keeps a "last seen" snapshot for each citizen in a shared map keyed by colonyId:citizenId, and
 * turns changes in that citizen's state into percepts for its brain. The first observe call for a
 * key only records a baseline through prime and emits nothing. Later calls compare each probed
 * value against the snapshot, perceive a percept on the transitions each section cares about, then
 * store the new value. Every section runs inside safe, so an exception skips only that section and
 * leaves its snapshot fields as they were. forget drops an entry, so the next observe for that key
 * primes again.
 */
package com.garratia.colonymind.neoforge.bridge;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * The events sense: watches a citizen's managed state for changes and feeds them
 * into the citizen's brain as percepts.
 *
 * <p>Diffs against a per-citizen snapshot. Each field is read through a guarded probe,
 * so an API that differs across MineColonies versions degrades to "nothing observed"
 * for that event instead of breaking the scan.
 */
public final class CitizenSense {
    private CitizenSense() {}

    /**
     * Entries live until forget removes them. ConcurrentHashMap makes computeIfAbsent atomic, so
     * two calls for the same key share one Snapshot.
     */
    private static final Map<String, Snapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    /** Mutable "last seen" values; -1 means unknown. */
    private static final class Snapshot {
        /**
         * Stays false until prime has filled the baseline, which is why the first observe returns
         * early.
         */
        boolean primed = false;
        String jobKey = "";
        String statusKey = "";
        boolean sick = false;
        boolean mourning = false;
        boolean hungry = false;
        /**
         * A negative value means no XP has been read yet. The growth check needs it to be at least
         * zero before it can fire.
         */
        double skillXp = -1;
        int partnerId = -1;
        /**
         * Only ever grows, so each child id is announced once even if it later leaves getChildren.
         */
        Set<Integer> children = new HashSet<>();
        String workBuilding = "";
        String homeBuilding = "";
        Set<String> requests = new HashSet<>();
    }

    /** Observe the citizen's state and record anything that changed since last tick. */
    public static void observe(CitizenBrain brain, ICitizenData data, IColony colony, long now) {
        String key = CitizenBridge.brainKey(colony.getID(), data.getId());
        Snapshot snap = SNAPSHOTS.computeIfAbsent(key, k -> new Snapshot());
        String placeId = "colony:" + colony.getID();
        String placeLabel = CitizenBridge.safeColonyName(colony);

        // For example, a citizen who already has a job when first observed gets no JOB_ASSIGNED.
        // The job is only stored as the baseline.
        if (!snap.primed) {
            prime(snap, data, colony);
            snap.primed = true;
            return; // first observation just records a baseline
        }

        // --- job: gained work, or lost it (unemployment) ---
        safe(() -> {
            var job = data.getJob();
            String jobKey = job == null ? "" : job.getJobRegistryEntry().getKey().getPath();
            // An empty key stands for no job. Going from "" to "farmer" emits JOB_ASSIGNED with
            // label "Farmer work", and going back to "" emits JOB_LOST.
            if (!jobKey.equals(snap.jobKey)) {
                snap.jobKey = jobKey;
                if (jobKey.isEmpty()) {
                    brain.perceive(new Percept(PerceptType.JOB_LOST, now)
                        .subject("concept:unemployment", NodeType.CONCEPT, "being without work", "le chômage")
                        .place(placeId, placeLabel));
                } else {
                    brain.perceive(new Percept(PerceptType.JOB_ASSIGNED, now)
                        .subject("job:" + jobKey, NodeType.ACTIVITY, pretty(jobKey) + " work")
                        .place(placeId, placeLabel));
                }
            }
        });

        // --- visible status changes ---
        safe(() -> {
            VisibleCitizenStatus st = data.getStatus();
            String sk = st == null ? "" : st.getTranslationKey();
            // Fires only when the translation key changes. mapStatus may still emit nothing for an
            // unmatched key.
            if (!sk.equals(snap.statusKey)) { snap.statusKey = sk; mapStatus(brain, sk, now, placeId, placeLabel); }
        });

        // --- inner state: hunger (a felt need), sickness, mourning ---
        safe(() -> {
            // below 8 saturation the citizen counts as hungry.
            boolean hungry = data.getSaturation() < 8.0;
            // Edge-triggered: only the step from not hungry to hungry emits a percept. Staying
            // hungry or becoming fed emits nothing, but the flag is updated either way.
            if (hungry && !snap.hungry) brain.perceive(new Percept(PerceptType.UNHAPPY_NEED, now)
                .subject("concept:hunger", NodeType.CONCEPT, "gnawing hunger", "une faim tenaillante")
                .place(placeId, placeLabel));
            snap.hungry = hungry;
        });
        safe(() -> {
            var dh = data.getCitizenDiseaseHandler();
            boolean sick = dh != null && dh.isSick();
            // Emits in both directions: FELL_SICK on onset and RECOVERED when sickness clears.
            if (sick && !snap.sick) brain.perceive(new Percept(PerceptType.FELL_SICK, now)
                .subject("concept:illness", NodeType.CONCEPT, "a sickness", "une maladie")
                .place(placeId, placeLabel));
            else if (!sick && snap.sick) brain.perceive(new Percept(PerceptType.RECOVERED, now)
                .subject("concept:illness", NodeType.CONCEPT, "recovering", "la guérison")
                .place(placeId, placeLabel));
            snap.sick = sick;
        });
        safe(() -> {
            var mh = data.getCitizenMournHandler();
            boolean mourning = mh != null && mh.isMourning();
            // Only the onset of mourning is perceived; its end just updates the flag.
            if (mourning && !snap.mourning) brain.perceive(new Percept(PerceptType.MOURNED, now)
                .subject("concept:grief", NodeType.CONCEPT, "grief", "le chagrin")
                .place(placeId, placeLabel));
            snap.mourning = mourning;
        });

        // --- growth ---
        safe(() -> {
            var sh = data.getCitizenSkillHandler();
            // Returning here leaves skillXp untouched, so the next reading with a handler compares
            // against the old value.
            if (sh == null) return;
            // track total XP as a proxy for skill gain.
            double xp = sh.getTotalXP();
            // The gain must exceed 25 within one cycle. From 100, a reading of 125 emits nothing
            // and 126 emits SKILL_UP. Because skillXp is overwritten every time, steady gains of
            // 25 or less per cycle never fire.
            if (snap.skillXp >= 0 && xp > snap.skillXp + 25) brain.perceive(new Percept(PerceptType.SKILL_UP, now)
                .subject("concept:mastery", NodeType.CONCEPT, "growing skill", "un savoir-faire grandissant")
                .place(placeId, placeLabel));
            snap.skillXp = xp;
        });

        // --- where they belong: work + home assignment ---
        safe(() -> {
            IBuilding work = data.getWorkBuilding();
            String id = buildingId(colony.getID(), work);
            // A null building emits nothing and keeps the old id. Losing a building and later
            // getting the same one back therefore produces no new percept.
            if (work != null && !id.equals(snap.workBuilding)) {
                snap.workBuilding = id;
                brain.perceive(new Percept(PerceptType.JOB_ASSIGNED, now)
                    .subject(id, NodeType.BUILDING, work.getBuildingDisplayName())
                    .place(placeId, placeLabel));
            }
            IBuilding home = data.getHomeBuilding();
            String hid = buildingId(colony.getID(), home);
            if (home != null && !hid.equals(snap.homeBuilding)) {
                snap.homeBuilding = hid;
                brain.perceive(new Percept(PerceptType.HOME_ASSIGNED, now)
                    .subject(hid, NodeType.BUILDING, home.getBuildingDisplayName())
                    .place(placeId, placeLabel));
            }
        });

        // --- bonds: partner + children (in-world person events) ---
        safe(() -> {
            var mate = data.getPartner();
            int mateId = mate == null ? -1 : mate.getId();
            // Like buildings, losing a partner only leaves partnerId as it was; only a new
            // non-null partner id emits PARTNER_BONDED.
            if (mate != null && mateId != snap.partnerId) {
                snap.partnerId = mateId;
                brain.perceive(new Percept(PerceptType.PARTNER_BONDED, now)
                    .subject("person:" + colony.getID() + ":" + mateId, NodeType.PERSON, mate.getName())
                    .place(placeId, placeLabel));
            }
            for (Integer childId : data.getChildren()) {
                // Set.add returns true only for an id not seen before, which both detects and
                // records a new child.
                if (snap.children.add(childId)) {
                    String cname = resolveName(colony, childId);
                    brain.perceive(new Percept(PerceptType.CHILD_BORN, now)
                        .subject("person:" + colony.getID() + ":" + childId, NodeType.PERSON, cname)
                        .place(placeId, placeLabel));
                }
            }
        });

        // --- needs: open resource requests (what the job is waiting on) ---
        safe(() -> {
            IBuilding work = data.getWorkBuilding();
            // With no work building the request set is left as it is, so no REQUEST_FILLED is
            // emitted.
            if (work == null) return;
            Set<String> current = new HashSet<>();
            // Requests are tracked by their short display text. Two open requests with identical
            // text count as one.
            for (IRequest<?> req : work.getOpenRequests(data.getId())) {
                String desc = req.getShortDisplayString().getString();
                current.add(desc);
                if (!snap.requests.contains(desc)) {
                    brain.perceive(new Percept(PerceptType.REQUEST_MADE, now)
                        .subject("request:" + slug(desc), NodeType.ITEM, desc)
                        .place(placeId, placeLabel).detail("waiting on: " + desc));
                }
            }
            // Anything in the previous set but no longer open is reported as filled, using the
            // same slug so the subject id matches the REQUEST_MADE one.
            for (String prev : snap.requests) {
                if (!current.contains(prev)) {
                    brain.perceive(new Percept(PerceptType.REQUEST_FILLED, now)
                        .subject("request:" + slug(prev), NodeType.ITEM, prev)
                        .place(placeId, placeLabel));
                }
            }
            // Replacing the whole set means a request that reappears later is reported as made
            // again.
            snap.requests = current;
        });
    }

    /** Translate a transient visible status into a model percept. */
    private static void mapStatus(CitizenBrain brain, String statusKey, long now,
                                  String placeId, String placeLabel) {
        if (statusKey == null) return;
        // Checks run in order and the first match wins. A key containing both "sick" and "eat"
        // returns at the sickness check.
        String k = statusKey.toLowerCase();
        if (k.contains("sick")) return; // handled by the disease handler
        else if (k.contains("raided")) brain.perceive(new Percept(PerceptType.COLONY_RAIDED, now)
            .subject("concept:raid", NodeType.CONCEPT, "a raid on the colony", "un raid sur la colonie")
            .place(placeId, placeLabel));
        else if (k.contains("mourning")) return; // handled by mourn handler
        else if (k.contains("weather")) brain.perceive(new Percept(PerceptType.WEATHER, now)
            .subject("concept:foulweather", NodeType.CONCEPT, "foul weather", "un temps maussade")
            .place(placeId, placeLabel));
        else if (k.contains("eat")) brain.perceive(new Percept(PerceptType.ATE_FOOD, now)
            .subject("concept:meal", NodeType.CONCEPT, "a meal", "un repas")
            .place(placeId, placeLabel));
        else if (k.contains("sleep") || k.contains("house")) brain.perceive(new Percept(PerceptType.SLEPT_WELL, now)
            .subject("concept:rest", NodeType.CONCEPT, "rest at home", "du repos au foyer")
            .place(placeId, placeLabel));
    }

    /** Record the baseline without emitting events. */
    private static void prime(Snapshot snap, ICitizenData data, IColony colony) {
        // Each read mirrors the one observe uses, so the first real comparison sees consistent
        // values.
        safe(() -> { var j = data.getJob(); snap.jobKey = j == null ? "" : j.getJobRegistryEntry().getKey().getPath(); });
        safe(() -> { VisibleCitizenStatus st = data.getStatus(); snap.statusKey = st == null ? "" : st.getTranslationKey(); });
        safe(() -> { var dh = data.getCitizenDiseaseHandler(); snap.sick = dh != null && dh.isSick(); });
        safe(() -> { var mh = data.getCitizenMournHandler(); snap.mourning = mh != null && mh.isMourning(); });
        // Uses the same 8.0 saturation threshold as observe.
        safe(() -> { snap.hungry = data.getSaturation() < 8.0; });
        safe(() -> { var sh = data.getCitizenSkillHandler(); snap.skillXp = sh == null ? -1 : sh.getTotalXP(); });
        safe(() -> { var p = data.getPartner(); snap.partnerId = p == null ? -1 : p.getId(); });
        safe(() -> { for (Integer c : data.getChildren()) snap.children.add(c); });
        safe(() -> snap.workBuilding = buildingId(colony.getID(), data.getWorkBuilding()));
        safe(() -> snap.homeBuilding = buildingId(colony.getID(), data.getHomeBuilding()));
        // Stores each open request's short display text so REQUEST_MADE does not fire for requests
        // already open at baseline.
        safe(() -> { IBuilding w = data.getWorkBuilding(); if (w != null) for (IRequest<?> r : w.getOpenRequests(data.getId())) snap.requests.add(r.getShortDisplayString().getString()); });
    }

    /** Drop a citizen's snapshot (call if a citizen leaves the colony). */
    public static void forget(String brainKey) { SNAPSHOTS.remove(brainKey); }

    /**
     * Ids come from the building's position; colony 3 with a building at (10, 64, -5) gives
     * "building:3:10,64,-5". A null building gives "", matching the snapshot default.
     */
    private static String buildingId(int colonyId, IBuilding b) {
        if (b == null) return "";
        BlockPos p = b.getID();
        return "building:" + colonyId + ":" + p.getX() + "," + p.getY() + "," + p.getZ();
    }

    /**
     * Falls back to "a child" when the citizen manager has no data for the id or the lookup
     * throws.
     */
    private static String resolveName(IColony colony, int citizenId) {
        try {
            var d = colony.getCitizenManager().getCivilian(citizenId);
            return d != null ? d.getName() : "a child";
        } catch (Throwable t) { return "a child"; }
    }

    /**
     * Turns a registry path into a label, for example "wood_cutter" into "Wood cutter". An empty
     * string stays empty.
     */
    private static String pretty(String s) {
        s = s.replace('_', ' ');
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String slug(String s) {
        // Lowercases and collapses each run of non-alphanumeric characters to one underscore, so
        // "12 Oak Log" becomes "12_oak_log". Null becomes "x".
        return s == null ? "x" : s.toLowerCase().replaceAll("[^a-z0-9]+", "_");
    }

    /**
     * Declaring throws Throwable lets probes call APIs with checked exceptions without wrapping
     * them.
     */
    @FunctionalInterface private interface Probe { void run() throws Throwable; }

    /** Run a probe; swallow failures so an unfamiliar API can't break the scan. */
    private static void safe(Probe b) {
        // Catching Throwable also covers linkage errors such as NoSuchMethodError, which a plain
        // Exception catch would let through.
        try { b.run(); } catch (Throwable ignored) { }
    }
}
