/*
 * Edits a private copy of the client LLM config. Top controls toggle enabled, mode and language.
 * Two tabs show either the provider, endpoint, key and model fields or the CLI path, model and
 * extra-args fields. Text boxes exist only for the active tab and are copied into the copy by
 * syncFromWidgets before a tab switch and before saving; cycle buttons write into it directly. A
 * server sync replaces the copy and rebuilds every widget. Only operators can type in the fields,
 * and Save refuses non-operators with a status message.
 */
package com.garratia.colonymind.neoforge.client.gui;

import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.neoforge.client.ClientLlmState;
import com.garratia.colonymind.neoforge.net.UpdateLlmConfigPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The LLM configuration page, opened from the in-game pause menu.
 *
 * <p>It lets an operator switch between the API provider and the local CLI brain, set the language,
 * and view the per-mode parameters. Mirrors the client copy of the server state; an operator can edit
 * and save it back via {@link UpdateLlmConfigPayload}. Non-operators see a read-only view.
 */
public class LlmConfigScreen extends Screen {

    /**
     * The screen restored on close: the pause screen when opened from the pause menu.
     */
    private final Screen parent;
    /**
     * This is taken with copy(), so edits go to this object rather than the one ClientLlmState
     * holds.
     */
    private LlmConfig working;
    private boolean isOp;
    /** 0 = API tab, 1 = CLI tab. */
    private int tab = 0;
    /**
     * Text drawn above the bottom buttons. It stays empty until Save is pressed.
     */
    private Component status = Component.empty();

    /**
     * init sets these for the active tab only. Boxes of a tab left through switchTab stay
     * assigned, holding text already copied into working, so copying them again writes the same
     * values.
     */
    private EditBox endpointBox, keyBox, apiModelBox;
    private EditBox cliPathBox, cliModelBox, cliArgsBox;

    public LlmConfigScreen(Screen parent) {
        super(Component.translatable("colonymind.gui.llm.title"));
        this.parent = parent;
        this.working = ClientLlmState.config().copy();
        this.isOp = ClientLlmState.isOp();
        // The screen opens on the tab matching the saved mode: tab 1 for CLI, tab 0 for any other
        // mode.
        if (working.mode == LlmConfig.Mode.CLI) tab = 1;
    }

    /** Called when a fresh config arrives from the server. */
    public void onConfigSynced(LlmConfig cfg, boolean op) {
        this.working = cfg.copy();
        this.isOp = op;
        this.tab = working.mode == LlmConfig.Mode.CLI ? 1 : 0;
        // Boxes left from the other tab hold the old values; dropped so Save can't send them.
        endpointBox = keyBox = apiModelBox = cliPathBox = cliModelBox = cliArgsBox = null;
        // rebuildWidgets clears the widgets and re-runs init, so every control picks up the new
        // values and tab.
        rebuildWidgets();
    }

