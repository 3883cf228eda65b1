/*
 * Turns server-side entity events into percepts for per-citizen brains held in a BrainStore and
 * keyed by colony id and citizen id. On a citizen's tick it runs a cheap threat check every 5
 * ticks. On a slower staggered cadence it ages the brain, records sightings and rain, may gossip
 * with the nearest fellow citizen, runs the decision engine, and may show chat bubbles or consult
 * an LLM. The damage and death handlers send attack and witness percepts through a shared helper.
 * That helper creates the brain if needed and marks the store dirty so changes are persisted.
 */
package com.garratia.colonymind.neoforge.event;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.decision.BehaviorPlan;
import com.garratia.colonymind.core.decision.DecisionEngine;
import com.garratia.colonymind.core.gossip.GossipReport;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.util.Rng;
import com.garratia.colonymind.neoforge.CMConfig;
import com.garratia.colonymind.neoforge.bridge.CitizenBridge;
import com.garratia.colonymind.neoforge.bridge.CitizenSense;
import com.garratia.colonymind.neoforge.llm.LlmService;
import com.garratia.colonymind.neoforge.store.BrainStore;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Feeds citizens perception with real world events and lets them chat about it. */
public class PerceptionHandlers {

    @SubscribeEvent
    public void onCitizenTick(EntityTickEvent.Post event) {
        // Only citizens on the server side are handled, so client copies of the entity never touch
        // the store.
        if (!(event.getEntity() instanceof EntityCitizen citizen) || !(citizen.level() instanceof ServerLevel level)) return;
        ICitizenData data = citizen.getCitizenData();
        if (data == null || data.getColony() == null) return;
        IColony colony = data.getColony();
        long gameTime = level.getGameTime();
        BrainStore store = BrainStore.get(level.getServer());
        String key = CitizenBridge.brainKey(colony.getID(), data.getId());

        // hostile proximity every 5 ticks, independent of the slow perception cadence
        if ((citizen.tickCount + data.getId()) % 5 == 0) {
            // This uses peek rather than getOrCreate and does nothing on null, so a citizen
            // without a brain gets no threat reaction until its first perception pulse creates
            // one.
            CitizenBrain quick = store.peek(key);
            if (quick != null) BehaviorDriver.reactToThreats(citizen, level, quick);
        }

        // staggered so citizens do not all pulse at once
        if ((citizen.tickCount + data.getId()) % CMConfig.perceptionInterval != 0) return;

        // This runs once per perception interval per citizen; adding the citizen id to tickCount
        // offsets citizens, e.g. with interval 20, ids 3 and 4 pulse on different ticks.
        CitizenBrain brain = store.getOrCreate(key, CitizenBridge.colonyStyle(colony));
        // The language is copied on every pulse, so a changed LLM config reaches existing brains.
        brain.lang = LlmService.config().language;
        brain.tick(gameTime);
        store.setDirty();
        // The seed depends only on game time and citizen id, e.g. gameTime 100 and id 3 give
        // 110351524500 + 37035 = 110351561535, so each citizen gets its own stream on each pulse.
        Rng rng = new Rng(gameTime * 1103515245L + data.getId() * 12345L);

        AABB box = citizen.getBoundingBox().inflate(CMConfig.sightRadius);
        // Passing the citizen as the excluded entity keeps it out of its own sightings.
        List<Entity> near = level.getEntities(citizen, box, Entity::isAlive);
        int budget = CMConfig.perceptionBudget;
        EntityCitizen conversant = null;
        // This holds a squared distance, compared against talkRadius squared further down, so no
        // square root is needed.
        double dist = Double.MAX_VALUE;
        String place = "colony:" + colony.getID();
        String placeName = CitizenBridge.safeColonyName(colony);

        for (Entity e : near) {
            if (e instanceof EntityCitizen other && other != citizen) {
                double d = other.distanceToSqr(citizen);
                if (d < dist) {
                    dist = d;
                    conversant = other;
                }
            }
            // The nearest-citizen search above runs for every entity, while the budget only caps
            // how many percepts are recorded.
            if (budget <= 0) continue;
            PerceptType type = CitizenBridge.classifySight(citizen, e);
            // Entities that classifySight does not recognise are skipped without using up the
            // budget.
            if (type == null) continue;
            budget--;
            brain.perceive(new Percept(type, gameTime)
                    .subject(CitizenBridge.nodeId(e), CitizenBridge.nodeType(e),
                            CitizenBridge.nodeLabel(e), CitizenBridge.nodeLabelFr(e))
                    .place(place, placeName));
        }

        // raining right now
        if (level.isRaining() && rng.chance(0.05)) {
            brain.perceive(new Percept(PerceptType.WEATHER, gameTime)
                    .subject("concept:rain", NodeType.CONCEPT, "the rain", "la pluie")
                    .place(place, placeName));
        }

        // chance to gossip with a colleague standing close
        if (CMConfig.enableGossip && conversant != null && dist <= CMConfig.talkRadius * CMConfig.talkRadius) {
            // A partner qualifies only when the squared distance is within talkRadius squared,
            // e.g. radius 4 allows up to 16. The chance scales the personality's rate, e.g. 0.1
            // times a scale of 2 gives 0.2.
            double chance = brain.personality.gossipChance() * CMConfig.gossipRateScale;
            if (rng.chance(chance)) {
                ICitizenData partnerData = conversant.getCitizenData();
                if (partnerData != null && partnerData.getColony() != null) {
                    // The partner's key is built from its own colony, not the speaker's.
                    String otherKey = CitizenBridge.brainKey(partnerData.getColony().getID(), partnerData.getId());
                    CitizenBrain other = store.getOrCreate(otherKey,
                            CitizenBridge.colonyStyle(partnerData.getColony()));
                    // Gossip can change the partner's brain as well, which is created here if
                    // absent, so the store is marked dirty whether or not the report happened.
                    GossipReport report = brain.gossipTo(other, gameTime, rng);
                    store.setDirty();
                    // When gossip happened, the bubble appears on the partner, in about half of
                    // those cases.
                    if (report.happened() && CMConfig.showGossipBubbles && rng.chance(0.5)) {
                        partnerData.triggerInteraction(
                                new StandardInteraction(Component.literal(report.headline()), ChatPriority.CHITCHAT));
                    }
                }
            }
        }

        // a snapshot of colony facts for the decision engine
        CitizenSense.observe(brain, data, colony, gameTime);

        // pick an action over the relationship graph
        BehaviorPlan plan = DecisionEngine.decide(brain, gameTime, rng);
        // Only about 5% of pulses that yield an utterance show it as a chat bubble.
        if (plan.hasUtterance() && rng.chance(0.05)) {
            data.triggerInteraction(
                    new StandardInteraction(Component.literal(plan.utterance), ChatPriority.CHITCHAT));
        }

        // when an LLM is connected, let the citizen actually think
        if (LlmService.active() && rng.chance(0.25)) {
            // The prompt reads like "At Home. Mood: calm. Wary of a zombie." The Wary and Fond
            // parts are added only when the plan has those targets.
            String situation = "At " + placeName + ". Mood: " + brain.mood.describe() +
                    (plan.topAvoid() != null ? ". Wary of " + plan.topAvoid().label : "") +
                    (plan.topSeek() != null ? ". Fond of " + plan.topSeek().label : "") + ".";
            // The reply text is shown as a chitchat bubble on this citizen through the callback.
            LlmService.consult(level.getServer(), brain, data.getName(), situation,
                    gameTime, key, text -> data.triggerInteraction(
                            new StandardInteraction(Component.literal(text), ChatPriority.CHITCHAT)));
        }
    }

