// Stand-in for the game world (Minecraft + MineColonies in play), written for ColonyMind's host; not the real API.
package stubs.host;

import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.Building;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;

/**
 * The starting world and the console lines that change it: colony 1 with citizens standing within talk
 * radius of each other (two of them named so one name is a prefix of the other), a zombie and a cow in
 * sight, and the player. Lines: {@code say <text>}, {@code citizen <id> <field> <value>},
 * {@code hurt <target> <attacker> [amount]}, {@code kill <target>}, {@code rain on|off}, {@code look <citizen>}.
 */
public final class World {
    private static final String[] NAMES = {"Alice", "Bob", "Bobby", "Cora"};
    /** Bobby stands where the zombie is just out of his sight. */
    private static final double[][] SPOTS = {{0, 0}, {2, 0}, {-3, 2}, {2, 2}};
    /** Where the colony's next building goes (each gets its own id). */
    private static int nextBuilding;

    private World() {}

    public static void populate(ServerHost host) {
        ServerLevel level = host.level();
        Colony colony = new Colony(1, "Riverside", host.style());
        for (int i = 0; i < NAMES.length; i++) {
            EntityCitizen c = new EntityCitizen(level, new CitizenData(colony, i + 1, NAMES[i], i % 3 == 0));
            add(level, c, SPOTS[i][0], SPOTS[i][1]);
        }
        add(level, new Zombie(level), 10, 1);
        add(level, new Cow(level), -4, 3);
        add(level, new ServerPlayer(host.server(), "Steve", host.playerOp() ? 4 : 0), 1, -4);
        Console.print("[world] colony 1 \"Riverside\": Alice (1), Bob (2), Bobby (3), Cora (4); a zombie, a cow; Steve");
    }

    private static void add(ServerLevel level, Entity e, double x, double z) {
        e.setPos(x, 64, z);
        level.addEntity(e);
    }

    /** The citizen with this id in colony 1, or null. */
    public static EntityCitizen citizen(ServerHost host, int id) {
        for (Entity e : host.level().allEntities()) {
            if (e instanceof EntityCitizen c && c.getCitizenData().getId() == id) return c;
        }
        return null;
    }

    /** Handles one world line; false if it is not one. */
    public static boolean line(ServerHost host, String line) {
        try {
            return run(host, line);
        } catch (NumberFormatException e) {
            return unknown(line);
        }
    }

    private static boolean run(ServerHost host, String line) {
        String[] w = line.strip().split("\\s+");
        String rest = line.strip().substring(w[0].length()).strip();
        switch (w[0]) {
            case "say" -> host.player().chat(rest);
            case "rain" -> {
                host.level().setRaining(w.length > 1 && w[1].equals("on"));
                Console.print("[world] rain " + (host.level().isRaining() ? "on" : "off"));
            }
            case "look" -> {
                Entity t = w.length > 1 ? find(host, w[1]) : null;
                if (t == null) return unknown(line);
                ServerPlayer p = host.player();
                p.setViewVector(t.getEyePosition(1).subtract(p.getEyePosition(1)));
                Console.print("[world] " + name(p) + " looks at " + name(t));
            }
            case "hurt" -> {
                if (w.length < 3 || !(find(host, w[1]) instanceof LivingEntity victim) || find(host, w[2]) == null) {
                    return unknown(line);
                }
                Entity attacker = find(host, w[2]);
                float amount = w.length > 3 ? Float.parseFloat(w[3]) : 4f;
                // The attacker steps up to its victim to strike.
                if (attacker.distanceToSqr(victim) > 4) {
                    attacker.setPos(victim.getX() + 1.5, victim.getY(), victim.getZ());
                    Console.print("[move] " + name(attacker) + " steps up to " + name(victim) + " at " + attacker.position());
                }
                victim.hurt(new DamageSource(attacker), amount);
            }
            case "kill" -> {
                if (w.length < 2 || !(find(host, w[1]) instanceof LivingEntity victim) || !victim.isAlive()) return unknown(line);
                victim.die(new DamageSource(null));
            }
            case "citizen" -> {
                EntityCitizen c = w.length > 3 && w[1].matches("\\d+") ? citizen(host, Integer.parseInt(w[1])) : null;
                if (c == null) return unknown(line);
                String value = rest.split("\\s+", 3)[2];
                set(host, (CitizenData) c.getCitizenData(), w[2], value);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** {@code citizen <id> <field> <value>}: what MineColonies changes about a citizen in play. */
    private static void set(ServerHost host, CitizenData d, String field, String value) {
        boolean on = value.equals("on") || value.equals("true") || value.equals("yes");
        switch (field) {
            case "job" -> d.job = value.equals("none") ? "" : value;
            case "status" -> {
                if (!value.equals("none") && !VisibleCitizenStatus.ALL.containsKey(value)) {
                    Console.print("[world] unknown status: " + value + " " + VisibleCitizenStatus.ALL.keySet());
                    return;
                }
                d.status = VisibleCitizenStatus.ALL.get(value);
            }
            case "saturation" -> d.saturation = Double.parseDouble(value);
            case "sick" -> d.sick = on;
            case "mourning" -> d.mourning = on;
            case "female" -> d.female = on;
            // "+30" adds to the total, "120" sets it.
            case "xp" -> d.totalXp = value.startsWith("+") ? d.totalXp + Double.parseDouble(value) : Double.parseDouble(value);
            case "work" -> d.work = value.equals("none") ? null : building(value);
            case "home" -> d.home = value.equals("none") ? null : building(value);
            case "partner" -> {
                EntityCitizen p = value.equals("none") ? null : citizen(host, Integer.parseInt(value));
                d.partner = p == null ? null : (CitizenData) p.getCitizenData();
            }
            case "child" -> {
                Colony colony = d.getColony();
                int id = colony.citizens.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
                new CitizenData(colony, id, value, false);
                d.children.add(id);
            }
            case "request", "fill" -> {
                if (d.work == null) {
                    Console.print("[world] " + d.getName() + " has no work building for requests");
                    return;
                }
                var open = d.work.getOpenRequests(d.getId());
                if (field.equals("fill")) open.removeIf(r -> r.getShortDisplayString().getString().equals(value));
                else open.add(() -> Component.literal(value));
            }
            default -> {
                Console.print("[world] unknown citizen field: " + field
                        + " (job, status, saturation, sick, mourning, female, xp, work, home, partner, child, request, fill)");
                return;
            }
        }
        Console.print("[world] " + d.getName() + " " + field + " " + value);
    }

    /** A new building named {@code name}, with its own position as id. */
    private static Building building(String name) {
        nextBuilding++;
        return new Building(new BlockPos(10 * nextBuilding, 64, -10), name);
    }

    /** An entity by citizen id or (case-insensitive) name, living or not yet removed. */
    private static Entity find(ServerHost host, String key) {
        if (key.matches("\\d+")) return citizen(host, Integer.parseInt(key));
        for (Entity e : host.level().allEntities()) {
            if (name(e).equalsIgnoreCase(key)) return e;
        }
        return null;
    }

    private static String name(Entity e) {
        return e.getName().getString();
    }

    private static boolean unknown(String line) {
        Console.print("[world] can't do: " + line);
        return true;
    }
}