    @Override
    protected void init() {
        // The column is 204 wide and centred: on a 427-wide screen, x = 213 - 102 = 111.
        int x = width / 2 - 102, w = 204;
        // --- top: enable + mode + language -------------------------------
        addRenderableWidget(CycleButton.onOffBuilder(working.enabled)
                .create(x, 30, 66, 20, Component.translatable("colonymind.gui.llm.enabled"),
                        (b, v) -> working.enabled = v));
        // Changing mode here does not switch tabs. Only the tab buttons and a sync move the tab
        // along with the mode.
        addRenderableWidget(CycleButton.<LlmConfig.Mode>builder(m -> Component.literal(m.name()))
                .withValues(LlmConfig.Mode.values())
                .withInitialValue(working.mode)
                .create(x + 70, 30, 66, 20, Component.translatable("colonymind.gui.llm.mode"),
                        (b, v) -> working.mode = v));
        // Labels come from keys of the form colonymind.lang.<lowercased enum name>.
        addRenderableWidget(CycleButton.<Lang>builder(l -> Component.translatable("colonymind.lang." + l.name().toLowerCase()))
                .withValues(Lang.values())
                .withInitialValue(working.language)
                .create(x + 140, 30, 64, 20, Component.translatable("colonymind.gui.llm.language"),
                        (b, v) -> working.language = v));

        // --- mode tabs ---------------------------------------------------
        addRenderableWidget(Button.builder(tabLabel("colonymind.gui.llm.tab_api", tab == 0),
                b -> switchTab(0)).bounds(x, 56, 100, 20).build());
        addRenderableWidget(Button.builder(tabLabel("colonymind.gui.llm.tab_cli", tab == 1),
                b -> switchTab(1)).bounds(x + 104, 56, 100, 20).build());

        // Rows sit 34 apart from this top. render uses the same top and offsets, so each label
        // sits 10 pixels above its box: the endpoint box is at 130 and its label at 120.
        int fieldTop = 96;
        if (tab == 0) {
            addRenderableWidget(CycleButton.<LlmConfig.Provider>builder(p -> Component.literal(p.name()))
                    .withValues(LlmConfig.Provider.values())
                    .withInitialValue(working.provider)
                    .create(x, fieldTop, w, 20, Component.translatable("colonymind.gui.llm.provider"),
                            (b, v) -> working.provider = v));
            endpointBox = field(x, fieldTop + 34, w, working.apiEndpoint, 256);
            keyBox = field(x, fieldTop + 68, w, working.apiKey, 256);
            apiModelBox = field(x, fieldTop + 102, w, working.apiModel, 64);
        } else {
            cliPathBox = field(x, fieldTop + 4, w, working.cliPath, 256);
            cliModelBox = field(x, fieldTop + 38, w, working.cliModel, 64);
            cliArgsBox = field(x, fieldTop + 72, w, working.cliExtraArgs, 256);
        }

        // --- bottom buttons ----------------------------------------------
        addRenderableWidget(Button.builder(Component.translatable("colonymind.gui.llm.save"), b -> save())
                .bounds(x, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(x + 104, height - 28, 100, 20).build());
    }

    private static Component tabLabel(String key, boolean active) {
        // §n is the underline formatting code; it marks the active tab.
        return active ? Component.literal("§n").append(Component.translatable(key)) : Component.translatable(key);
    }

    private EditBox field(int x, int y, int w, String value, int maxLen) {
        EditBox box = new EditBox(this.font, x, y, w, 18, Component.empty());
        box.setMaxLength(maxLen);
        box.setValue(value == null ? "" : value);
        // Non-operators can read the text but not change it.
        box.setEditable(isOp);
        addRenderableWidget(box);
        return box;
    }

    private void switchTab(int t) {
        // preserve edits of the tab being left, then switch mode to match
        syncFromWidgets();
        tab = t;
        // Picking the CLI tab sets mode CLI. Picking the API tab turns CLI into API but leaves any
        // other non-CLI mode as it was.
        working.mode = t == 1 ? LlmConfig.Mode.CLI : (working.mode == LlmConfig.Mode.CLI ? LlmConfig.Mode.API : working.mode);
        rebuildWidgets();
    }

    /** Copy the current text-box values back into {@link #working}. */
    private void syncFromWidgets() {
        if (endpointBox != null) working.apiEndpoint = endpointBox.getValue();
        if (keyBox != null) working.apiKey = keyBox.getValue();
        if (apiModelBox != null) working.apiModel = apiModelBox.getValue();
        if (cliPathBox != null) working.cliPath = cliPathBox.getValue();
        if (cliModelBox != null) working.cliModel = cliModelBox.getValue();
        if (cliArgsBox != null) working.cliExtraArgs = cliArgsBox.getValue();
    }

    private void save() {
        // For non-operators only the status changes, and nothing is sent.
        if (!isOp) {
            status = Component.translatable("colonymind.gui.llm.oponly");
            return;
        }
        // Box text is copied first because the boxes do not write into working as the user types.
        syncFromWidgets();
        // The whole working object is sent, including fields of the tab not shown. working stays
        // as edited until the server sends a new config.
        PacketDistributor.sendToServer(new UpdateLlmConfigPayload(working));
        status = Component.translatable("colonymind.gui.llm.saved");
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        renderBackground(g, mouseX, mouseY, pt);
        int x = width / 2 - 102;
        // framed card so the form doesn't read as floating text on the pause menu
        int x0 = x - 12, x1 = x + 204 + 12, y0 = 4, y1 = height - 6;
        // Colours are ARGB: a nearly opaque dark fill, edged by 1-pixel lighter lines at top and
        // bottom.
        g.fill(x0, y0, x1, y1, 0xE8121417);
        g.fill(x0, y0, x1, y0 + 1, 0xFF3A3F47);
        g.fill(x0, y1 - 1, x1, y1, 0xFF3A3F47);
        g.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
        if (!isOp) {
            // This notice sits at y 80, between the tab row (56 to 76) and the first field row
            // (96).
            g.drawCenteredString(font, Component.translatable("colonymind.gui.llm.readonly"), width / 2, 80, 0xFFAA55);
        }
        int fieldTop = 96;
        if (tab == 0) {
            g.drawString(font, Component.translatable("colonymind.gui.llm.endpoint"), x, fieldTop + 24, 0xC8CDD6);
            g.drawString(font, Component.translatable("colonymind.gui.llm.apikey"), x, fieldTop + 58, 0xC8CDD6);
            g.drawString(font, Component.translatable("colonymind.gui.llm.model"), x, fieldTop + 92, 0xC8CDD6);
        } else {
            g.drawString(font, Component.translatable("colonymind.gui.llm.clipath"), x, fieldTop - 6, 0xC8CDD6);
            g.drawString(font, Component.translatable("colonymind.gui.llm.climodel"), x, fieldTop + 28, 0xC8CDD6);
            g.drawString(font, Component.translatable("colonymind.gui.llm.cliargs"), x, fieldTop + 62, 0xC8CDD6);
        }
        // Widgets are drawn after the card and labels, so they sit on top of them.
        super.render(g, mouseX, mouseY, pt);
        // The status is drawn last, 12 pixels above the bottom buttons at height - 28.
        g.drawCenteredString(font, status, width / 2, height - 40, 0xE0E0E0);
    }

    @Override
    public void onClose() {
        // Done and Escape both return to the screen this was opened from instead of closing all
        // screens.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in single-player while this is open.
        return false;
    }
}
