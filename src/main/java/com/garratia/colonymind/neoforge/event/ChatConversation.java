package com.garratia.colonymind.neoforge.event;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.rag.RecalledFact;
import com.garratia.colonymind.neoforge.bridge.CitizenBridge;
import com.garratia.colonymind.neoforge.store.BrainStore;
import com.garratia.colonymind.neoforge.voice.VoiceService;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Local chat conversation: when a player writes "@Name message" addressing a nearby citizen, the
 * message is shown only to players near the citizen, other nearby citizens overhear it, and the
 * addressed citizen answers through the voice service when a conversation is active — otherwise
 * with a deterministic reply.
 */
public class ChatConversation
{
    /**
     * Applied as a box inflation around the player, so the reach along a diagonal is larger than
     * 22.
     */
    private static final double ADDRESS_RANGE = 22.0;   // max speaker→citizen distance to count as "addressed"
    /**
     * Measured as a true radius from the citizen.
     */
    private static final double HEAR_RANGE    = 28.0;

    @SubscribeEvent
    public void onChat(final ServerChatEvent event)
    {
        final String raw = event.getMessage().getString();
        // Only messages starting with "@" are considered. Everything else is ordinary chat.
        if (raw == null || !raw.startsWith("@"))
        {
            return;
        }
        final ServerPlayer player = event.getPlayer();
        if (!(player.level() instanceof ServerLevel level))
        {
            return;
        }

        // Match a named citizen within range (longest name wins, so similar names resolve).
        final String afterAt = raw.substring(1);
        EntityCitizen target = null;
        String matched = null;
        int bestLen = -1;
        final AABB box = player.getBoundingBox().inflate(ADDRESS_RANGE);
        for (final Entity e
            : level.getEntities(player, box, x -> x instanceof EntityCitizen && x.isAlive()))
        {
            final EntityCitizen c = (EntityCitizen) e;
            final ICitizenData data = c.getCitizenData();
            if (data == null)
            {
                continue;
            }
            final String name = c.getName().getString();
            // The match is a case-insensitive prefix test that ends the word, so "@Coraline" is
            // not Cora. An empty name is skipped because it would match every message.
            if (name.isEmpty() || afterAt.length() < name.length()
                || !afterAt.regionMatches(true, 0, name, 0, name.length())
                || afterAt.length() > name.length() && Character.isLetterOrDigit(afterAt.charAt(name.length())))
            {
                continue;
            }
            // With "@Bob Ray hi", both "Bob" and "Bob Ray" match and the longer name wins. On
            // equal lengths the first entity found is kept.
            if (name.length() > bestLen)
            {
                bestLen = name.length();
                target = c;
                matched = name;
            }
        }
        if (target == null || matched == null)
        {
            return; // not addressing a citizen — let normal chat through
        }

        String message = afterAt.substring(matched.length()).trim();
        // Strips a single comma or colon after the name, so "@Bob: hello" becomes "hello".
        if (message.startsWith(",") || message.startsWith(":"))
        {
            message = message.substring(1).trim();
        }
        // A bare "@Name" is left as normal chat, because the event is not cancelled yet.
        if (message.isEmpty())
        {
            return;
        }
        // The chat is cancelled only once a citizen and a non-empty message are both confirmed.
        event.setCanceled(true); // it's a conversation with the citizen, not a town broadcast

        // Echo the question to players near the citizen (same radius as the reply) and the speaker.
        final String cname = matched;
        // The speaker always sees the echo, even when standing outside HEAR_RANGE.
        broadcast(level, target,
          Component.literal("§7" + player.getGameProfile().getName() + " → §b" + cname + "§7:§r " + message), player);

        // Materialise their brain and hear.
        final ICitizenData data = target.getCitizenData();
        final BrainStore store = BrainStore.get(level.getServer());
        final String key = CitizenBridge.brainKey(data.getColony().getID(), data.getId());
        final CitizenBrain brain = store.getOrCreate(key, CitizenBridge.colonyStyle(data.getColony()));
        // Answer in the configured conversation language.
        brain.lang = VoiceService.config().conversation.language;
        final long now = level.getGameTime();

        // Overhearing: citizens within earshot perceive that the player spoke.
        overhear(level, target, player.getGameProfile().getName(), now, store);

        final EntityCitizen fTarget = target;
        if (VoiceService.conversationActive())
        {
            // Conversational mode: async; the chat line lands when the reply completes.
            // A failed/empty reply degrades to the deterministic voice.
            VoiceService.converse(level.getServer(), brain, cname,
              player.getGameProfile().getName(), player.getStringUUID(), message,
              "Talking in the colony chat.", 0.30, now, reply ->
              {
                  // The callback runs later, after the reply completes, so the store is marked
                  // dirty here rather than before converse.
                  store.setDirty();
                  // A null or blank reply falls back to the deterministic line.
                  final String line = reply != null && !reply.isBlank() ? reply : fallback(brain, now);
                  deliver(level, fTarget, cname, line, brain.lang);
              });
            return;
        }
        // Deterministic voice — instant.
        deliver(level, target, cname, fallback(brain, now), brain.lang);
    }

