package com.garratia.colonymind.neoforge.mixin;

import com.garratia.colonymind.neoforge.client.gui.WindowCitizenIntelligence;
import com.ldtteam.blockui.controls.ButtonImage;
import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a ColonyMind tab to the MineColonies citizen windows so players can open the
 * citizen intelligence view from the colonist info panel.
 */
@Mixin(
        targets = "com.minecolonies.core.client.gui.citizen.AbstractWindowCitizen",
        remap = false)
public abstract class MixinAbstractWindowCitizen extends AbstractWindowSkeleton {

    /**
     * Present only to satisfy the superclass constructor. Mixin merges the injected method into
     * the target and never runs this constructor.
     */
    private MixinAbstractWindowCitizen(ResourceLocation resource) {
        super(resource);
    }

    /**
     * Inject at the end of the constructor and attach a small button placed on the
     * left tab column.
     * <p>
     * `require = 0` keeps the mixin optional: if the target constructor signature changes
     * upstream, only this entry point is lost.
     */
    @Inject(method = "<init>(Lcom/minecolonies/api/colony/ICitizenDataView;Lnet/minecraft/resources/ResourceLocation;)V",
            at = @At("TAIL"), require = 0, remap = false)
    private void colonymind$addIntelligenceTab(ICitizenDataView citizen, ResourceLocation ui, CallbackInfo ci) {
        // Tab look: 32x26 background + 20x20 icon placed over it.
        ButtonImage tab = new ButtonImage();
        tab.setImage(ResourceLocation.fromNamespaceAndPath(
                "minecolonies", "textures/gui/modules/tab_left_side3.png"));
        tab.setSize(32, 26);
        // Placed in the left tab column below the existing tabs. y 222 plus 26 high spans 222 to
        // 248.
        tab.setPosition(0, 222);
        tab.setID("colonymindTab");
        // Both widgets open the view, so a click on either the icon or the tab edge works.
        tab.setHandler(b -> WindowCitizenIntelligence.openFrom(citizen));

        ButtonImage icon = new ButtonImage();
        icon.setImage(ResourceLocation.fromNamespaceAndPath(
                "minecolonies", "textures/gui/modules/info.png"));
        icon.setSize(20, 20);
        // (26 − 20) / 2 = 3 gives y 225, so the 20x20 icon is centred vertically on the 26-high
        // tab.
        icon.setPosition(5, 225);
        icon.setID("colonymindIcon");
        icon.setHandler(b -> WindowCitizenIntelligence.openFrom(citizen));

        // The tab is added before the icon so the icon is layered over the tab background.
        addChild(tab);
        addChild(icon);
    }
}