    @SubscribeEvent
    public void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity victim = event.getEntity();
        Entity cause = event.getSource().getEntity();
        long gameTime = level.getGameTime();
        BrainStore store = BrainStore.get(level.getServer());
        // Intensity grows with damage and is capped at 1, e.g. 4 damage gives 0.4 + 0.2 = 0.6, and
        // 12 or more gives 1.0.
        double strong = Math.min(1.0, 0.4 + event.getAmount() / 20.0);

        // Damage with no source entity produces no WAS_ATTACKED percept.
        if (victim instanceof EntityCitizen citizen && cause != null) {
            perceive(store, citizen, new Percept(PerceptType.WAS_ATTACKED, gameTime)
                    .subject(CitizenBridge.nodeId(cause), CitizenBridge.nodeType(cause),
                            CitizenBridge.nodeLabel(cause), CitizenBridge.nodeLabelFr(cause))
                    .place("colony:" + CitizenBridge.colonyId(citizen), colonyName(citizen))
                    .intensity(strong));
        }
        // When a citizen hurts another citizen, only the victim's percept is recorded.
        // ATTACKED_ENEMY has a fixed intensity and no place.
        if (cause instanceof EntityCitizen attacker && !(victim instanceof EntityCitizen)) {
            perceive(store, attacker, new Percept(PerceptType.ATTACKED_ENEMY, gameTime)
                    .subject(CitizenBridge.nodeId(victim), CitizenBridge.nodeType(victim),
                            CitizenBridge.nodeLabel(victim), CitizenBridge.nodeLabelFr(victim))
                    .intensity(0.6));
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity dead = event.getEntity();
        long gameTime = level.getGameTime();
        BrainStore store = BrainStore.get(level.getServer());
        // Witnesses are living citizens within 10 blocks of the dead entity's bounding box, and
        // each receives the same high-intensity percept.
        AABB box = dead.getBoundingBox().inflate(10);
        for (Entity e : level.getEntities(dead, box, x -> x instanceof EntityCitizen && x.isAlive())) {
            EntityCitizen witness = (EntityCitizen) e;
            if (witness == dead) continue;
            perceive(store, witness, new Percept(PerceptType.WITNESSED_DEATH, gameTime)
                    .subject(CitizenBridge.nodeId(dead), CitizenBridge.nodeType(dead),
                            CitizenBridge.nodeLabel(dead), CitizenBridge.nodeLabelFr(dead))
                    .place("colony:" + CitizenBridge.colonyId(witness), colonyName(witness))
                    .intensity(0.9));
        }
    }

    /**
     * This is the shared path for the event handlers. It silently drops percepts for citizens
     * without data or colony, and otherwise creates the brain with the colony style on first use.
     */
    private static void perceive(BrainStore store, EntityCitizen citizen, Percept percept) {
        ICitizenData data = citizen.getCitizenData();
        if (data == null || data.getColony() == null) return;
        String key = CitizenBridge.brainKey(data.getColony().getID(), data.getId());
        CitizenBrain brain = store.getOrCreate(key, CitizenBridge.colonyStyle(data.getColony()));
        brain.perceive(percept);
        store.setDirty();
    }

    private static String colonyName(EntityCitizen c) {
        ICitizenData d = c.getCitizenData();
        // "the colony" is used as the place name when the citizen has no data or colony.
        return d != null && d.getColony() != null ? CitizenBridge.safeColonyName(d.getColony()) : "the colony";
    }
}
