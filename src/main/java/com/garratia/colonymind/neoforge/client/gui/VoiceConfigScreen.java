/*
 * Edits a private copy of the voice configuration on the client, split over five tabs:
 * conversation LLM, speech-to-text, text-to-speech, voice picking and behaviour limits. Toggles
 * write straight into that copy, while text boxes are copied back only by syncFromWidgets. Every
 * tab switch, mode change, filter change and pool edit therefore syncs first, then calls
 * rebuildWidgets, so that init recreates the widgets from the copy. Save sends the whole copy to
 * the server. Server replies come back through onConfigSynced and onVoicesSynced, which replace
 * the copy or refresh the voice list and rebuild. For non-op players the boxes are read-only and
 * save is refused.
 */
package com.garratia.colonymind.neoforge.client.gui;

import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.neoforge.client.ClientVoiceState;
import com.garratia.colonymind.neoforge.net.RequestVoicesPayload;
import com.garratia.colonymind.neoforge.net.UpdateVoiceConfigPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client editor for the voice / speech config, synced to the server (OP-gated). */
public class VoiceConfigScreen extends Screen {

    /**
     * Panel width that left() centres on screen. ROW is the vertical step between rows; render
     * draws each label at the row's y, and labeled() places the box 11 px below it.
     */
    private static final int PANEL_W = 320;
    private static final int ROW = 30;

    private final Screen parent;
    /**
     * The copy being edited. Nothing reaches the server until save() sends it.
     */
    private VoiceConfig working;
    private boolean isOp;
    /**
     * Index of the visible tab, 0 to 4. init and render both send any value other than 0 to 3 to
     * the behaviour tab.
     */
    private int tab = 0;
    private Component status = Component.empty();
    /**
     * The voice filters and voiceSel outlive rebuilds. voiceSel indexes the filtered list, not the
     * full one, so filter changes reset it to 0.
     */
    private String langFilter = "all";
    private String genderFilter = "all";
    private int voiceSel = 0;

    // edit boxes
    private EditBox convEndpoint, convKey, convModel, convCli, convCliArgs;
    /**
     * Each box is set only when its tab is built, and it stays set after switching away.
     * syncFromWidgets copies back every non-null box, so a leftover box rewrites whatever value it
     * last held.
     */
    private EditBox sttEndpoint, sttKey, sttModel, ttsEndpoint, ttsKey, ttsModel;
    private EditBox femalePool, malePool, manualVoice;
    private EditBox talkRange, overhearRange, maxTtsChars, maxCalls, cooldownMs, convTimeout;

    /**
     * Works on a copy, so edits don't change the shared client state before a save.
     */
    public VoiceConfigScreen(Screen parent) {
        super(Component.translatable("colonymind.gui.voice.title"));
        this.parent = parent;
        this.working = ClientVoiceState.config().copy();
        this.isOp = ClientVoiceState.isOp();
    }

    // ------------------------------------------------------------------
    //  state sync
    // ------------------------------------------------------------------

    public void onConfigSynced(VoiceConfig cfg, boolean op) {
        this.working = cfg.copy();
        this.isOp = op;
        // Boxes left from other tabs hold the old values; dropped so no later sync writes them back.
        convEndpoint = convKey = convModel = convCli = convCliArgs = null;
        sttEndpoint = sttKey = sttModel = ttsEndpoint = ttsKey = ttsModel = null;
        femalePool = malePool = manualVoice = null;
        talkRange = overhearRange = maxTtsChars = maxCalls = cooldownMs = convTimeout = null;
        // rebuildWidgets clears the widgets and runs init again, so the new values show in fresh
        // boxes.
        rebuildWidgets();
    }

    /**
     * The list itself is not kept here. initVoicesTab and render read ClientVoiceState.voices(),
     * so this only reports the count and rebuilds.
     */
    public void onVoicesSynced(List<String[]> voices) {
        this.status = Component.translatable("colonymind.gui.voice.voices_n", voices.size());
        rebuildWidgets();
    }

    // ------------------------------------------------------------------
    //  layout
    // ------------------------------------------------------------------

    private int left() { return this.width / 2 - PANEL_W / 2; }
    /**
     * Gives 84: the toggle row sits at y 26, the tab row at 52 to 72, and the read-only notice at
     * 72, so content starts below them.
     */
    private int contentTop() { return 26 + 30 + 28; }

