/*
 * Connects a server-side mod to Fabric. At startup it loads ModConfig, routes block breaking,
 * living-entity deaths and block use to three handler objects, and moves those handlers forward
 * from the end-of-tick event. It also registers four command trees, massbreak, masskill,
 * massliquid and massmod, which edit the shared ModConfig and call into the same handler
 * instances. Events and the tick loop build up and advance handler state, and commands cancel,
 * undo or list that state. Each command that changes a setting first writes the field on
 * ModConfig.get(), then calls ModConfig.save(), and only then sends feedback, so the saved file
 * already holds the new value when the reply goes out.
 */
package com.welletra;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Fabric calls onInitialize once through the ModInitializer entrypoint. The three handler fields
 * are created with the instance and live as long as the mod does, so every hook, tick and command
 * below works on the same three objects.
 */
public class MassBlockBreaker implements ModInitializer {

    public static final String MOD_ID = "mass-block-breaker";

    /**
     * One BlockBreakHandler receives break events, tick updates and the massbreak and massmod
     * commands. A cancel or undo typed as a command therefore acts on the same state that the
     * break events built.
     */
    private final BlockBreakHandler breakHandler = new BlockBreakHandler();
    /**
     * The one EntityKillHandler fed by the death hook and the tick loop. The masskill commands and
     * the global massmod cancel and active subcommands read from it and cancel through it.
     */
    private final EntityKillHandler entityHandler = new EntityKillHandler();
    /**
     * The one LiquidHandler used in three ways: the use-block hook calls onBlockUse, the tick loop
     * calls onServerTick and checkBucketFill for each player, and the massliquid and massmod
     * commands call it.
     */
    private final LiquidHandler liquidHandler = new LiquidHandler();

