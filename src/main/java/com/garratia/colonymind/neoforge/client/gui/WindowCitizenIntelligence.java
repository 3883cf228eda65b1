package com.garratia.colonymind.neoforge.client.gui;

import com.garratia.colonymind.neoforge.client.ClientBrainCache;
import com.garratia.colonymind.neoforge.net.BrainView;
import com.garratia.colonymind.neoforge.net.RequestBrainPayload;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The "citizen intelligence" window: shows a live panel of a citizen's psychology — traits, mood,
 * quirks, originality, and what they believe.
 *
 * Data flow: {@link #openFrom} sends a {@link RequestBrainPayload} and opens the window; the server's
 * reply lands in {@link ClientBrainCache} and {@link #refresh()} paints it. {@link ClientBrainCache#stamp}
 * tells the window when a newer reply has arrived.
 */
public class WindowCitizenIntelligence extends AbstractWindowSkeleton
{
    private final int    citizenId;
    private final int    colonyId;
    private final String name, style, lang;

    /**
     * Starts at -1 so that any other stamp value makes the first onUpdate paint the window.
     */
    private long lastStamp = -1;
    /**
     * Ticks until the next live refresh request while open — mood/beliefs evolve server-side.
     * Starting at 0 means the first onUpdate sends a request at once, on top of the one openFrom
     * already sent.
     */
    private int  refreshCooldown = 0;

    /**
     * The list providers read these fields on every call, so clearing traitRows and replacing
     * factRows both reach the lists.
     */
    private final List<Map.Entry<String, Float>> traitRows = new ArrayList<>();
    private List<BrainView.Fact>                 factRows  = new ArrayList<>();

    /** Request + open in one go. */
    public static void openFrom(final ICitizenDataView citizen)
    {
        if (citizen == null)
        {
            return;
        }
        final int colonyId = citizen.getColonyId();
        final int citizenId = citizen.getId();
        final String name = citizen.getName();
        // Falls back to "settler" when the colony view or its structure pack is null.
        String style = "settler";
        final IColonyView colony = citizen.getColony();
        if (colony != null && colony.getStructurePack() != null)
        {
            style = colony.getStructurePack();
        }
        final String lang = langCode();
        // The request goes out before the window opens. The reply may land at any time and is
        // picked up through the cache stamp in onUpdate.
        PacketDistributor.sendToServer(new RequestBrainPayload(colonyId, citizenId, name, style, lang));
        new WindowCitizenIntelligence(citizenId, name, colonyId, style, lang).open();
    }

    /**
     * The client's active language code (e.g. "fr_fr"), sent along with the brain request.
     * Defaults to "en_us" if the language manager isn't available.
     */
    public static String langCode()
    {
        try
        {
            // Catching Throwable covers any failure while reaching the language manager, so
            // opening the window never fails over the language.
            return Minecraft.getInstance().getLanguageManager().getSelected();
        }
        catch (final Throwable t)
        {
            return "en_us";
        }
    }

    public WindowCitizenIntelligence(
      final int citizenId, final String name, final int colonyId, final String style, final String lang)
    {
        super(ResourceLocation.fromNamespaceAndPath("colonymind", "gui/intelligence.xml"));
        this.citizenId = citizenId;
        this.name = name;
        this.colonyId = colonyId;
        this.style = style;
        this.lang = lang;

        // §l turns on bold and §r resets formatting, so only the name is bold.
        this.<Text>findPaneOfTypeByID("title", Text.class).setText(Component.literal("§l" + name + "§r"));

        final ScrollingList traits = this.findPaneOfTypeByID("traits", ScrollingList.class);
        traits.setDataProvider(new ScrollingList.DataProvider()
        {
            @Override
            public int getElementCount()
            {
                return traitRows.size();
            }

            @Override
            public void updateElement(final int index, final Pane row)
            {
                final Map.Entry<String, Float> e = traitRows.get(index);
                row.<Text>findPaneOfTypeByID("name", Text.class)
                  .setText(Component.translatable("colonymind.trait." + e.getKey().toLowerCase()));
                // A value of 0.734 gives 73%.
                final int pct = Math.round(e.getValue() * 100f);
                row.<Text>findPaneOfTypeByID("value", Text.class).setText(Component.literal(bar(e.getValue()) + " " + pct + "%"));
            }
        });

        final ScrollingList mems = this.findPaneOfTypeByID("memories", ScrollingList.class);
        mems.setDataProvider(new ScrollingList.DataProvider()
        {
            @Override
            public int getElementCount()
            {
                return factRows.size();
            }

            @Override
            public void updateElement(final int index, final Pane row)
            {
                final BrainView.Fact f = factRows.get(index);
                // Coloured row + a meta line "certainty … · hearsay", both via the lang file
                // (certainty shown as a whole %).
                final String color = f.valence > 0.15 ? "§2" : f.valence < -0.15 ? "§4" : "§0";
                // §2 (dark green) is for valence above 0.15, §4 (dark red) below -0.15, and §0
                // (black) in between, including exactly ±0.15.
                row.<Text>findPaneOfTypeByID("fact", Text.class).setText(Component.literal(color + f.text));
                // §8 is dark grey. A confidence of 0.876 is shown as 88.
                Component meta = Component.literal("§8")
                  .append(Component.translatable("colonymind.gui.certainty", Math.round(f.confidence * 100f)));
                // Hearsay facts get the same certainty text, followed by a middle dot and the
                // translated hearsay tag.
                if (f.hearsay)
                {
                    meta = Component.literal("§8")
                      .append(Component.translatable("colonymind.gui.certainty", Math.round(f.confidence * 100f)))
                      .append(Component.literal("  ·  "))
                      .append(Component.translatable("colonymind.gui.hearsay"));
                }
                row.<Text>findPaneOfTypeByID("meta", Text.class).setText(meta);
            }
        });
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        // Refresh the live brain state (mood/beliefs evolve as the citizen ticks) ~ every 40 client ticks.
        if (--refreshCooldown <= 0)
        {
            // At 20 ticks per second this is about every 2 seconds, for as long as the window
            // stays open.
            refreshCooldown = 40;
            PacketDistributor.sendToServer(new RequestBrainPayload(colonyId, citizenId, name, style, lang));
        }
        // Only re-render when a newer reply from the server has landed in the cache.
        final long stamp = ClientBrainCache.stamp(citizenId);
        // Equality, not ordering, is checked, so any change of stamp repaints.
        if (stamp != lastStamp)
        {
            lastStamp = stamp;
            refresh();
        }
    }

    private void refresh()
    {
        // With nothing cached, only the mood pane shows "loading" and every other pane keeps its
        // previous text.
        final BrainView v = ClientBrainCache.get(citizenId);
        if (v == null)
        {
            this.<Text>findPaneOfTypeByID("mood", Text.class).setText(Component.translatable("colonymind.gui.loading"));
            return;
        }
        // A translated culture label with the style name dropped into the slot.
        this.<Text>findPaneOfTypeByID("culture", Text.class)
          .setText(Component.translatable("colonymind.gui.culture", v.styleDisplay));
        this.<Text>findPaneOfTypeByID("ethos", Text.class).setText(Component.literal("§o" + v.ethos));
        // "Mood: <state>" + a face (:) / :( / nothing) matching the valence. The <state> is translated
        // from the mood description via its lang key.
        this.<Text>findPaneOfTypeByID("mood", Text.class).setText(
          Component.translatable("colonymind.gui.mood",
            Component.translatable("colonymind.mood." + v.moodDesc.toLowerCase()))
            .append(moodFace(v.moodValence)));
        // "Originality: <pct> (<band>)": the number plus a translatable band.
        this.<Text>findPaneOfTypeByID("originality", Text.class)
          .setText(Component.translatable("colonymind.gui.originality",
            Math.round(v.originality * 100f),
            Component.translatable("colonymind.gui.orig." + origBand(v.originality))));

        // Each quirk translated, joined with ", ".
        MutableComponent quirks = Component.literal("§9");
        // With no quirks the component holds only the colour code, so the pane shows nothing.
        for (int i = 0; i < v.quirks.size(); i++)
        {
            if (i > 0)
            {
                quirks = quirks.append(", ");
            }
            quirks = quirks.append(Component.translatable("colonymind.quirk." + v.quirks.get(i).toLowerCase()));
        }
        this.<Text>findPaneOfTypeByID("quirks", Text.class).setText(quirks);

        this.<Text>findPaneOfTypeByID("stats", Text.class)
          .setText(Component.literal("§8").append(Component.translatable("colonymind.gui.stats", v.nodeCount, v.edgeCount)));

        traitRows.clear();
        // Trait rows follow the map's iteration order.
        traitRows.addAll(v.traits.entrySet());
        factRows = new ArrayList<>(v.facts);
    }

    /** Bucket the 0-1 originality into a word band (translated separately). */
    private static String origBand(final float o)
    {
        // Both bounds are strict: 0.55 exactly is "quirky" and 0.30 exactly is "typical".
        return o > 0.55f ? "unusual" : o > 0.30f ? "quirky" : "typical";
    }

    /** A 5-segment intensity bar. */
    private static String bar(final float v)
    {
        // For example, 0.5 rounds 2.5 up to 3 filled segments: ▬▬▬▫▫. Values at or above 1 fill
        // all five and values of 0 or below fill none.
        final int filled = Math.round(v * 5);
        final StringBuilder sb = new StringBuilder("§2");
        for (int i = 0; i < 5; i++)
        {
            sb.append(i < filled ? '▬' : '▫');
        }
        return sb.toString();
    }

    /** A smiley matching the mood's valence: :) when content, :( when troubled, else none. */
    private static String moodFace(final float valence)
    {
        // Both bounds are strict, so a valence of exactly ±0.3 gets no face.
        if (valence > 0.3)
        {
            return " :)";
        }
        if (valence < -0.3)
        {
            return " :(";
        }
        return "";
    }
}
