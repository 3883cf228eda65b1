// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A colonist's managed state, as the colony keeps it. */
public interface ICitizenData {
    int getId();
    String getName();
    boolean isFemale();
    IColony getColony();
    /** Shows the interaction as the citizen's speech bubble. */
    void triggerInteraction(StandardInteraction interaction);

    /** The job, or null when unemployed. */
    Job getJob();
    VisibleCitizenStatus getStatus();
    double getSaturation();
    DiseaseHandler getCitizenDiseaseHandler();
    MournHandler getCitizenMournHandler();
    SkillHandler getCitizenSkillHandler();
    IBuilding getWorkBuilding();
    IBuilding getHomeBuilding();
    /** The partner, or null. */
    ICitizenData getPartner();
    List<Integer> getChildren();

    interface Job { JobEntry getJobRegistryEntry(); }
    interface JobEntry { ResourceLocation getKey(); }
    interface DiseaseHandler { boolean isSick(); }
    interface MournHandler { boolean isMourning(); }
    interface SkillHandler { double getTotalXP(); }
}
