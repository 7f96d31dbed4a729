// Stand-in for the Minecraft server's console: starts a server with one world and one player,
// loads the mods on the class path through their fabric.mod.json, then reads one line at a time
// and acts it out as the player or as the host (see the README for the lines).
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Console {
    private final MinecraftServer server = new MinecraftServer();
    private final class_3218 world = server.getWorld();
    private final class_3222 player = server.getPlayer();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        new Console().run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mods, builds the commands, then handles every line until the input ends. */
    public void run(BufferedReader input) throws Exception {
        Event.clearAll();
        FabricLoader.getInstance().initializeMods();
        // Commands are registered once, for a dedicated server only, and the class_7157 passed in
        // carries none of the registry access the game supplies.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                handle(line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("bad line: " + line + " (" + e.getMessage() + ")");
            }
        }
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), new class_2168(player));
            } catch (CommandSyntaxException e) {
                // The game sends such an error to the player as red chat text; here it goes to
                // standard output.
                System.out.println("[error] " + e.getMessage());
            }
            return;
        }
        String[] word = line.split("\\s+");
        switch (word[0]) {
            case "fill" -> fill(pos(word, 1), pos(word, 4), state(word[7]));
            case "tp" -> player.method_5808(Double.parseDouble(word[1]), Double.parseDouble(word[2]), Double.parseDouble(word[3]), 0, 0);
            case "break" -> breakBlock(pos(word, 1));
            case "summon" -> summon(word);
            case "kill" -> kill(entityType(word[1]));
            case "hold" -> hold(word);
            // The callback's result is dropped, so nothing follows a PASS, where the game would go
            // on to the block's own use.
            case "use" -> UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND, new class_3965(pos(word, 1)));
            case "tick" -> tick(word.length > 1 ? Integer.parseInt(word[1]) : 1);
            case "count" -> System.out.println(word[1] + ": " + count(word[1]));
            case "entities" -> printEntities();
            case "inventory" -> printInventory();
            case "op" -> player.setPermissionLevel(Integer.parseInt(word[1]));
            case "gamemode" -> player.setCreative(word[1].equals("creative"));
            case "leave" -> player.disconnect();
            case "particles" -> System.out.println("particles: " + world.getParticleCount());
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    private static class_2338 pos(String[] word, int first) {
        return new class_2338(Integer.parseInt(word[first]), Integer.parseInt(word[first + 1]), Integer.parseInt(word[first + 2]));
    }

    private static class_2960 id(String text) {
        class_2960 id = class_2960.method_12829(text);
        if (id == null) throw new IllegalArgumentException("not an id: " + text);
        return id;
    }

    /** "minecraft:stone", or "minecraft:water[level=3]" for flowing water. */
    private static class_2680 state(String text) {
        int bracket = text.indexOf('[');
        class_2960 id = id(bracket < 0 ? text : text.substring(0, bracket));
        if (!class_7923.field_41175.method_10250(id)) throw new IllegalArgumentException("no block " + id);
        class_2248 block = class_7923.field_41175.method_10223(id);
        if (bracket < 0) return block.method_9564();
        if (!text.startsWith("level=", bracket + 1) || !text.endsWith("]")) throw new IllegalArgumentException("only [level=n] is known");
        return new class_2680(block, Integer.parseInt(text.substring(bracket + 7, text.length() - 1)));
    }

    private static class_1299<?> entityType(String text) {
        class_2960 id = id(text);
        if (!class_7923.field_41177.method_10250(id)) throw new IllegalArgumentException("no entity " + id);
        return class_7923.field_41177.method_10223(id);
    }

    private void fill(class_2338 from, class_2338 to, class_2680 state) {
        for (int x = Math.min(from.method_10263(), to.method_10263()); x <= Math.max(from.method_10263(), to.method_10263()); x++)
            for (int y = Math.min(from.method_10264(), to.method_10264()); y <= Math.max(from.method_10264(), to.method_10264()); y++)
                for (int z = Math.min(from.method_10260(), to.method_10260()); z <= Math.max(from.method_10260(), to.method_10260()); z++)
                    world.method_8652(new class_2338(x, y, z), state, 3);
    }

    private void breakBlock(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        // Only BEFORE fires here; the game also fires AFTER once the block is broken, or CANCELED
        // when a listener refuses, and drops the block's items, which this step does not.
        if (PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, world.method_8321(pos))) {
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
    }

    private void summon(String[] word) {
        class_1297 entity = entityType(word[1]).method_5883(world);
        entity.method_5808(Double.parseDouble(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]), 0, 0);
        List<String> flags = Arrays.asList(word).subList(5, word.length);
        if (entity instanceof class_1309 living) living.setBaby(flags.contains("baby"));
        if (entity instanceof class_1321 tameable) tameable.setTamed(flags.contains("tamed"));
        if (flags.contains("named")) entity.setCustomName("Named " + entity.method_5864().method_5897().getString());
        world.method_8649(entity);
    }

    /** The player kills the nearest live entity of the type (never itself). */
    private void kill(class_1299<?> type) {
        class_1297 nearest = null;
        double best = Double.MAX_VALUE;
        for (class_1297 entity : world.getEntities()) {
            if (entity.method_5864() != type || entity == player || entity.method_31481()) continue;
            double dx = entity.method_23317() - player.method_23317();
            double dy = entity.method_23318() - player.method_23318();
            double dz = entity.method_23321() - player.method_23321();
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < best) {
                best = distance;
                nearest = entity;
            }
        }
        if (!(nearest instanceof class_1309 living)) throw new IllegalArgumentException("nothing of that type to kill");
        // Only AFTER_DEATH fires; the game first deals damage and checks ALLOW_DEATH, and a dying
        // mob drops its loot, none of which happens here before the entity is discarded.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(living, new class_1282(player));
        living.method_31472();
    }

    private void hold(String[] word) {
        class_1792 item = class_7923.field_41178.method_10223(id(word[1]));
        class_1799 stack = new class_1799(item, 1);
        player.setStackInHand(word.length > 2 && word[2].equals("offhand") ? class_1268.OFF_HAND : class_1268.MAIN_HAND,
                stack.method_7960() ? class_1799.field_8037 : stack);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            // Only END_SERVER_TICK fires; a game tick also fires START_SERVER_TICK, ticks the
            // worlds and their entities, and fires the world tick events.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /** Positions holding the block; with [level=n], only that exact state. */
    private int count(String text) {
        class_2680 state = state(text);
        int count = 0;
        for (class_2680 held : world.getBlocks().values()) {
            if (text.contains("[") ? held.equals(state) : held.method_26204() == state.method_26204()) count++;
        }
        return count;
    }

    private void printEntities() {
        Map<String, Integer> counts = new TreeMap<>();
        Map<String, Integer> items = new TreeMap<>();
        for (class_1297 entity : world.getEntities()) {
            counts.merge(class_7923.field_41177.method_10221(entity.method_5864()).toString(), 1, Integer::sum);
            if (entity instanceof class_1542 item) {
                items.merge(class_7923.field_41178.method_10221(item.getStack().method_7909()).toString(), item.getStack().method_7947(), Integer::sum);
            }
        }
        counts.forEach((type, count) -> System.out.println(type + " x" + count));
        items.forEach((item, count) -> System.out.println("  item " + item + " x" + count));
    }

    private void printInventory() {
        List<class_1799> main = player.method_31548().field_7547;
        for (int slot = 0; slot < main.size(); slot++) {
            if (!main.get(slot).method_7960()) System.out.println("slot " + slot + ": " + describe(main.get(slot)));
        }
        if (!player.method_6079().method_7960()) System.out.println("offhand: " + describe(player.method_6079()));
        System.out.println("experience: " + player.getExperience());
    }

    private static String describe(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947();
    }
}