    /** Show the reply to players near the citizen and raise it as a chat interaction on the citizen. */
    private void deliver(final ServerLevel level, final EntityCitizen citizen, final String name,
                         final String reply, final Lang lang)
    {
        // Passing null means only players within HEAR_RANGE see the reply, even if the speaker has
        // walked away.
        broadcast(level, citizen, Component.literal("§b" + name + "§r: " + reply), null);
        // The chat line is already sent, so any failure while raising the interaction is
        // swallowed.
        try
        {
            final ICitizenData d = citizen.getCitizenData();
            if (d != null)
            {
                d.triggerInteraction(new StandardInteraction(Component.literal(reply), ChatPriority.CHITCHAT));
            }
        }
        catch (final Throwable ignored)
        {
            // visual only — never fatal
        }
    }

    /** Send a line to every player within HEAR_RANGE of the citizen, plus {@code always} if given. */
    private void broadcast(final ServerLevel level, final EntityCitizen near, final Component msg,
                           final ServerPlayer always)
    {
        final double r2 = HEAR_RANGE * HEAR_RANGE;
        for (final ServerPlayer p : level.players())
        {
            if (p == always || p.distanceToSqr(near) <= r2)
            {
                p.sendSystemMessage(msg);
            }
        }
    }

    /** Bystanders hear the exchange: a soft social perception of the speaking player. */
    private void overhear(final ServerLevel level, final EntityCitizen speakerTarget,
                          final String playerName, final long now,
                          final BrainStore store)
    {
        final AABB box = speakerTarget.getBoundingBox().inflate(
          VoiceService.config().overhearRange);
        for (final Entity e
            : level.getEntities(speakerTarget, box, x -> x instanceof EntityCitizen && x.isAlive()))
        {
            final EntityCitizen witness = (EntityCitizen) e;
            if (witness == speakerTarget)
            {
                continue;
            }
            final ICitizenData wd = witness.getCitizenData();
            if (wd == null || wd.getColony() == null)
            {
                continue;
            }
            final String wkey = CitizenBridge.brainKey(wd.getColony().getID(), wd.getId());
            // peek never creates a brain, unlike getOrCreate, so bystanders without one are
            // skipped.
            final CitizenBrain wb = store.peek(wkey);
            if (wb == null)
            {
                continue; // only citizens whose brain already exists overhear
            }
            // Each witness gets a low-intensity (0.20) social percept keyed
            // "person:player:<name>".
            wb.perceive(new Percept(
                PerceptType.SOCIAL_CHAT, now)
              .subject("person:player:" + playerName, NodeType.PERSON, playerName)
              .intensity(0.20));
            store.setDirty();
        }
    }

    /** Deterministic, mood-flavoured reply used when no conversation backend is active. */
    private static String fallback(final CitizenBrain brain, final long now)
    {
        // Any language other than FR gets English.
        final boolean fr = brain.lang == Lang.FR;
        // Recall one memory; with something on their mind and a low mood, the reply is distracted.
        final List<RecalledFact> recall = brain.recall("", now, 1, brain.lang);
        // A distracted reply needs both a recalled memory and valence below -0.2. The cheerful
        // line needs valence above 0.3, and anything else gets the neutral line.
        if (!recall.isEmpty() && brain.mood.valence < -0.2)
        {
            return fr ? "Hmm... j'ai l'esprit ailleurs." : "Hmm... my mind's elsewhere.";
        }
        if (brain.mood.valence > 0.3)
        {
            return fr ? "Oui ? Belle journ\u00e9e, pas vrai ?" : "Yes? Fine day, isn't it?";
        }
        return fr ? "Oui ? Que veux-tu ?" : "Yes? What is it?";
    }
}