    @Override
    protected void init() {
        // With PANEL_W 320, w is 304 and colW is (304 - 8) / 2 = 148: two columns with an 8 px
        // gap.
        int x = left();
        int w = PANEL_W - 16;
        int colW = (w - 8) / 2;

        addRenderableWidget(CycleButton.onOffBuilder(working.enabled)
                .create(x, 26, colW, 20, Component.translatable("colonymind.gui.llm.enabled"),
                        (b, v) -> working.enabled = v));
        addRenderableWidget(CycleButton.builder((Lang l) -> Component.translatable("colonymind.lang." + l.name().toLowerCase()))
                .withValues(Lang.values())
                .withInitialValue(working.conversation.language)
                .create(x + colW + 8, 26, colW, 20, Component.translatable("colonymind.gui.llm.language"),
                        (b, v) -> working.conversation.language = v));

        String[] tabKeys = {"colonymind.gui.voice.tab_conv", "colonymind.gui.voice.tab_stt",
                "colonymind.gui.voice.tab_tts", "colonymind.gui.voice.tab_voices",
                "colonymind.gui.voice.tab_behaviour"};
        // tabW is 320 / 5 = 64 and each button is 62 wide, so the five tabs span the whole panel
        // width.
        int tabW = PANEL_W / 5;
        for (int i = 0; i < 5; i++) {
            final int ti = i;
            // Syncs before changing tab, because init rebuilds the boxes from working; text typed
            // into the current tab would otherwise be lost.
            addRenderableWidget(Button.builder(tabLabel(tabKeys[i], tab == i),
                            b -> { syncFromWidgets(); tab = ti; rebuildWidgets(); })
                    .bounds(x + i * tabW, 52, tabW - 2, 20).build());
        }

        int t = contentTop();
        switch (tab) {
            case 0 -> initConvTab(x, w, t);
            case 1 -> initSttTab(x, w, t);
            case 2 -> initTtsTab(x, w, t);
            case 3 -> initVoicesTab(x, w, t);
            default -> initBehaviourTab(x, w, colW, t);
        }

        addRenderableWidget(Button.builder(Component.translatable("colonymind.gui.llm.save"), b -> save())
                .bounds(x, this.height - 30, colW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(x + colW + 8, this.height - 30, colW, 20).build());
    }

    /**
     * The mode button syncs before it sets the new mode. The shared model box is therefore saved
     * into the old mode's field (cliModel or apiModel) before the rebuild swaps the API and CLI
     * rows.
     */
    private void initConvTab(int x, int w, int t) {
        // The mode is read at build time; the mode button syncs the typed text, then rebuilds so the
        // API and CLI fields swap.
        boolean cli = working.conversation.mode == LlmConfig.Mode.CLI;
        addRenderableWidget(CycleButton.builder((LlmConfig.Mode m) -> Component.literal(m.name()))
                .withValues(LlmConfig.Mode.API, LlmConfig.Mode.CLI)
                .withInitialValue(cli ? LlmConfig.Mode.CLI : LlmConfig.Mode.API)
                .create(x, t, w / 2 - 4, 20, Component.translatable("colonymind.gui.llm.mode"),
                        (b, v) -> { syncFromWidgets(); working.conversation.mode = v; rebuildWidgets(); }));
        if (cli) {
            // convModel serves both modes; syncFromWidgets chooses its target field from the
            // current mode.
            convCli = labeled(x, t + ROW, w, working.conversation.cliPath, 256);
            convModel = labeled(x, t + ROW * 2, w, working.conversation.cliModel, 64);
            convCliArgs = labeled(x, t + ROW * 3, w, working.conversation.cliExtraArgs, 256);
        } else {
            addRenderableWidget(CycleButton.builder((LlmConfig.Provider p) -> Component.literal(p.name()))
                    .withValues(LlmConfig.Provider.values())
                    .withInitialValue(working.conversation.provider)
                    .create(x + w / 2 + 4, t, w / 2 - 4, 20, Component.translatable("colonymind.gui.llm.provider"),
                            (b, v) -> working.conversation.provider = v));
            convEndpoint = labeled(x, t + ROW, w, working.conversation.apiEndpoint, 256);
            convKey = labeled(x, t + ROW * 2, w, working.conversation.apiKey, 256);
            convModel = labeled(x, t + ROW * 3, w, working.conversation.apiModel, 64);
        }
    }

    private void initSttTab(int x, int w, int t) {
        addRenderableWidget(CycleButton.onOffBuilder(working.sttEnabled)
                .create(x, t, w, 20, Component.translatable("colonymind.gui.voice.stt_enabled"),
                        (b, v) -> working.sttEnabled = v));
        sttEndpoint = labeled(x, t + ROW, w, working.sttEndpoint, 256);
        sttKey = labeled(x, t + ROW * 2, w, working.sttApiKey, 256);
        sttModel = labeled(x, t + ROW * 3, w, working.sttModel, 64);
    }

    private void initTtsTab(int x, int w, int t) {
        addRenderableWidget(CycleButton.onOffBuilder(working.ttsEnabled)
                .create(x, t, w, 20, Component.translatable("colonymind.gui.voice.tts_enabled"),
                        (b, v) -> working.ttsEnabled = v));
        ttsEndpoint = labeled(x, t + ROW, w, working.ttsEndpoint, 256);
        ttsKey = labeled(x, t + ROW * 2, w, working.ttsApiKey, 256);
        ttsModel = labeled(x, t + ROW * 3, w, working.ttsModel, 64);
    }

    private void initVoicesTab(int x, int w, int t) {
        List<String[]> all = ClientVoiceState.voices();
        // Syncs typed text first, because the reply reaches onVoicesSynced, which rebuilds the
        // tab.
        addRenderableWidget(Button.builder(Component.translatable("colonymind.gui.voice.fetch"), b -> {
            syncFromWidgets();
            PacketDistributor.sendToServer(new RequestVoicesPayload());
            this.status = Component.translatable("colonymind.gui.voice.fetching");
        }).bounds(x, t, w, 20).build());

        // With no fetched voices there is no picker, only a free-text voice id. A box left from an
        // earlier build is dropped, so it can't overwrite the default picked with "Set as default".
        manualVoice = null;
        if (all.isEmpty()) {
            manualVoice = labeled(x, t + ROW, w, working.ttsVoiceId, 64);
            return;
        }
        // half is (304 - 8) / 2 = 148, the width of each filter button.
        int half = (w - 8) / 2;
        // Changing a filter resets voiceSel, because the old index pointed into the previous
        // filtered list.
        addRenderableWidget(CycleButton.builder(VoiceConfigScreen::langLabel)
                .withValues(langValues(all)).withInitialValue(langFilter)
                .create(x, t + ROW, half, 20, Component.translatable("colonymind.gui.voice.filter_lang"),
                        (b, v) -> { syncFromWidgets(); langFilter = v; voiceSel = 0; rebuildWidgets(); }));
        addRenderableWidget(CycleButton.builder((String g) -> Component.translatable("colonymind.gui.voice.gender_" + g))
                .withValues(List.of("all", "female", "male")).withInitialValue(genderFilter)
                .create(x + half + 8, t + ROW, half, 20, Component.translatable("colonymind.gui.voice.filter_gender"),
                        (b, v) -> { syncFromWidgets(); genderFilter = v; voiceSel = 0; rebuildWidgets(); }));

        List<String[]> filtered = filtered(all);
        if (!filtered.isEmpty()) {
            // Keeps voiceSel in range after the list shrinks. For example, an index of 5 with 3
            // matches falls back to 0.
            if (voiceSel >= filtered.size()) voiceSel = 0;
            // The cycle button cycles list positions rather than arrays. Each label is looked up
            // through filtered.get(i), and the position is stored back in voiceSel.
            Integer[] idx = new Integer[filtered.size()];
            for (int i = 0; i < idx.length; i++) idx[i] = i;
            addRenderableWidget(CycleButton.builder((Integer i) -> Component.literal(voiceLabel(filtered.get(i))))
                    .withValues(idx).withInitialValue(voiceSel)
                    .create(x, t + ROW * 2, w, 20, Component.translatable("colonymind.gui.voice.voice"),
                            (b, v) -> voiceSel = v));
            // third is (304 - 16) / 3 = 96, giving three buttons at x, x + 104 and x + 208.
            int third = (w - 16) / 3;
            // The lambdas capture the filtered list of this build but read voiceSel when clicked,
            // so they act on the voice currently shown. Element 0 of each entry is taken as the
            // voice id.
            addRenderableWidget(Button.builder(Component.translatable("colonymind.gui.voice.add_female"),
                    b -> addToPool(true, filtered.get(voiceSel)[0]))
                    .bounds(x, t + ROW * 3, third, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("colonymind.gui.voice.add_male"),
                    b -> addToPool(false, filtered.get(voiceSel)[0]))
                    .bounds(x + third + 8, t + ROW * 3, third, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("colonymind.gui.voice.set_default"), b -> {
                // Writes straight into working without a rebuild. manualVoice is null whenever
                // this button exists, so no sync can overwrite the choice.
                working.ttsVoiceId = filtered.get(voiceSel)[0];
                this.status = Component.translatable("colonymind.gui.voice.default_set");
            }).bounds(x + (third + 8) * 2, t + ROW * 3, third, 20).build());
        }
        // The pools are comma-separated id lists, up to 4096 characters each. addToPool appends to
        // them.
        femalePool = labeled(x, t + ROW * 4, w, working.ttsVoicesFemale, 4096);
        malePool = labeled(x, t + ROW * 5, w, working.ttsVoicesMale, 4096);
    }

    private void initBehaviourTab(int x, int w, int colW, int t) {
        addRenderableWidget(CycleButton.onOffBuilder(working.spontaneousNeedsPlayer)
                .create(x, t, w, 20, Component.translatable("colonymind.gui.voice.spontaneous"),
                        (b, v) -> working.spontaneousNeedsPlayer = v));
        // Numbers are shown as text and parsed back by parseD during sync. A blank or non-numeric
        // entry keeps the previous value.
        talkRange = labeled(x, t + ROW, colW, String.valueOf(working.talkRange), 8);
        overhearRange = labeled(x + colW + 8, t + ROW, colW, String.valueOf(working.overhearRange), 8);
        maxTtsChars = labeled(x, t + ROW * 2, colW, String.valueOf(working.maxTtsChars), 8);
        maxCalls = labeled(x + colW + 8, t + ROW * 2, colW, String.valueOf(working.maxCallsPerMinute), 8);
        cooldownMs = labeled(x, t + ROW * 3, colW, String.valueOf(working.perPlayerCooldownMs), 10);
        convTimeout = labeled(x + colW + 8, t + ROW * 3, colW, String.valueOf(working.conversation.timeoutMs), 10);
    }

    /**
     * Only "all", "fr" and "en" have translation keys. Any other code is shown upper-cased as
     * plain text, so "de" appears as "DE".
     */
    private static Component langLabel(String l) {
        if (l.equals("all") || l.equals("fr") || l.equals("en")) {
            return Component.translatable("colonymind.gui.voice.lang_" + l);
        }
        return Component.literal(l.toUpperCase());
    }

    /**
     * Builds the language filter values from element 3 of each entry: "all" first, then each
     * distinct non-empty code in order of first appearance. Codes en, fr, en and "" give [all, en,
     * fr].
     */
    private List<String> langValues(List<String[]> all) {
        List<String> out = new ArrayList<>();
        out.add("all");
        for (String[] v : all) {
            String lg = v.length > 3 ? v[3] : "";
            if (!lg.isEmpty() && !out.contains(lg)) out.add(lg);
        }
        return out;
    }

    /**
     * An entry that is too short to have a gender or language counts as "". It passes only when
     * that filter is set to "all".
     */
    private List<String[]> filtered(List<String[]> all) {
        List<String[]> out = new ArrayList<>();
        for (String[] v : all) {
            String g = v.length > 2 ? v[2] : "";
            String lg = v.length > 3 ? v[3] : "";
            if (!genderFilter.equals("all") && !genderFilter.equals(g)) continue;
            if (!langFilter.equals("all") && !langFilter.equals(lg)) continue;
            out.add(v);
        }
        return out;
    }

    /**
     * Element 1 is used as the display name, followed by the gender initial and the language. {id,
     * "Nova", "female", "en"} gives "Nova [F/en]", and a missing gender or language shows "?".
     */
    private static String voiceLabel(String[] v) {
        String g = v.length > 2 && !v[2].isEmpty() ? v[2].substring(0, 1).toUpperCase() : "?";
        String lg = v.length > 3 && !v[3].isEmpty() ? v[3] : "?";
        return v[1] + " [" + g + "/" + lg + "]";
    }

    /**
     * Syncs first so hand edits in the pool boxes are kept. It then splits the pool on commas,
     * trims each part and drops empty ones. Adding "d" to " a, b,,c" stores "a,b,c,d". The pool is
     * rewritten in this normalised form even when the id is already present.
     */
    private void addToPool(boolean female, String id) {
        syncFromWidgets();
        String cur = female ? working.ttsVoicesFemale : working.ttsVoicesMale;
        List<String> ids = new ArrayList<>();
        if (cur != null) for (String s : cur.split(",")) { s = s.trim(); if (!s.isEmpty()) ids.add(s); }
        if (ids.contains(id)) this.status = Component.translatable("colonymind.gui.voice.already");
        else { ids.add(id); this.status = Component.translatable(female ? "colonymind.gui.voice.added_female" : "colonymind.gui.voice.added_male"); }
        String joined = String.join(",", ids);
        if (female) working.ttsVoicesFemale = joined; else working.ttsVoicesMale = joined;
        // Rebuilds so the pool boxes show the updated text.
        rebuildWidgets();
    }

    /**
     * "§n" is Minecraft's underline formatting code; it marks the active tab.
     */
    private static Component tabLabel(String key, boolean active) {
        return active ? Component.literal("§n").append(Component.translatable(key))
                : Component.translatable(key);
    }

    /**
     * A null value shows as an empty box. Boxes can be edited only when isOp is true, but they are
     * still created so that non-ops can read the values.
     */
    private EditBox labeled(int x, int y, int w, String value, int maxLen) {
        EditBox box = new EditBox(this.font, x, y + 11, w, 16, Component.empty());
        box.setMaxLength(maxLen);
        box.setValue(value == null ? "" : value);
        box.setEditable(isOp);
        addRenderableWidget(box);
        return box;
    }

    /**
     * Copies every box that exists back into working. This must run before anything rebuilds the
     * widgets or sends the config.
     */
    private void syncFromWidgets() {
        if (convEndpoint != null) working.conversation.apiEndpoint = convEndpoint.getValue();
        if (convKey != null) working.conversation.apiKey = convKey.getValue();
        // One box serves both conversation modes, so the mode in force at sync time decides
        // whether cliModel or apiModel receives the text.
        if (convModel != null) {
            if (working.conversation.mode == LlmConfig.Mode.CLI) working.conversation.cliModel = convModel.getValue();
            else working.conversation.apiModel = convModel.getValue();
        }
        if (convCli != null) working.conversation.cliPath = convCli.getValue();
        if (convCliArgs != null) working.conversation.cliExtraArgs = convCliArgs.getValue();
        if (sttEndpoint != null) working.sttEndpoint = sttEndpoint.getValue();
        if (sttKey != null) working.sttApiKey = sttKey.getValue();
        if (sttModel != null) working.sttModel = sttModel.getValue();
        if (ttsEndpoint != null) working.ttsEndpoint = ttsEndpoint.getValue();
        if (ttsKey != null) working.ttsApiKey = ttsKey.getValue();
        if (ttsModel != null) working.ttsModel = ttsModel.getValue();
        if (manualVoice != null) working.ttsVoiceId = manualVoice.getValue();
        if (femalePool != null) working.ttsVoicesFemale = femalePool.getValue();
        if (malePool != null) working.ttsVoicesMale = malePool.getValue();
        // A null or unparsable box leaves the current value unchanged. The int fields truncate the
        // parsed double, so "2.9" becomes 2.
        working.talkRange = parseD(talkRange, working.talkRange);
        working.overhearRange = parseD(overhearRange, working.overhearRange);
        working.maxTtsChars = (int) parseD(maxTtsChars, working.maxTtsChars);
        working.maxCallsPerMinute = (int) parseD(maxCalls, working.maxCallsPerMinute);
        working.perPlayerCooldownMs = (int) parseD(cooldownMs, working.perPlayerCooldownMs);
        working.conversation.timeoutMs = (int) parseD(convTimeout, working.conversation.timeoutMs);
    }

    /**
     * The value is trimmed before parsing, so " 12 " gives 12.0 and "abc" returns def. Any parse
     * exception is caught.
     */
    private static double parseD(EditBox box, double def) {
        if (box == null) return def;
        try { return Double.parseDouble(box.getValue().trim()); } catch (Exception e) { return def; }
    }

    /**
     * Non-ops are stopped before the sync, so their working copy is left as it was. The "saved"
     * status is set as soon as the packet is sent, not on any reply.
     */
    private void save() {
        if (!isOp) { this.status = Component.translatable("colonymind.gui.llm.oponly"); return; }
        syncFromWidgets();
        PacketDistributor.sendToServer(new UpdateVoiceConfigPayload(working));
        this.status = Component.translatable("colonymind.gui.voice.saved");
    }

    // ------------------------------------------------------------------
    //  rendering
    // ------------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        this.renderBackground(g, mouseX, mouseY, pt);
        // The backdrop extends 8 px past the panel on each side and runs from y 4 to 6 px above
        // the bottom. The two 1 px fills are its top and bottom borders.
        int x0 = left() - 8, x1 = left() + PANEL_W + 8, y0 = 4, y1 = this.height - 6;
        g.fill(x0, y0, x1, y1, 0xE8121417);
        g.fill(x0, y0, x1, y0 + 1, 0xFF3A3F47);
        g.fill(x0, y1 - 1, x1, y1, 0xFF3A3F47);

        g.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);
        int x = left();
        if (!isOp) {
            g.drawCenteredString(this.font, Component.translatable("colonymind.gui.llm.readonly"),
                    this.width / 2, 72, 0xFFAA55);
        }
        int t = contentTop();
        // The labels must match the rows where init placed the boxes. Tab 3 uses the same check on
        // empty voices as initVoicesTab, so the manual-id label or the two pool labels line up
        // with their boxes.
        switch (tab) {
            case 0 -> {
                if (working.conversation.mode == LlmConfig.Mode.CLI) {
                    lbl(g, x, t + ROW, "colonymind.gui.voice.conv_cli");
                    lbl(g, x, t + ROW * 2, "colonymind.gui.voice.conv_climodel");
                    lbl(g, x, t + ROW * 3, "colonymind.gui.voice.conv_cliargs");
                } else {
                    lbl(g, x, t + ROW, "colonymind.gui.voice.conv_endpoint");
                    lbl(g, x, t + ROW * 2, "colonymind.gui.voice.conv_key");
                    lbl(g, x, t + ROW * 3, "colonymind.gui.voice.conv_model");
                }
            }
            case 1 -> {
                lbl(g, x, t + ROW, "colonymind.gui.voice.stt_endpoint");
                lbl(g, x, t + ROW * 2, "colonymind.gui.voice.stt_key");
                lbl(g, x, t + ROW * 3, "colonymind.gui.voice.stt_model");
            }
            case 2 -> {
                lbl(g, x, t + ROW, "colonymind.gui.voice.tts_endpoint");
                lbl(g, x, t + ROW * 2, "colonymind.gui.voice.tts_key");
                lbl(g, x, t + ROW * 3, "colonymind.gui.voice.tts_model");
            }
            case 3 -> {
                if (ClientVoiceState.voices().isEmpty()) {
                    lbl(g, x, t + ROW, "colonymind.gui.voice.voice");
                } else {
                    lbl(g, x, t + ROW * 4, "colonymind.gui.voice.pool_female");
                    lbl(g, x, t + ROW * 5, "colonymind.gui.voice.pool_male");
                }
            }
            default -> {
                lbl(g, x, t + ROW, "colonymind.gui.voice.talk_over");
                lbl(g, x, t + ROW * 2, "colonymind.gui.voice.caps");
                lbl(g, x, t + ROW * 3, "colonymind.gui.voice.cooldown_timeout");
            }
        }
        // Widgets are drawn after the labels. The status line is drawn last, at height - 42, just
        // above the buttons at height - 30.
        super.render(g, mouseX, mouseY, pt);
        g.drawCenteredString(this.font, status, this.width / 2, this.height - 42, 0xE0E0E0);
    }

    private void lbl(GuiGraphics g, int x, int y, String key) {
        g.drawString(this.font, Component.translatable(key), x, y, 0xC8CDD6);
    }

    @Override
    public void onClose() { this.minecraft.setScreen(parent); }

    /**
     * Returns false so the game is not paused while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