    @Override
    public void onInitialize() {
        System.out.println("[Obliterator] Initializing...");

        // ModConfig.load runs before any hook or command is registered, so nothing registered
        // below can fire ahead of it. The massmod reload subcommand calls the same method again
        // while the server runs.
        ModConfig.load();

        // In Fabric's before-break hook, returning true lets the break go ahead and returning
        // false cancels it. onBlockBreak returns true on every path, so this hook only watches
        // breaks and never blocks one.
        PlayerBlockBreakEvents.BEFORE.register(this::onBlockBreak);
        // AFTER_DEATH fires after a living entity has already died. onEntityDeath can react to the
        // death, but nothing it returns can undo it.
        ServerLivingEntityEvents.AFTER_DEATH.register(this::onEntityDeath);
        // The class_1269 returned from a UseBlockCallback decides whether later callbacks and the
        // normal handling still run. onUseBlock hands that decision to LiquidHandler.
        UseBlockCallback.EVENT.register(this::onUseBlock);

        // Runs once at the end of each server tick. It first lets each handler move its queued
        // work forward, and only then polls every player for bucket fills.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The tick number is read once here, and that same value goes to all three handlers
            // and to each checkBucketFill call, so all of them agree on the current tick within
            // one pass.
            long tick = server.method_3780();
            // The handlers are advanced in a fixed order: blocks, then entities, then liquids. Any
            // work one of them finishes this tick happens before the next one runs.
            breakHandler.onServerTick(tick);
            entityHandler.onServerTick(tick);
            liquidHandler.onServerTick(tick);

            // Loops over the player list returned by server.method_3760().method_14571(), so the
            // cost of the bucket check grows with the number of players online.
            for (class_3222 player : server.method_3760().method_14571()) {
                var playerWorld = player.method_37908();
                // The pattern match both tests and casts. A player whose method_37908() world is
                // not a class_3218 is skipped, because checkBucketFill needs that narrower type.
                if (playerWorld instanceof class_3218 serverWorld) {
                    // The bucket fill is checked by polling each player every tick rather than
                    // through an event, and this happens only after the handlers have been
                    // advanced for the same tick.
                    liquidHandler.checkBucketFill(player, serverWorld, tick);
                }
            }
        });

        // Each register method only adds a CommandRegistrationCallback. The command trees are
        // built later, when Fabric fires that event, not while onInitialize is running.
        registerBlockCommands();
        registerEntityCommands();
        registerLiquidCommands();
        registerGlobalCommands();

        System.out.println("[Obliterator] Mod initialized!");
    }

    /**
     * Fabric's before-break hook. It receives the block state and block entity as they were before
     * removal, and it returns true on every path, so the break always continues whatever the
     * handler does.
     */
    private boolean onBlockBreak(class_1937 world, class_1657 player,
                                 class_2338 pos, class_2680 state, class_2586 blockEntity) {
        // Returns early when world.method_8608() holds. The value is still true, so the break goes
        // on and the handler is not told about it.
        if (world.method_8608()) return true;
        // Both casts must succeed. If the breaker is a class_1657 but not a class_3222, or the
        // world is not a class_3218, the break goes through without the handler ever seeing it.
        if (player instanceof class_3222 serverPlayer
                && world instanceof class_3218 serverWorld) {
            // The handler is called before the block is removed and gets the class_2680 captured
            // at that moment, so it learns which block type was broken even though the position is
            // about to change.
            breakHandler.onBlockBroken(serverPlayer, serverWorld, pos, state);
        }
        return true;
    }

    /**
     * Reacts to a death only when a player caused it. The entity's own method_37908() world is
     * used both for the early-exit check and as the world handed to the handler.
     */
    private void onEntityDeath(class_1309 entity, class_1282 damageSource) {
        // The same early exit as in the break hook, applied to the world of the entity that died.
        if (entity.method_37908().method_8608()) return;
        // damageSource.method_5529() must be a class_3222. Any other result fails the instanceof
        // test, including null, which in Java never matches instanceof, so such deaths are
        // ignored.
        if (damageSource.method_5529() instanceof class_3222 player
                && entity.method_37908() instanceof class_3218 serverWorld) {
            // The player is the attacker found through the damage source, not a player who happens
            // to be nearby. The handler gets the dead entity itself, so it can read the entity's
            // type and other details from it.
            entityHandler.onEntityKilled(player, serverWorld, entity);
        }
    }

    /**
     * Sends server-side block use to LiquidHandler and otherwise answers with
     * class_1269.field_5811, leaving the interaction to whatever else handles it.
     */
    private class_1269 onUseBlock(class_1657 player, class_1937 world,
                                  class_1268 hand, class_3965 hitResult) {
        // class_1269.field_5811 is the value this mod returns whenever it does not act, both here
        // and in the fallback below.
        if (world.method_8608()) return class_1269.field_5811;
        if (player instanceof class_3222 serverPlayer
                && world instanceof class_3218 serverWorld) {
            // The handler's result is returned unchanged, so LiquidHandler alone decides whether
            // this use stops later processing.
            return liquidHandler.onBlockUse(serverPlayer, serverWorld, hand, hitResult);
        }
        return class_1269.field_5811;
    }

    // ═══════════════════════════════════════
    // BLOCK COMMANDS — ALL FEATURES
    // ═══════════════════════════════════════

    private void registerBlockCommands() {
        // Adds the massbreak tree. The lambda runs each time Fabric fires command registration and
        // receives a fresh dispatcher each time.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Root of the massbreak tree. Its requires predicate covers every subcommand, because
            // Brigadier refuses to parse a node or anything below it when the node's requirement
            // fails. The source is tested with method_9259 and the argument 2.
            dispatcher.register(class_2170
                    .method_9247("massbreak")
                    .requires(source -> source.method_9259(2))

                    // === MASTER TOGGLE ===
                    .then(class_2170.method_9247("enable")
                            .executes(context -> {
                                // Sets the master flag for block breaking only. The massmod tree
                                // has its own separate enabled flag. Within the massbreak tree,
                                // replies that follow a state change pass true as the second
                                // argument of method_9226, and read-only or rejected requests pass
                                // false.
                                ModConfig.get().blockBreakEnabled = true;
                                ModConfig.save();
                                // The message is given to method_9226 as a lambda, so the text is
                                // built only when that method calls it.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("✔ Mass Block Breaker ENABLED")
                                                .method_27695(class_124.field_1060, class_124.field_1067), true);
                                return 1;
                            }))

                    .then(class_2170.method_9247("disable")
                            .executes(context -> {
                                ModConfig.get().blockBreakEnabled = false;
                                ModConfig.save();
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("✖ Mass Block Breaker DISABLED")
                                                .method_27695(class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))

                    .then(class_2170.method_9247("toggle")
                            .executes(context -> {
                                // Reads the config, flips the flag, saves, and copies the new
                                // value into the local e. The reply lambda captures e rather than
                                // reading the field again, so its text matches the value that was
                                // just saved even if the lambda runs later.
                                ModConfig c = ModConfig.get();
                                c.blockBreakEnabled = !c.blockBreakEnabled;
                                ModConfig.save();
                                boolean e = c.blockBreakEnabled;
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470(e ? "✔ Mass Block Breaker ENABLED" : "✖ Mass Block Breaker DISABLED")
                                                .method_27695(e ? class_124.field_1060 : class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))

                    // === CANCEL ===
                    .then(class_2170.method_9247("cancel")
                            .executes(context -> {
                                // method_9207() on the command source gives the class_3222 whose
                                // tasks are cancelled. This subcommand only works when run as a
                                // player.
                                class_3222 player = context.getSource().method_9207();
                                // cancelAllTasks returns the number of operations it stopped. A
                                // result of zero picks the neutral reply, which is not broadcast
                                // (false), and any other count picks the red broadcast reply.
                                int cancelled = breakHandler.cancelAllTasks(player);
                                if (cancelled == 0) {
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43470("No active block operations.")
                                                    .method_27692(class_124.field_1080), false);
                                } else {
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43470("✖ Cancelled " + cancelled + " block operation(s)!")
                                                    .method_27695(class_124.field_1061, class_124.field_1067), true);
                                }
                                return 1;
                            }))

                    // === UNDO ===
                    .then(class_2170.method_9247("undo")
                            .executes(context -> {
                                // A bare undo passes index 0, which does the same thing as typing
                                // /massbreak undo 1.
                                breakHandler.undoLastBreak(context.getSource().method_9207(), 0);
                                return 1;
                            })
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(1, 10))
                                    .executes(context -> {
                                        // Brigadier rejects any value outside 1 to 10 before this
                                        // code runs. Subtracting one turns the 1-based number the
                                        // user typed into the 0-based index undoLastBreak expects,
                                        // so undo 3 becomes index 2.
                                        int index = IntegerArgumentType.getInteger(context, "index") - 1;
                                        breakHandler.undoLastBreak(context.getSource().method_9207(), index);
                                        return 1;
                                    })))

                    // === HISTORY ===
                    .then(class_2170.method_9247("history")
                            .executes(context -> {
                                // Only the running player is passed in. Both the history view and
                                // the clear subcommand below leave everything about layout and
                                // storage to BlockBreakHandler.
                                breakHandler.showUndoHistory(context.getSource().method_9207());
                                return 1;
                            })
                            .then(class_2170.method_9247("clear")
                                    .executes(context -> {
                                        // The clear child sits under history, so the full command
                                        // is history clear. A bare history still runs the view
                                        // above.
                                        breakHandler.clearUndoHistory(context.getSource().method_9207());
                                        return 1;
                                    })))

                    // === RADIUS ===
                    .then(class_2170.method_9247("radius")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 500))
                                    .executes(context -> {
                                        // The argument is bounded to 1 to 500 when it is parsed,
                                        // so this command only ever writes blockRadius within that
                                        // range. Values loaded from the config file are not
                                        // checked here.
                                        int r = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().blockRadius = r;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Block radius: " + r)
                                                        .method_27692(class_124.field_1060), true);
                                        return 1;
                                    }))
                            .executes(context -> {
                                // The radius node has its own executes as well as the argument
                                // child. Typing radius on its own therefore prints the current
                                // value in aqua, without broadcasting it, instead of failing.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("Block radius: " + ModConfig.get().blockRadius)
                                                .method_27692(class_124.field_1075), false);
                                return 1;
                            }))

                    // === DROPS ===
                    .then(class_2170.method_9247("drops")
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                    .executes(context -> {
                                        // Unlike radius, the drops node has no executes of its
                                        // own. Without the boolean argument, Brigadier reports the
                                        // command as incomplete and never reaches this code.
                                        boolean d = BoolArgumentType.getBool(context, "enabled");
                                        ModConfig.get().blockDropItems = d;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Block drops: " + (d ? "ON" : "OFF"))
                                                        .method_27692(d ? class_124.field_1060 : class_124.field_1061), true);
                                        return 1;
                                    })))

                    // === TIMEOUT ===
                    .then(class_2170.method_9247("timeout")
                            .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 30))
                                    .executes(context -> {
                                        // Sets the confirmation timeout in seconds, limited to 1
                                        // to 30. It is stored under
                                        // blockConfirmationTimeoutSeconds, which is separate from
                                        // the entity and liquid timeouts.
                                        int s = IntegerArgumentType.getInteger(context, "seconds");
                                        ModConfig.get().blockConfirmationTimeoutSeconds = s;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Block timeout: " + s + "s")
                                                        .method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))

                    // === MAX BLOCKS ===
                    .then(class_2170.method_9247("maxblocks")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 10000000))
                                    .executes(context -> {
                                        // The operation cap accepts 1 to 10,000,000. The reply
                                        // formats it with %,d, which uses the grouping of the
                                        // default locale, so 2500000 prints as 2,500,000 under an
                                        // English locale.
                                        int m = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().maxBlocksPerOperation = m;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Max blocks: " + String.format("%,d", m))
                                                        .method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))

                    // === BLOCKS PER TICK ===
                    .then(class_2170.method_9247("pertick")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(100, 100000))
                                    .executes(context -> {
                                        // The lower bound of 100 keeps blocksPerTick at least that
                                        // high when it is set by command. The upper bound is
                                        // 100,000.
                                        int v = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().blocksPerTick = v;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Blocks/tick: " + String.format("%,d", v))
                                                        .method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))

                    // === CHAIN MODE ===
                    .then(class_2170.method_9247("chain")
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                    .executes(context -> {
                                        // Switches between the two ways of selecting blocks, and
                                        // the reply text names which one is now in effect. When
                                        // the mode is off, the reply is yellow (field_1054) rather
                                        // than red.
                                        boolean e = BoolArgumentType.getBool(context, "enabled");
                                        ModConfig.get().chainModeEnabled = e;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Chain mode: " + (e ? "ON (connected blocks only)" : "OFF (radius scan)"))
                                                        .method_27692(e ? class_124.field_1060 : class_124.field_1054), true);
                                        return 1;
                                    })))

                    // === CHAIN MAX ===
                    .then(class_2170.method_9247("chainmax")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 500000))
                                    .executes(context -> {
                                        // Caps the connected-block search separately from
                                        // maxBlocksPerOperation. The allowed range is 1 to
                                        // 500,000.
                                        int v = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().chainMaxBlocks = v;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Chain max: " + String.format("%,d", v))
                                                        .method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))

                    // === REPLACE MODE ===
                    .then(class_2170.method_9247("replace")
                            .then(class_2170.method_9247("enable")
                                    .executes(context -> {
                                        // Turns the mode on without checking replaceWithBlock. The
                                        // reply reads ModConfig.get() again inside the lambda and
                                        // repeats whatever id is currently stored.
                                        ModConfig.get().replaceModeEnabled = true;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Replace mode ENABLED → " + ModConfig.get().replaceWithBlock)
                                                        .method_27692(class_124.field_1060), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("disable")
                                    .executes(context -> {
                                        // Only clears the flag. replaceWithBlock keeps its value,
                                        // so a later enable restores the same replacement block.
                                        ModConfig.get().replaceModeEnabled = false;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✖ Replace mode DISABLED")
                                                        .method_27692(class_124.field_1061), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("set")
                                    .then(class_2170.method_9244("blockid", StringArgumentType.string())
                                            .executes(context -> {
                                                // StringArgumentType.string() accepts one unquoted
                                                // word or one quoted string. Brigadier stops an
                                                // unquoted word at a colon, so a namespaced id such
                                                // as minecraft:stone has to be typed inside quotes.
                                                String blockId = StringArgumentType.getString(context, "blockid");
                                                // method_12829 can return null, and the condition on
                                                // the next step handles that case.
                                                class_2960 id = class_2960.method_12829(blockId);
                                                // Both conditions must hold: the text parsed to a
                                                // class_2960, and that id is present in
                                                // class_7923.field_41175. Because && short-circuits,
                                                // method_10250 is never called with null.
                                                if (id != null && class_7923.field_41175.method_10250(id)) {
                                                    // Stores the raw argument text, not the string form
                                                    // of the parsed id, and turns replace mode on in the
                                                    // same save. Setting a block therefore also enables
                                                    // the mode.
                                                    ModConfig.get().replaceWithBlock = blockId;
                                                    ModConfig.get().replaceModeEnabled = true;
                                                    ModConfig.save();
                                                    // The display name is looked up from the registry
                                                    // entry for the parsed id, outside the reply lambda.
                                                    // The lambda only captures the finished string.
                                                    String name = class_7923.field_41175.method_10223(id)
                                                            .method_9518().getString();
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("✔ Replace → " + name + " (" + blockId + ")")
                                                                    .method_27692(class_124.field_1060), true);
                                                } else {
                                                    // An id that is not valid changes nothing and saves
                                                    // nothing. The reply is red and is not broadcast.
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("✖ Invalid block: " + blockId)
                                                                    .method_27692(class_124.field_1061), false);
                                                }
                                                // Returns 1 on both branches, so Brigadier counts a
                                                // rejected block id as a successful run of the
                                                // command.
                                                return 1;
                                            }))))

                    // === WAVE MODE ===
                    .then(class_2170.method_9247("wave")
                            .then(class_2170.method_9247("enable")
                                    .executes(context -> {
                                        // Sets only the wave flag. The delay keeps whatever value
                                        // it had before, and the status listing shows it as
                                        // delay:Nt.
                                        ModConfig.get().waveModeEnabled = true;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Wave mode ENABLED 🌊")
                                                        .method_27695(class_124.field_1060, class_124.field_1067), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("disable")
                                    .executes(context -> {
                                        ModConfig.get().waveModeEnabled = false;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✖ Wave mode DISABLED")
                                                        .method_27692(class_124.field_1061), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("delay")
                                    .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 40))
                                            .executes(context -> {
                                                // The wave delay is counted in ticks and limited to
                                                // 1 to 40. The value is stored as it is, with no
                                                // conversion to seconds.
                                                int t = IntegerArgumentType.getInteger(context, "ticks");
                                                ModConfig.get().waveDelayTicks = t;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Wave delay: " + t + " ticks")
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            }))))

                    // === PREVIEW ===
                    .then(class_2170.method_9247("preview")
                            .then(class_2170.method_9247("enable")
                                    .executes(context -> {
                                        // Turns the preview on. The reply is green and bold and is
                                        // broadcast, like the other mode switches in this tree.
                                        ModConfig.get().previewEnabled = true;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Preview mode ENABLED 👁")
                                                        .method_27695(class_124.field_1060, class_124.field_1067), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("disable")
                                    .executes(context -> {
                                        ModConfig.get().previewEnabled = false;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✖ Preview mode DISABLED")
                                                        .method_27692(class_124.field_1061), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("duration")
                                    .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(3, 60))
                                            .executes(context -> {
                                                // The lower bound is 3 seconds rather than 1. The
                                                // value is stored in previewDurationSeconds and
                                                // shown in the status listing as ON (Ns).
                                                int s = IntegerArgumentType.getInteger(context, "seconds");
                                                ModConfig.get().previewDurationSeconds = s;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Preview duration: " + s + "s")
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("stop")
                                    .executes(context -> {
                                        // stop goes through the PreviewManager owned by
                                        // breakHandler, not through ModConfig. It acts on the
                                        // running player's preview, changes no setting and saves
                                        // nothing.
                                        breakHandler.getPreviewManager().stopPreview(
                                                context.getSource().method_9207());
                                        return 1;
                                    })))

                    // === PARTICLES ===
                    .then(class_2170.method_9247("particles")
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                    .executes(context -> {
                                        // The particle switch is stored separately from density,
                                        // so switching particles off keeps the chosen density for
                                        // when they are turned back on.
                                        boolean e = BoolArgumentType.getBool(context, "enabled");
                                        ModConfig.get().particlesEnabled = e;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Particles: " + (e ? "ON ✨" : "OFF"))
                                                        .method_27692(e ? class_124.field_1060 : class_124.field_1061), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("density")
                                    .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 10))
                                            .executes(context -> {
                                                // Density is limited to 1 to 10. The status listing
                                                // shows it only while particles are on.
                                                int v = IntegerArgumentType.getInteger(context, "value");
                                                ModConfig.get().particleDensity = v;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Particle density: " + v)
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            }))))

                    // === FLATTEN MODE ===
                    .then(class_2170.method_9247("flatten")
                            .then(class_2170.method_9247("enable")
                                    .executes(context -> {
                                        // Enables flatten at whatever flattenY is currently
                                        // stored. The reply reads that level inside the lambda, so
                                        // it always shows the saved value.
                                        ModConfig.get().flattenEnabled = true;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Flatten mode ENABLED — Y=" + ModConfig.get().flattenY + " 🏗")
                                                        .method_27695(class_124.field_1060, class_124.field_1067), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("disable")
                                    .executes(context -> {
                                        ModConfig.get().flattenEnabled = false;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✖ Flatten mode DISABLED")
                                                        .method_27692(class_124.field_1061), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("y")
                                    .then(class_2170.method_9244("level", IntegerArgumentType.integer(-64, 320))
                                            .executes(context -> {
                                                // The level is bounded to -64 to 320. Setting it
                                                // also sets flattenEnabled, so running flatten y
                                                // with a level is enough to switch the mode on.
                                                int y = IntegerArgumentType.getInteger(context, "level");
                                                ModConfig.get().flattenY = y;
                                                ModConfig.get().flattenEnabled = true;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Flatten Y=" + y + " (enabled)")
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("fill")
                                    .then(class_2170.method_9244("blockid", StringArgumentType.string())
                                            .executes(context -> {
                                                // Checks the block id the same way as replace set,
                                                // but does not enable flatten. Only flattenFillBlock
                                                // changes, and the raw argument text is what gets
                                                // stored.
                                                String blockId = StringArgumentType.getString(context, "blockid");
                                                class_2960 id = class_2960.method_12829(blockId);
                                                if (id != null && class_7923.field_41175.method_10250(id)) {
                                                    ModConfig.get().flattenFillBlock = blockId;
                                                    ModConfig.save();
                                                    String name = class_7923.field_41175.method_10223(id).method_9518().getString();
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("✔ Flatten fill: " + name)
                                                                    .method_27692(class_124.field_1060), true);
                                                } else {
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("✖ Invalid block: " + blockId)
                                                                    .method_27692(class_124.field_1061), false);
                                                }
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("fillbelow")
                                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                            .executes(context -> {
                                                // Only flips the fill-below flag. The status listing
                                                // shows it as below=true or below=false next to the
                                                // level and the fill block.
                                                boolean e = BoolArgumentType.getBool(context, "enabled");
                                                ModConfig.get().flattenFillBelow = e;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Fill below: " + (e ? "YES" : "NO"))
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            }))))

                    // === TIMELAPSE MODE ===
                    .then(class_2170.method_9247("timelapse")
                            .then(class_2170.method_9247("enable")
                                    .executes(context -> {
                                        // The enable reply uses field_1076 with bold, a different
                                        // colour from the green used by the other mode switches.
                                        ModConfig.get().timelapseEnabled = true;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Timelapse mode ENABLED 🎬")
                                                        .method_27695(class_124.field_1076, class_124.field_1067), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("disable")
                                    .executes(context -> {
                                        ModConfig.get().timelapseEnabled = false;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✖ Timelapse mode DISABLED")
                                                        .method_27692(class_124.field_1061), true);
                                        return 1;
                                    }))
                            .then(class_2170.method_9247("delay")
                                    .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 100))
                                            .executes(context -> {
                                                // The delay is given in ticks, from 1 to 100. The
                                                // reply converts it to seconds with t / 20.0, based
                                                // on the server's 20 ticks per second, and %.1f, so
                                                // 30 ticks prints as 30 ticks (1.5s/ring).
                                                int t = IntegerArgumentType.getInteger(context, "ticks");
                                                ModConfig.get().timelapseLayerDelayTicks = t;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Timelapse delay: " + t + " ticks (" +
                                                                String.format("%.1f", t / 20.0) + "s/ring)")
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("perlayer")
                                    .then(class_2170.method_9244("blocks", IntegerArgumentType.integer(10, 100000))
                                            .executes(context -> {
                                                // Blocks per layer is limited to 10 to 100,000. The
                                                // reply groups the digits with %,d, following the
                                                // default locale.
                                                int b = IntegerArgumentType.getInteger(context, "blocks");
                                                ModConfig.get().timelapseBlocksPerLayer = b;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Timelapse blocks/layer: " + String.format("%,d", b))
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("direction")
                                    .then(class_2170.method_9247("outward")
                                            .executes(context -> {
                                                // outward stores true in timelapseOutwardExpand. The
                                                // direction node has no executes of its own, so one
                                                // of the two literals must follow it.
                                                ModConfig.get().timelapseOutwardExpand = true;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Timelapse: OUTWARD (expand from center)")
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            }))
                                    .then(class_2170.method_9247("inward")
                                            .executes(context -> {
                                                // inward stores false. The status listings show this
                                                // flag as outward or inward, and the massmod listing
                                                // shortens it to out or in.
                                                ModConfig.get().timelapseOutwardExpand = false;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Timelapse: INWARD (collapse to center)")
                                                                .method_27692(class_124.field_1060), true);
                                                return 1;
                                            }))))

                    // === BLACKLIST ===
                    .then(class_2170.method_9247("blacklist")
                            .then(class_2170.method_9247("add")
                                    .then(class_2170.method_9244("blockid", StringArgumentType.string())
                                            .executes(context -> {
                                                // The contains check before add keeps any id added
                                                // through this command in the list only once. Unlike
                                                // replace set, the id is not checked against a
                                                // registry, so any string is accepted.
                                                String id = StringArgumentType.getString(context, "blockid");
                                                ModConfig c = ModConfig.get();
                                                if (!c.blacklistedBlocks.contains(id)) {
                                                    c.blacklistedBlocks.add(id);
                                                    ModConfig.save();
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("✔ Added " + id)
                                                                    .method_27692(class_124.field_1060), true);
                                                } else {
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("Already blacklisted.")
                                                                    .method_27692(class_124.field_1054), false);
                                                }
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("remove")
                                    .then(class_2170.method_9244("blockid", StringArgumentType.string())
                                            .executes(context -> {
                                                String id = StringArgumentType.getString(context, "blockid");
                                                // remove reports whether anything was taken out.
                                                // Only a real change calls save, and an id that is
                                                // not present gets a yellow reply that is not
                                                // broadcast.
                                                if (ModConfig.get().blacklistedBlocks.remove(id)) {
                                                    ModConfig.save();
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("✔ Removed " + id)
                                                                    .method_27692(class_124.field_1060), true);
                                                } else {
                                                    context.getSource().method_9226(() ->
                                                            class_2561.method_43470("Not blacklisted.")
                                                                    .method_27692(class_124.field_1054), false);
                                                }
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("list")
                                    .executes(context -> {
                                        // Prints a header with the entry count and then one line
                                        // per entry. An empty blacklist prints only the header,
                                        // showing (0).
                                        ModConfig c = ModConfig.get();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("Block blacklist (" + c.blacklistedBlocks.size() + "):")
                                                        .method_27692(class_124.field_1065), false);
                                        // The variable of an enhanced for loop is new on each
                                        // pass, so each reply lambda captures its own id.
                                        for (String id : c.blacklistedBlocks) {
                                            context.getSource().method_9226(() ->
                                                    class_2561.method_43470("  - " + id)
                                                            .method_27692(class_124.field_1080), false);
                                        }
                                        return 1;
                                    })))

                    // === STATUS ===
                    .then(class_2170.method_9247("status")
                            .executes(context -> {
                                // One snapshot reference c is shared by every line of the reply.
                                // Each lambda reads c's fields when method_9226 calls it, not when
                                // the line is queued.
                                ModConfig c = ModConfig.get();
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("━━━ Block Breaker Status ━━━")
                                                .method_27692(class_124.field_1065), false);
                                // The Enabled line takes its colour from the flag: green when on,
                                // red when off.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Enabled: " + (c.blockBreakEnabled ? "YES ✔" : "NO ✖"))
                                                .method_27692(c.blockBreakEnabled ? class_124.field_1060 : class_124.field_1061), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Radius: " + c.blockRadius + " | Timeout: "
                                                + c.blockConfirmationTimeoutSeconds + "s").method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Max: " + String.format("%,d", c.maxBlocksPerOperation) +
                                                " | Per tick: " + String.format("%,d", c.blocksPerTick))
                                                .method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Drops: " + c.blockDropItems).method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  ─── Modes ───")
                                                .method_27692(class_124.field_1054), false);
                                // Each mode line adds its extra details only when the mode is on.
                                // Modes that are off show OFF in grey (field_1080) instead of
                                // green.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Chain: " + (c.chainModeEnabled
                                                        ? "ON (max:" + String.format("%,d", c.chainMaxBlocks) + ")" : "OFF"))
                                                .method_27692(c.chainModeEnabled ? class_124.field_1060 : class_124.field_1080), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Replace: " + (c.replaceModeEnabled
                                                        ? "ON → " + c.replaceWithBlock : "OFF"))
                                                .method_27692(c.replaceModeEnabled ? class_124.field_1060 : class_124.field_1080), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Wave: " + (c.waveModeEnabled
                                                        ? "ON (delay:" + c.waveDelayTicks + "t)" : "OFF"))
                                                .method_27692(c.waveModeEnabled ? class_124.field_1060 : class_124.field_1080), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Preview: " + (c.previewEnabled
                                                        ? "ON (" + c.previewDurationSeconds + "s)" : "OFF"))
                                                .method_27692(c.previewEnabled ? class_124.field_1060 : class_124.field_1080), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Particles: " + (c.particlesEnabled
                                                        ? "ON (density:" + c.particleDensity + ")" : "OFF"))
                                                .method_27692(c.particlesEnabled ? class_124.field_1060 : class_124.field_1080), false);
                                // The flatten line shows the level, the raw fill block id as
                                // stored, and the fill-below flag. All three appear only while
                                // flatten is on.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Flatten: " + (c.flattenEnabled
                                                        ? "ON (Y=" + c.flattenY + ", fill=" + c.flattenFillBlock + ", below=" + c.flattenFillBelow + ")" : "OFF"))
                                                .method_27692(c.flattenEnabled ? class_124.field_1060 : class_124.field_1080), false);
                                // The timelapse details include the direction, the delay in ticks
                                // and the blocks per layer, in that order.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Timelapse: " + (c.timelapseEnabled
                                                        ? "ON (" + (c.timelapseOutwardExpand ? "outward" : "inward") +
                                                        ", delay=" + c.timelapseLayerDelayTicks + "t, perLayer=" + c.timelapseBlocksPerLayer + ")" : "OFF"))
                                                .method_27692(c.timelapseEnabled ? class_124.field_1060 : class_124.field_1080), false);
                                // Only the size of the blacklist is shown here. blacklist list
                                // prints the entries themselves.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  Blacklisted: " + c.blacklistedBlocks.size() + " blocks")
                                                .method_27692(class_124.field_1075), false);
                                return 1;
                            }))

                    // === HELP ===
                    .then(class_2170.method_9247("help")
                            .executes(context -> {
                                // Every help line is sent with false, so it reaches only the
                                // person who ran the command.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("━━━ Mass Block Breaker Help ━━━")
                                                .method_27692(class_124.field_1065), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("How to use:")
                                                .method_27695(class_124.field_1068, class_124.field_1067), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  1. Break any block → confirmation prompt")
                                                .method_27692(class_124.field_1068), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  2. Break SAME block type again to confirm")
                                                .method_27692(class_124.field_1060), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  3. /massbreak undo to reverse")
                                                .method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("  4. /massbreak cancel to stop mid-operation")
                                                .method_27692(class_124.field_1061), false);
                                // An empty text component is sent to leave a blank line between
                                // the usage steps and the command list.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470(""), false);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("Commands:")
                                                .method_27695(class_124.field_1054, class_124.field_1067), false);
                                // Each row is a pair: index 0 holds the usage text and index 1 the
                                // description. The listed ranges must be kept in step by hand with
                                // the IntegerArgumentType bounds above; radius, for example, says
                                // 1-500 to match integer(1, 500).
                                String[][] cmds = {
                                        {"/massbreak enable|disable|toggle", "Toggle block breaker"},
                                        {"/massbreak cancel", "Cancel active operations"},
                                        {"/massbreak undo [#]", "Undo destruction"},
                                        {"/massbreak history [clear]", "View/clear history"},
                                        {"/massbreak radius <n>", "Set radius (1-500)"},
                                        {"/massbreak drops <bool>", "Toggle item drops"},
                                        {"/massbreak timeout <sec>", "Confirmation timeout"},
                                        {"/massbreak maxblocks <n>", "Safety limit"},
                                        {"/massbreak pertick <n>", "Processing speed"},
                                        {"/massbreak chain <bool>", "VeinMiner (connected only)"},
                                        {"/massbreak chainmax <n>", "Max connected blocks"},
                                        {"/massbreak replace enable|disable|set <block>", "Replace mode"},
                                        {"/massbreak wave enable|disable|delay <ticks>", "Wave animation"},
                                        {"/massbreak preview enable|disable|duration|stop", "Preview mode"},
                                        {"/massbreak particles <bool>|density <n>", "Particle effects"},
                                        {"/massbreak flatten enable|disable|y|fill|fillbelow", "Flatten terrain"},
                                        {"/massbreak timelapse enable|disable|delay|perlayer|direction", "Timelapse dissolve"},
                                        {"/massbreak blacklist add|remove|list", "Manage blacklist"},
                                        {"/massbreak status", "Current settings"},
                                };
                                // Each pair becomes one line. The usage is shown in aqua, and the
                                // description is attached after a dash in grey through
                                // method_10852.
                                for (String[] cmd : cmds) {
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43470("  " + cmd[0])
                                                    .method_27692(class_124.field_1075)
                                                    .method_10852(class_2561.method_43470(" — " + cmd[1])
                                                            .method_27692(class_124.field_1080)), false);
                                }
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("See also: /masskill, /massliquid, /massmod")
                                                .method_27692(class_124.field_1054), false);
                                return 1;
                            }))
            );
        });
    }

    // ═══════════════════════════════════════
    // ENTITY COMMANDS
    // ═══════════════════════════════════════

    private void registerEntityCommands() {
        // Adds the masskill tree. It follows the same requires check, write-save-reply order and
        // undo index rules as massbreak, but applies them to entity settings and to entityHandler.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170
                    .method_9247("masskill")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("enable")
                            .executes(context -> {
                                // Sets entityKillEnabled, which is separate from blockBreakEnabled
                                // and from the global enabled flag.
                                ModConfig.get().entityKillEnabled = true;
                                ModConfig.save();
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("✔ Mass Entity Killer ENABLED")
                                                .method_27695(class_124.field_1060, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("disable")
                            .executes(context -> {
                                ModConfig.get().entityKillEnabled = false;
                                ModConfig.save();
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("✖ Mass Entity Killer DISABLED")
                                                .method_27695(class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("toggle")
                            .executes(context -> {
                                // Same flip-save-capture order as the block toggle. The local e
                                // keeps the reply in step with the saved value.
                                ModConfig c = ModConfig.get();
                                c.entityKillEnabled = !c.entityKillEnabled;
                                ModConfig.save();
                                boolean e = c.entityKillEnabled;
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470(e ? "✔ ENABLED" : "✖ DISABLED")
                                                .method_27695(e ? class_124.field_1060 : class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("cancel")
                            .executes(context -> {
                                // Cancels only this player's entity tasks. Unlike the block
                                // cancel, the reply here is broadcast (true) even when nothing was
                                // cancelled.
                                class_3222 player = context.getSource().method_9207();
                                int cancelled = entityHandler.cancelAllTasks(player);
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470(cancelled == 0 ? "No active entity operations." : "✖ Cancelled " + cancelled + " operation(s)!")
                                                .method_27692(cancelled == 0 ? class_124.field_1080 : class_124.field_1061), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("undo")
                            .executes(context -> {
                                // A bare undo passes 0, the newest entry, the same as undo 1.
                                entityHandler.undoLastKill(context.getSource().method_9207(), 0);
                                return 1;
                            })
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(1, 10))
                                    .executes(context -> {
                                        // Subtracts one to turn the user's 1 to 10 into a 0-based
                                        // index, so undo 1 becomes 0 and undo 10 becomes 9.
                                        entityHandler.undoLastKill(context.getSource().method_9207(),
                                                IntegerArgumentType.getInteger(context, "index") - 1);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("history")
                            .executes(context -> {
                                entityHandler.showUndoHistory(context.getSource().method_9207());
                                return 1;
                            })
                            .then(class_2170.method_9247("clear")
                                    .executes(context -> {
                                        entityHandler.clearUndoHistory(context.getSource().method_9207());
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("radius")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 500))
                                    .executes(context -> {
                                        // The entity radius is stored apart from the block and
                                        // liquid radii, with the same 1 to 500 bound.
                                        int r = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().entityRadius = r;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Entity radius: " + r).method_27692(class_124.field_1060), true);
                                        return 1;
                                    }))
                            .executes(context -> {
                                // As with block radius, the bare radius node prints the current
                                // value.
                                context.getSource().method_9226(() ->
                                        class_2561.method_43470("Entity radius: " + ModConfig.get().entityRadius)
                                                .method_27692(class_124.field_1075), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("drops")
                            .then(class_2170.method_9247("loot")
                                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                            .executes(context -> {
                                                // drops splits into two boolean children, loot and
                                                // xp. drops on its own has no executes, so one of
                                                // them must be given.
                                                boolean d = BoolArgumentType.getBool(context, "enabled");
                                                ModConfig.get().entityDropLoot = d;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Loot: " + (d ? "ON" : "OFF"))
                                                                .method_27692(d ? class_124.field_1060 : class_124.field_1061), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("xp")
                                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                            .executes(context -> {
                                                // The XP setting is independent of loot, so either
                                                // can be on while the other is off.
                                                boolean d = BoolArgumentType.getBool(context, "enabled");
                                                ModConfig.get().entityDropXp = d;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ XP: " + (d ? "ON" : "OFF"))
                                                                .method_27692(d ? class_124.field_1060 : class_124.field_1061), true);
                                                return 1;
                                            }))))
                    .then(class_2170.method_9247("timeout")
                            .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 30))
                                    .executes(context -> {
                                        // The timeout is limited to 1 to 30 seconds and stored as
                                        // entityConfirmationTimeoutSeconds.
                                        int s = IntegerArgumentType.getInteger(context, "seconds");
                                        ModConfig.get().entityConfirmationTimeoutSeconds = s;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Entity timeout: " + s + "s").method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("maxentities")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 1000000))
                                    .executes(context -> {
                                        // The entity cap goes up to 1,000,000, ten times lower
                                        // than the block and liquid caps.
                                        int m = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().maxEntitiesPerOperation = m;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Max entities: " + String.format("%,d", m)).method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("pertick")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(10, 10000))
                                    .executes(context -> {
                                        // Entities per tick is limited to 10 to 10,000. Unlike the
                                        // block rate, the reply prints the number without
                                        // grouping.
                                        int v = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().entitiesPerTick = v;
                                        ModConfig.save();
                                        context.getSource().method_9226(() ->
                                                class_2561.method_43470("✔ Entities/tick: " + v).method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("filter")
                            .then(class_2170.method_9247("named")
                                    .then(class_2170.method_9244("kill", BoolArgumentType.bool())
                                            .executes(context -> {
                                                // Each filter is a separate boolean. The reply turns
                                                // red when killing is allowed and green when it is
                                                // not, and for babies it uses yellow (field_1054)
                                                // instead of red.
                                                boolean k = BoolArgumentType.getBool(context, "kill");
                                                ModConfig.get().entityKillNamed = k;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Kill named: " + (k ? "YES ⚠" : "NO"))
                                                                .method_27692(k ? class_124.field_1061 : class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("tamed")
                                    .then(class_2170.method_9244("kill", BoolArgumentType.bool())
                                            .executes(context -> {
                                                boolean k = BoolArgumentType.getBool(context, "kill");
                                                ModConfig.get().entityKillTamed = k;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Kill tamed: " + (k ? "YES ⚠" : "NO"))
                                                                .method_27692(k ? class_124.field_1061 : class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("babies")
                                    .then(class_2170.method_9244("kill", BoolArgumentType.bool())
                                            .executes(context -> {
                                                boolean k = BoolArgumentType.getBool(context, "kill");
                                                ModConfig.get().entityKillBabies = k;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Kill babies: " + (k ? "YES" : "NO"))
                                                                .method_27692(k ? class_124.field_1054 : class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("villagers")
                                    .then(class_2170.method_9244("kill", BoolArgumentType.bool())
                                            .executes(context -> {
                                                boolean k = BoolArgumentType.getBool(context, "kill");
                                                ModConfig.get().entityKillVillagers = k;
                                                ModConfig.save();
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Kill villagers: " + (k ? "YES ⚠" : "NO"))
                                                                .method_27692(k ? class_124.field_1061 : class_124.field_1060), true);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("players")
                                    .then(class_2170.method_9244("kill", BoolArgumentType.bool())
                                            .executes(context -> {
                                                boolean k = BoolArgumentType.getBool(context, "kill");
                                                ModConfig.get().entityKillPlayers = k;
                                                ModConfig.save();
                                                // The players filter uses field_1079 with bold when
                                                // true, a colour none of the other filters use.
                                                context.getSource().method_9226(() ->
                                                        class_2561.method_43470("✔ Kill players: " + (k ? "YES ⚠⚠" : "NO"))
                                                                .method_27695(k ? class_124.field_1079 : class_124.field_1060, class_124.field_1067), true);
                                                return 1;
                                            }))))
                    .then(class_2170.method_9247("blacklist")
                            .then(class_2170.method_9247("add")
                                    .then(class_2170.method_9244("entityid", StringArgumentType.string())
                                            .executes(context -> {
                                                // The entity blacklist works like the block
                                                // blacklist, guarded by contains, but stores ids in
                                                // blacklistedEntities. Ids are not checked against
                                                // any registry.
                                                String id = StringArgumentType.getString(context, "entityid");
                                                ModConfig c = ModConfig.get();
                                                if (!c.blacklistedEntities.contains(id)) {
                                                    c.blacklistedEntities.add(id); ModConfig.save();
                                                    context.getSource().method_9226(() -> class_2561.method_43470("✔ Added " + id).method_27692(class_124.field_1060), true);
                                                } else context.getSource().method_9226(() -> class_2561.method_43470("Already blacklisted.").method_27692(class_124.field_1054), false);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("remove")
                                    .then(class_2170.method_9244("entityid", StringArgumentType.string())
                                            .executes(context -> {
                                                String id = StringArgumentType.getString(context, "entityid");
                                                // remove returns whether an entry was taken out.
                                                // save is called only in that case.
                                                if (ModConfig.get().blacklistedEntities.remove(id)) {
                                                    ModConfig.save();
                                                    context.getSource().method_9226(() -> class_2561.method_43470("✔ Removed " + id).method_27692(class_124.field_1060), true);
                                                } else context.getSource().method_9226(() -> class_2561.method_43470("Not blacklisted.").method_27692(class_124.field_1054), false);
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("list")
                                    .executes(context -> {
                                        // The header shows the entry count, and one line follows
                                        // per id. The loop variable is new on each pass, so each
                                        // lambda captures its own id.
                                        ModConfig c = ModConfig.get();
                                        context.getSource().method_9226(() -> class_2561.method_43470("Entity blacklist (" + c.blacklistedEntities.size() + "):").method_27692(class_124.field_1065), false);
                                        for (String id : c.blacklistedEntities) context.getSource().method_9226(() -> class_2561.method_43470("  - " + id).method_27692(class_124.field_1080), false);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("status")
                            .executes(context -> {
                                // The filters line prints raw booleans as true or false, unlike
                                // the YES/NO wording used by the filter replies.
                                ModConfig c = ModConfig.get();
                                context.getSource().method_9226(() -> class_2561.method_43470("━━━ Entity Killer ━━━").method_27692(class_124.field_1061), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Enabled: " + (c.entityKillEnabled ? "YES ✔" : "NO ✖")).method_27692(c.entityKillEnabled ? class_124.field_1060 : class_124.field_1061), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Radius: " + c.entityRadius + " | Timeout: " + c.entityConfirmationTimeoutSeconds + "s").method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Loot: " + c.entityDropLoot + " | XP: " + c.entityDropXp).method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Filters: named=" + c.entityKillNamed + " tamed=" + c.entityKillTamed + " babies=" + c.entityKillBabies + " villagers=" + c.entityKillVillagers + " players=" + c.entityKillPlayers).method_27692(class_124.field_1054), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("help")
                            .executes(context -> {
                                // Sends one line of usage text. The entity tree has no command
                                // table like the block help.
                                context.getSource().method_9226(() -> class_2561.method_43470("Kill entity → confirm → all same type killed! /masskill undo to respawn.").method_27692(class_124.field_1068), false);
                                return 1;
                            }))
            );
        });
    }

    // ═══════════════════════════════════════
    // LIQUID COMMANDS
    // ═══════════════════════════════════════

    private void registerLiquidCommands() {
        // Adds the massliquid tree. It uses the same requires check and follows the same patterns
        // as the other trees, applied to liquid settings and liquidHandler.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170
                    .method_9247("massliquid")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("enable")
                            .executes(context -> {
                                // Sets liquidEnabled and saves in the same statement line, keeping
                                // the write-then-save order used elsewhere.
                                ModConfig.get().liquidEnabled = true; ModConfig.save();
                                context.getSource().method_9226(() -> class_2561.method_43470("✔ Mass Liquid Remover ENABLED").method_27695(class_124.field_1060, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("disable")
                            .executes(context -> {
                                ModConfig.get().liquidEnabled = false; ModConfig.save();
                                context.getSource().method_9226(() -> class_2561.method_43470("✖ Mass Liquid Remover DISABLED").method_27695(class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("toggle")
                            .executes(context -> {
                                // Flip, save, capture into e, then reply, the same order as the
                                // other toggles.
                                ModConfig c = ModConfig.get(); c.liquidEnabled = !c.liquidEnabled; ModConfig.save();
                                boolean e = c.liquidEnabled;
                                context.getSource().method_9226(() -> class_2561.method_43470(e ? "✔ ENABLED" : "✖ DISABLED").method_27695(e ? class_124.field_1060 : class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("cancel")
                            .executes(context -> {
                                // Cancels only this player's liquid tasks. Like masskill cancel,
                                // the reply is broadcast even when the count is zero.
                                class_3222 player = context.getSource().method_9207();
                                int cancelled = liquidHandler.cancelAllTasks(player);
                                context.getSource().method_9226(() -> class_2561.method_43470(cancelled == 0 ? "No active liquid operations." : "✖ Cancelled " + cancelled + " operation(s)!").method_27692(cancelled == 0 ? class_124.field_1080 : class_124.field_1061), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("undo")
                            .executes(context -> { liquidHandler.undoLastRemoval(context.getSource().method_9207(), 0); return 1; })
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(1, 10))
                                    .executes(context -> {
                                        // The index is bounded to 1 to 10 and shifted to 0-based
                                        // before undoLastRemoval is called, so undo 2 becomes 1.
                                        liquidHandler.undoLastRemoval(context.getSource().method_9207(), IntegerArgumentType.getInteger(context, "index") - 1);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("history")
                            .executes(context -> { liquidHandler.showUndoHistory(context.getSource().method_9207()); return 1; })
                            .then(class_2170.method_9247("clear")
                                    .executes(context -> { liquidHandler.clearUndoHistory(context.getSource().method_9207()); return 1; })))
                    .then(class_2170.method_9247("radius")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 500))
                                    .executes(context -> {
                                        // The liquid radius is stored in its own field, limited to
                                        // 1 to 500.
                                        int r = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().liquidRadius = r; ModConfig.save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("✔ Liquid radius: " + r).method_27692(class_124.field_1060), true);
                                        return 1;
                                    }))
                            .executes(context -> {
                                // A bare radius prints liquidRadius without changing anything.
                                context.getSource().method_9226(() -> class_2561.method_43470("Liquid radius: " + ModConfig.get().liquidRadius).method_27692(class_124.field_1075), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("timeout")
                            .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 30))
                                    .executes(context -> {
                                        // The liquid timeout is limited to 1 to 30 seconds and
                                        // stored in liquidConfirmationTimeoutSeconds.
                                        int s = IntegerArgumentType.getInteger(context, "seconds");
                                        ModConfig.get().liquidConfirmationTimeoutSeconds = s; ModConfig.save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("✔ Liquid timeout: " + s + "s").method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("maxblocks")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 10000000))
                                    .executes(context -> {
                                        // The liquid cap matches the block cap, 1 to 10,000,000,
                                        // and the reply groups the digits with %,d.
                                        int m = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().maxLiquidBlocksPerOperation = m; ModConfig.save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("✔ Max liquid: " + String.format("%,d", m)).method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("pertick")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(100, 100000))
                                    .executes(context -> {
                                        // The liquid rate is limited to 100 to 100,000 and stored
                                        // in liquidBlocksPerTick, separate from blocksPerTick.
                                        int v = IntegerArgumentType.getInteger(context, "value");
                                        ModConfig.get().liquidBlocksPerTick = v; ModConfig.save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("✔ Liquid/tick: " + String.format("%,d", v)).method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("sourceonly")
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                    .executes(context -> {
                                        // Stores liquidRemoveSourceOnly. The reply is green
                                        // whether the value is true or false.
                                        boolean e = BoolArgumentType.getBool(context, "enabled");
                                        ModConfig.get().liquidRemoveSourceOnly = e; ModConfig.save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("✔ Source only: " + (e ? "YES" : "NO")).method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("status")
                            .executes(context -> {
                                // A shorter status view: the enabled flag, the radius and the
                                // source-only flag.
                                ModConfig c = ModConfig.get();
                                context.getSource().method_9226(() -> class_2561.method_43470("━━━ Liquid Remover ━━━").method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Enabled: " + (c.liquidEnabled ? "YES ✔" : "NO ✖")).method_27692(c.liquidEnabled ? class_124.field_1060 : class_124.field_1061), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Radius: " + c.liquidRadius + " | Source only: " + c.liquidRemoveSourceOnly).method_27692(class_124.field_1075), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("help")
                            .executes(context -> {
                                // One line of usage text describing how the liquid removal is
                                // used.
                                context.getSource().method_9226(() -> class_2561.method_43470("Use empty bucket on water/lava → confirm → all drained! /massliquid undo to restore.").method_27692(class_124.field_1068), false);
                                return 1;
                            }))
            );
        });
    }

    // ═══════════════════════════════════════
    // GLOBAL COMMANDS
    // ═══════════════════════════════════════

    private void registerGlobalCommands() {
        // Adds the massmod tree for settings and actions that span all three handlers, including
        // the mod-wide enabled flag, cancel, active, reload, and the creative and operator
        // requirements.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170
                    .method_9247("massmod")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("enable")
                            .executes(context -> {
                                // Sets the mod-wide enabled flag. The per-feature flags such as
                                // blockBreakEnabled are left untouched.
                                ModConfig.get().enabled = true; ModConfig.save();
                                context.getSource().method_9226(() -> class_2561.method_43470("✔ Entire mod ENABLED").method_27695(class_124.field_1060, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("disable")
                            .executes(context -> {
                                ModConfig.get().enabled = false; ModConfig.save();
                                context.getSource().method_9226(() -> class_2561.method_43470("✖ Entire mod DISABLED").method_27695(class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("toggle")
                            .executes(context -> {
                                // Same flip-save-capture order as the other toggles, applied to
                                // ModConfig.enabled.
                                ModConfig c = ModConfig.get(); c.enabled = !c.enabled; ModConfig.save();
                                boolean e = c.enabled;
                                context.getSource().method_9226(() -> class_2561.method_43470(e ? "✔ Mod ENABLED" : "✖ Mod DISABLED").method_27695(e ? class_124.field_1060 : class_124.field_1061, class_124.field_1067), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("cancel")
                            .executes(context -> {
                                // All three cancelAllTasks calls are separate statements, so all
                                // of them run. For example, 2 block, 0 entity and 1 liquid tasks
                                // give a total of 3, a broadcast summary, and detail lines for
                                // Block and Liquid only.
                                class_3222 player = context.getSource().method_9207();
                                int bc = breakHandler.cancelAllTasks(player);
                                int ec = entityHandler.cancelAllTasks(player);
                                int lc = liquidHandler.cancelAllTasks(player);
                                int total = bc + ec + lc;
                                // A total of zero gets one grey reply that is not broadcast.
                                // Otherwise the summary is broadcast and each non-zero count is
                                // listed privately.
                                if (total == 0) context.getSource().method_9226(() -> class_2561.method_43470("No active operations.").method_27692(class_124.field_1080), false);
                                else {
                                    context.getSource().method_9226(() -> class_2561.method_43470("✖ Cancelled " + total + " operation(s)!").method_27695(class_124.field_1061, class_124.field_1067), true);
                                    if (bc > 0) context.getSource().method_9226(() -> class_2561.method_43470("  ⛏ Block: " + bc).method_27692(class_124.field_1054), false);
                                    if (ec > 0) context.getSource().method_9226(() -> class_2561.method_43470("  ☠ Entity: " + ec).method_27692(class_124.field_1054), false);
                                    if (lc > 0) context.getSource().method_9226(() -> class_2561.method_43470("  🌊 Liquid: " + lc).method_27692(class_124.field_1054), false);
                                }
                                return 1;
                            }))
                    .then(class_2170.method_9247("active")
                            .executes(context -> {
                                // Collects the task descriptions from all three handlers for this
                                // player. The total is simply the sum of the three list sizes.
                                class_3222 player = context.getSource().method_9207();
                                List<String> bt = breakHandler.getActiveTaskDescriptions(player);
                                List<String> et = entityHandler.getActiveTaskDescriptions(player);
                                List<String> lt = liquidHandler.getActiveTaskDescriptions(player);
                                int total = bt.size() + et.size() + lt.size();
                                // Returns as soon as nothing is running, so neither the header nor
                                // the cancel hint is printed.
                                if (total == 0) { context.getSource().method_9226(() -> class_2561.method_43470("No active operations.").method_27692(class_124.field_1080), false); return 1; }
                                context.getSource().method_9226(() -> class_2561.method_43470("━━━ Active (" + total + ") ━━━").method_27692(class_124.field_1065), false);
                                // Descriptions are grouped by handler and coloured by category:
                                // block tasks green, entity tasks red, liquid tasks aqua
                                // (field_1075). Each group keeps the order of its list.
                                for (String d : bt) context.getSource().method_9226(() -> class_2561.method_43470("  " + d).method_27692(class_124.field_1060), false);
                                for (String d : et) context.getSource().method_9226(() -> class_2561.method_43470("  " + d).method_27692(class_124.field_1061), false);
                                for (String d : lt) context.getSource().method_9226(() -> class_2561.method_43470("  " + d).method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("Use /massmod cancel to stop all.").method_27692(class_124.field_1080), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("reload")
                            .executes(context -> {
                                // Calls the same load used at startup. Values set by command are
                                // replaced by whatever load produces, and the handlers are not
                                // reset.
                                ModConfig.load();
                                context.getSource().method_9226(() -> class_2561.method_43470("✔ Config reloaded!").method_27692(class_124.field_1060), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("creative")
                            .then(class_2170.method_9244("required", BoolArgumentType.bool())
                                    .executes(context -> {
                                        // Stores requireCreativeMode. This class never reads it,
                                        // and the reply prints the raw boolean.
                                        boolean r = BoolArgumentType.getBool(context, "required");
                                        ModConfig.get().requireCreativeMode = r; ModConfig.save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("✔ Require creative: " + r).method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("operator")
                            .then(class_2170.method_9244("required", BoolArgumentType.bool())
                                    .executes(context -> {
                                        // Stores requireOperator. This class never reads it, and
                                        // the reply prints the raw boolean.
                                        boolean r = BoolArgumentType.getBool(context, "required");
                                        ModConfig.get().requireOperator = r; ModConfig.save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("✔ Require operator: " + r).method_27692(class_124.field_1060), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("status")
                            .executes(context -> {
                                // A combined view of all three features plus the global flags,
                                // built from one snapshot c that the lambdas read when method_9226
                                // calls them.
                                ModConfig c = ModConfig.get();
                                context.getSource().method_9226(() -> class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").method_27692(class_124.field_1065), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("⚡ OBLITERATOR — Status ⚡").method_27695(class_124.field_1065, class_124.field_1067), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").method_27692(class_124.field_1065), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Mod: " + (c.enabled ? "ENABLED ✔" : "DISABLED ✖")).method_27695(c.enabled ? class_124.field_1060 : class_124.field_1061, class_124.field_1067), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  ⛏ Blocks: " + (c.blockBreakEnabled ? "ON" : "OFF") + " | R=" + c.blockRadius).method_27692(c.blockBreakEnabled ? class_124.field_1060 : class_124.field_1061), false);
                                // Replace shows the stored block id when on, not just ON. The
                                // other modes on this line show ON or OFF.
                                context.getSource().method_9226(() -> class_2561.method_43470("     Chain:" + (c.chainModeEnabled ? "ON" : "OFF") + " Replace:" + (c.replaceModeEnabled ? c.replaceWithBlock : "OFF") + " Wave:" + (c.waveModeEnabled ? "ON" : "OFF")).method_27692(class_124.field_1080), false);
                                // Flatten shows its Y level when on, and timelapse shows out or in
                                // according to timelapseOutwardExpand.
                                context.getSource().method_9226(() -> class_2561.method_43470("     Flatten:" + (c.flattenEnabled ? "Y=" + c.flattenY : "OFF") + " Timelapse:" + (c.timelapseEnabled ? (c.timelapseOutwardExpand ? "out" : "in") : "OFF") + " Preview:" + (c.previewEnabled ? "ON" : "OFF")).method_27692(class_124.field_1080), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  ☠ Entities: " + (c.entityKillEnabled ? "ON" : "OFF") + " | R=" + c.entityRadius).method_27692(c.entityKillEnabled ? class_124.field_1060 : class_124.field_1061), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  🌊 Liquids: " + (c.liquidEnabled ? "ON" : "OFF") + " | R=" + c.liquidRadius).method_27692(c.liquidEnabled ? class_124.field_1060 : class_124.field_1061), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  Creative: " + c.requireCreativeMode + " | Op: " + c.requireOperator).method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").method_27692(class_124.field_1065), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("help")
                            .executes(context -> {
                                // Lists the four command roots, one line each, in the colour that
                                // tree's status header uses, and points the reader to each tree's
                                // own help.
                                context.getSource().method_9226(() -> class_2561.method_43470("━━━ ⚡ OBLITERATOR Help ⚡ ━━━").method_27695(class_124.field_1065, class_124.field_1067), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  /massmod — Global settings, cancel, active tasks").method_27692(class_124.field_1065), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  /massbreak — Blocks: chain, replace, wave, preview, flatten, timelapse").method_27692(class_124.field_1060), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  /masskill — Entities: filters, loot, XP").method_27692(class_124.field_1061), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("  /massliquid — Water & lava draining").method_27692(class_124.field_1075), false);
                                context.getSource().method_9226(() -> class_2561.method_43470("Run any with 'help' for details.").method_27692(class_124.field_1054), false);
                                return 1;
                            }))
            );
        });
    }
}
