package com.garratia.colonymind.neoforge;

/** Tunables for the perception refresh. Uses plain fields (not ModConfigSpec). */
public final class CMConfig {
    /**
     * Never instantiated. Callers read these static fields directly, so nothing validates or
     * clamps the values.
     */
    private CMConfig() {}

    /** Ticks between a bound citizen's perception cycles (40 = every 2s). */
    public static int perceptionInterval = 40;
    /** Radius a citizen scans for people, creatures and buildings, in blocks. */
    public static double sightRadius = 12.0D;
    /** Max life-relevant percepts (new people/creatures/buildings) per cycle. */
    public static int perceptionBudget = 6;
  /** Radius within which two citizens exchange gossip. */
  public static double talkRadius = 4.5D;
  /** Whether citizens exchange gossip. */
  public static boolean enableGossip = true;
  /** Show gossip as speech bubbles above citizens. */
  public static boolean showGossipBubbles = true;
  /** 0..1 scale on how often gossip fires. */
  public static double gossipRateScale = 0.35D;

}
