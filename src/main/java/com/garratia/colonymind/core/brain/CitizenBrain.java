package com.garratia.colonymind.core.brain;

import com.garratia.colonymind.core.gossip.GossipProtocol;
import com.garratia.colonymind.core.gossip.GossipReport;
import com.garratia.colonymind.core.graph.GraphMaintenanceConfig;
import com.garratia.colonymind.core.graph.KnowledgeGraph;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.MoodState;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptionEngine;
import com.garratia.colonymind.core.personality.CityStyles;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.PersonalityFactory;
import com.garratia.colonymind.core.personality.StyleProfile;
import com.garratia.colonymind.core.rag.GraphRAG;
import com.garratia.colonymind.core.rag.MemoryQuery;
import com.garratia.colonymind.core.rag.RecalledFact;
import com.garratia.colonymind.core.util.Rng;

import java.util.List;

/**
 * A colonist's brain.
 *
 * It bundles everything one citizen knows and feels: its knowledge graph, its
 * mood, its personality, and the engines that act on them. Callers feed it
 * {@link Percept} events and read back recalled memories.
 */
public final class CitizenBrain {

    public final String citizenId;
    /** The colonist's cultural city style (see {@code CityStyles}); drives personality. */
    public String styleId;
    public final Personality personality;
    public final MoodState mood;
    public final KnowledgeGraph graph;
    /** This colonist's spoken-language mode (persisted). Default English. */
    public Lang lang = Lang.EN;

    private final PerceptionEngine perception;
    private final GraphRAG rag;
    private final GraphMaintenanceConfig maintenance = GraphMaintenanceConfig.defaults();
    private long lastMaintenance = 0L;
    private long maintenanceInterval = 6000L;

    private CitizenBrain(String citizenId, String styleId, Personality personality) {
        this.citizenId = citizenId;
        this.styleId = styleId;
        this.personality = personality;
        this.mood = new MoodState();
        // The mood starts at the personality's own baseline, so a fresh brain is already at rest
        // and the first drift has nothing to pull.
        this.mood.baseline = personality.moodBias();
        this.mood.valence = mood.baseline;
        this.graph = new KnowledgeGraph();
        // The noise seed comes only from the citizen id, so a brain rebuilt through rehydrate gets
        // the same perception noise as the one first created.
        long noise = Rng.seedFromString(citizenId) ^ 0x5bd1e995L;
        this.perception = new PerceptionEngine(graph, personality, mood, noise);
        this.rag = new GraphRAG(graph);
    }

    /** Create a fresh brain for a colonist given the colony's raw city style. */
    public static CitizenBrain create(String citizenId, String rawColonyStyle) {
        StyleProfile style = CityStyles.resolve(rawColonyStyle);
        Personality p = PersonalityFactory.create(citizenId, style);
        // The stored style id is the resolved profile's id, not the raw colony string passed in.
        return new CitizenBrain(citizenId, style.id, p);
    }

    /** Rehydrate with a previously-deserialized personality and empty graph (codec fills it). */
    public static CitizenBrain rehydrate(String citizenId, String styleId, Personality personality) {
        // Skips PersonalityFactory and starts with an empty graph and the personality's baseline
        // mood; the caller must overwrite mood, maintenance time and graph afterwards.
        return new CitizenBrain(citizenId, styleId, personality);
    }

    // --- Lifecycle ---------------------------------------------------------

    /** Feed an in-world experience. */
    public void perceive(Percept p) {
        perception.perceive(p);
    }

    /** Periodic maintenance: drifts mood toward baseline and decays/prunes the graph. */
    public void tick(long now) {
        // Mood drifts on every tick, but graph decay runs at most once per interval. With
        // lastMaintenance 0, a tick at 5999 skips decay, 6000 runs it, and the next run needs now
        // >= 12000.
        mood.driftToBaseline(now, 6000.0);
        if (now - lastMaintenance >= maintenanceInterval) {
            graph.decayAndPrune(now, maintenance);
            lastMaintenance = now;
        }
    }

    // --- Query -------------------------------------------------------------

    public List<RecalledFact> recall(String context, long now, int max) {
        // Uses this brain's own language mode.
        return recall(context, now, max, lang);
    }

    /** Recall rendered in {@code lang}, regardless of the brain's own mode. */
    public List<RecalledFact> recall(String context, long now, int max, Lang lang) {
        return rag.recall(new MemoryQuery(now).text(context).limit(max).lang(lang));
    }

    /** Recall focused on a specific node. */
    public List<RecalledFact> recallAbout(String focusNodeId, String context, long now, int max) {
        return rag.recall(new MemoryQuery(now).text(context).focus(focusNodeId).limit(max).lang(lang));
    }

    // --- Inter-brain exchange ---------------------------------------------

    /**
     * Run one gossip exchange with {@code listener} and return the report.
     */
    public GossipReport gossipTo(CitizenBrain listener, long now, Rng rng) {
        // Only the listener's mood is passed; the speaker's mood plays no part in the exchange.
        return GossipProtocol.exchange(graph, personality, citizenId,
                listener.graph, listener.personality, listener.citizenId,
                listener.mood, now, rng);
    }

    // --- Accessors ---------------------------------------------------------

    public PerceptionEngine perceptionEngine() {
        return perception;
    }

    public GraphRAG rag() {
        return rag;
    }

    public long lastMaintenance() {
        return lastMaintenance;
    }

    /**
     * Lets the codec restore the maintenance schedule, so a reload does not trigger decay early.
     */
    public void setLastMaintenance(long t) {
        this.lastMaintenance = t;
    }
}
