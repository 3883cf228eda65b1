// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import stubs.host.Console;

/** A colonist's state; the fields are what the colony changes in play (the host sets them). */
public class CitizenData implements ICitizenData, ICitizenDataView {
    private final int id;
    private final Colony colony;
    public String name;
    public boolean female;
    /** Job registry path, "" when unemployed. */
    public String job = "";
    public VisibleCitizenStatus status;
    public double saturation = 20;
    public boolean sick;
    public boolean mourning;
    public double totalXp;
    public IBuilding work;
    public IBuilding home;
    public CitizenData partner;
    public final List<Integer> children = new ArrayList<>();

    public CitizenData(Colony colony, int id, String name, boolean female) {
        this.colony = colony;
        this.id = id;
        this.name = name;
        this.female = female;
        colony.citizens.put(id, this);
    }

    @Override public int getId() { return id; }
    @Override public int getColonyId() { return colony.getID(); }
    @Override public String getName() { return name; }
    @Override public boolean isFemale() { return female; }
    @Override public Colony getColony() { return colony; }

    @Override
    public void triggerInteraction(StandardInteraction interaction) {
        // Only prints the line to the console, whereas MineColonies queues the interaction on the
        // citizen for players to see.
        Console.print("[bubble] " + name + ": " + interaction.getText().getString());
    }

    @Override
    public Job getJob() {
        String path = job;
        // Each call builds a new job holding only its minecolonies registry key; MineColonies
        // keeps one job object per citizen.
        return path.isEmpty() ? null : () -> () -> ResourceLocation.fromNamespaceAndPath("minecolonies", path);
    }

    @Override public VisibleCitizenStatus getStatus() { return status; }
    @Override public double getSaturation() { return saturation; }
    @Override public DiseaseHandler getCitizenDiseaseHandler() { return () -> sick; }
    @Override public MournHandler getCitizenMournHandler() { return () -> mourning; }
    @Override public SkillHandler getCitizenSkillHandler() { return () -> totalXp; }
    @Override public IBuilding getWorkBuilding() { return work; }
    @Override public IBuilding getHomeBuilding() { return home; }
    @Override public ICitizenData getPartner() { return partner; }
    @Override public List<Integer> getChildren() { return children; }
}
