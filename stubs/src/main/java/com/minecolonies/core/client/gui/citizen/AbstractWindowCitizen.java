// Stand-in for MineColonies (com.minecolonies.core.client.gui.citizen), written for ColonyMind's host; not the real API.
package com.minecolonies.core.client.gui.citizen;

import com.ldtteam.blockui.controls.Text;
import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * MineColonies' citizen window: the citizen's name and colony, with tabs down the left side. (The real one is
 * the base of several pages; here the host opens it directly with {@code minecolonies:gui/citizen/main.xml}.)
 */
public class AbstractWindowCitizen extends AbstractWindowSkeleton {
    public static final ResourceLocation MAIN = ResourceLocation.fromNamespaceAndPath("minecolonies", "gui/citizen/main.xml");

    public AbstractWindowCitizen(ICitizenDataView citizen, ResourceLocation ui) {
        super(ui);
        findPaneOfTypeByID("name", Text.class).setText(Component.literal("§l" + citizen.getName()));
        findPaneOfTypeByID("colony", Text.class).setText(Component.literal("Colony " + citizen.getColonyId()
                + " · citizen " + citizen.getId()));
    }
}
