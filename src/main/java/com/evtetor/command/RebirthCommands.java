package com.evtetor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evtetor.prestige.PrestigeManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /rebirth                     - show your rebirth status
 * /rebirth confirm             - confirm the pending prestige
 * /rebirth edit                - (op) open the live config editor on yourself
 * /rebirth reload              - (op) re-read prestige.json without a restart
 * /rebirth top                 - ranked top 10 leaderboard.
 * /rebirth echo [player]       - summon your echo (op can target another player).
 * /rebirth set <target> <lvl>  - (op) set someone's rebirth level directly.
 * /rebirth counter <t> <val>   - (op) set the Tensura reset counter. If counter sync is enabled,
 *                               the counter never drops below the rebirth level.
 * /rebirth get <target>        - (op) read a player's rebirth level from chat.
 * /rebirth lock <skill>        - lock a lockable skill you own.
 * /rebirth unlock <skill>      - unlock one of your locked skills.
 * /rebirth locks               - list your locked skills.
 * /rebirth clear <t> <chl>     - (op) clear a player's echo / boss trials / everything at once.
 * /rebirth clear <t> boss <i>  - (op) mark ONE required boss as slain for the player.
 * /rebirth complete <target>   - (op) force a player's rebirth right now.
 */
public class RebirthCommands {

    /** Every learned skill whose category is configured as lockable. The id is suggested with its namespace
     * (modid:path) so the suggestion insert matches brigadier's ResourceLocation argument. */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestOwnedLockable(
            CommandSourceStack source, com.mojang.brigadier.suggestion.SuggestionsBuilder b) {
        // Any failure while building suggestions is swallowed, so tab completion returns whatever
        // was collected so far, or nothing, instead of an error.
        try {
            if (source.getEntity() instanceof ServerPlayer sp) {
                var storage = io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(sp);
                java.util.List<String> lockableCats = com.evtetor.config.RebirthConfigs.prestige().lockableTypes;
                for (io.github.manasmods.manascore.skill.api.ManasSkillInstance inst : storage.getLearnedSkills()) {
                    io.github.manasmods.manascore.skill.api.ManasSkill skill = inst.getSkill();
                    net.minecraft.resources.ResourceLocation id = skill.getRegistryName();
                    // A skill with no registry name has no id to type, so it is skipped.
                    if (id == null) continue;
                    // Only skills in a configured lockable category are offered, by resolved category.
                    if (lockableCats == null || !lockableCats.contains(PrestigeManager.skillCategory(skill))) {
                        // When lockableTypes is null, no skill is offered at all.
                        continue;
                    }
                    String full = id.toString();
                    // A prefix match on either the full id or only its path lets typing "fire"
                    // find "modid:fire_x". The full id is always what gets inserted.
                    if (full.startsWith(b.getRemainingLowerCase()) || id.getPath().startsWith(b.getRemainingLowerCase())) {
                        b.suggest(full);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return b.buildFuture();
    }

    /** Run an admin (op) partial-reset, resync the target's client, and report what changed. */
    private static int adminClear(CommandContext<CommandSourceStack> ctx, String what) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        String changed = PrestigeManager.adminClear(target, what);
        // A null result means nothing was cleared. In that case no sync is sent, the target is not
        // messaged, and the command result is 0.
        if (changed == null) {
            ctx.getSource().sendFailure(Component.literal("§cNothing to clear for " + target.getGameProfile().getName() + "."));
            return 0;
        }
        // Resync only after the clear succeeds, so the client shows the reduced state.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(target,
                new com.evtetor.network.RebirthSyncPacket(PrestigeManager.buildSyncTag(target)));
        target.sendSystemMessage(Component.literal("§6[" + PrestigeManager.brand()
                + "] §aA staff member cleared your " + changed + "."));
        // The true flag also echoes this to other ops and the server log, so staff resets leave a
        // trace.
        ctx.getSource().sendSuccess(() -> Component.literal("§6[" + PrestigeManager.brand()
                + "] §fCleared §e" + changed + " §ffor " + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    /** Only the player's own locked skills appear here. */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestLocked(
            CommandSourceStack source, com.mojang.brigadier.suggestion.SuggestionsBuilder b) {
        try {
            if (source.getEntity() instanceof ServerPlayer sp) {
                // Every stored lock is offered as is, with no prefix filtering against what has
                // been typed.
                for (String id : PrestigeManager.storedLocks(sp)) {
                    b.suggest(id);
                }
            }
        } catch (Throwable ignored) {}
        return b.buildFuture();
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // The bare command, confirm, lock, unlock, locks, top and echo without a target have no
        // permission check. Echo with a target and all other branches require permission level 2.
        d.register(Commands.literal("rebirth")
            .executes(ctx -> PrestigeManager.handleStatus(ctx.getSource().getPlayerOrException()))
            .then(Commands.literal("confirm")
                .executes(ctx -> PrestigeManager.handleConfirm(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("lock")
                .then(Commands.argument("skill", ResourceLocationArgument.id())
                    .suggests((ctx, b) -> suggestOwnedLockable(ctx.getSource(), b))
                    .executes(ctx -> PrestigeManager.handleLock(ctx.getSource().getPlayerOrException(),
                            ResourceLocationArgument.getId(ctx, "skill")))))
            .then(Commands.literal("unlock")
                .then(Commands.argument("skill", ResourceLocationArgument.id())
                    .suggests((ctx, b) -> suggestLocked(ctx.getSource(), b))
                    .executes(ctx -> PrestigeManager.handleUnlock(ctx.getSource().getPlayerOrException(),
                            ResourceLocationArgument.getId(ctx, "skill")))))
            .then(Commands.literal("locks")
                .executes(ctx -> PrestigeManager.handleLocks(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("echo")
                .executes(ctx -> com.evtetor.entity.EchoManager.summonOwn(ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("target", EntityArgument.player())
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> com.evtetor.entity.EchoManager.summonOwn(
                            EntityArgument.getPlayer(ctx, "target")))))
            .then(Commands.literal("top")
                .executes(ctx -> {
                    // The leaderboard is capped at 10 entries, matching the header.
                    java.util.List<java.util.Map.Entry<String, Integer>> top =
                            PrestigeManager.top(ctx.getSource().getServer(), 10);
                    ctx.getSource().sendSuccess(() ->
                            Component.literal("§6§l✯ " + PrestigeManager.brand() + " - Top 10 ✯"),
                            false);
                    int rank = 1;
                    for (java.util.Map.Entry<String, Integer> e : top) {
                        // Rank 1 is yellow, ranks 2-3 are white, and the rest are grey.
                        String color = rank == 1 ? "§e" : rank <= 3 ? "§f" : "§7";
                        // The text is built outside the lambda because rank changes on each pass
                        // and so cannot be captured. Line is a new effectively-final value each
                        // time.
                        String line = color + "#" + rank + " §b" + e.getKey() + " §7- §e✯ " + e.getValue();
                        ctx.getSource().sendSuccess(() -> Component.literal(line), false);
                        rank++;
                    }
                    // The header is still sent when the list is empty. This note follows it.
                    if (top.isEmpty()) {
                        ctx.getSource().sendSuccess(() -> Component.literal("§7No one has been reborn yet."), false);
                    }
                    // The result is the number of ranked players, so an empty board yields 0.
                    return top.size();
                }))
            .then(Commands.literal("set").requires(src -> src.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("level", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            // The argument type already rejects negative levels.
                            int lvl = IntegerArgumentType.getInteger(ctx, "level");
                            PrestigeManager.setLevel(target, lvl);
                            // Resync after setting the level so the client's display matches the
                            // server.
                            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(target,
                                    new com.evtetor.network.RebirthSyncPacket(PrestigeManager.buildSyncTag(target)));
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[" + PrestigeManager.brand()
                                    + "] §f" + target.getGameProfile().getName() + " is now rebirth §e✯ " + lvl), true);
                            // The level doubles as the command result, so setting level 0 reports
                            // a result of 0.
                            return lvl;
                        }))))
            // /rebirth counter — op sets the Tensura reset counter (>= 0). If prestige and counter sync are
            // both enabled, the counter never drops below the rebirth level.
            .then(Commands.literal("counter").requires(src -> src.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            // The message and result use the value returned by setResetCounter,
                            // not the raw argument.
                            int v = PrestigeManager.setResetCounter(target,
                                    IntegerArgumentType.getInteger(ctx, "value"));
                            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(target,
                                    new com.evtetor.network.RebirthSyncPacket(
                                            PrestigeManager.buildSyncTag(target)));
                            // Mirror only changes the wording of the reply. It does not alter the
                            // value that was set.
                            boolean mirror = com.evtetor.config.RebirthConfigs.prestige().enabled
                                    && com.evtetor.config.RebirthConfigs.prestige().syncResetCounter;
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[" + PrestigeManager.brand()
                                    + "] §f" + target.getGameProfile().getName() + "'s Tensura reset counter is now §e" + v
                                    + (mirror ? " §7(counter sync is on, so it never drops below the rebirth level)" : "")), true);
                            return v;
                        }))))
            // /rebirth get <target> — op reads a player's rebirth level readout.
            .then(Commands.literal("get").requires(src -> src.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        // The level is looked up through the server by UUID rather than read from
                        // the player entity.
                        int lvl = PrestigeManager.level(ctx.getSource().getServer(), target.getUUID());
                        ctx.getSource().sendSuccess(() -> Component.literal("§6[" + PrestigeManager.brand()
                                + "] §f" + target.getGameProfile().getName() + ": rebirth §e✯ " + lvl), false);
                        return lvl;
                    })))
            // /rebirth clear — admin (op) partial reset of a player's rebirth state, chosen via flag.
            //   /rebirth clear <target> echo  → just their Echo.
            //   /rebirth clear <target> bosses → just the requirement-boss trials.
            //   /rebirth clear <target> all   → everything at once.
            //   /rebirth clear <target> boss <id> → mark ONE required boss as slain.
            .then(Commands.literal("clear").requires(src -> src.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.literal("echo").executes(ctx -> adminClear(ctx, "echo")))
                    .then(Commands.literal("bosses").executes(ctx -> adminClear(ctx, "bosses")))
                    .then(Commands.literal("all").executes(ctx -> adminClear(ctx, "all")))
                    .then(Commands.literal("boss")
                        .then(Commands.argument("boss", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                            .suggests((ctx, b) -> {
                                try {
                                    // While typing, target may not resolve yet. The exception is
                                    // swallowed and no boss ids are offered.
                                    ServerPlayer t = EntityArgument.getPlayer(ctx, "target");
                                    for (String id : PrestigeManager.missingBossesFor(t)) {
                                        // Matching after a colon lets a path fragment such as
                                        // "dragon" find "modid:dragon".
                                        if (id.startsWith(b.getRemainingLowerCase()) || id.contains(":" + b.getRemainingLowerCase())) b.suggest(id);
                                    }
                                } catch (Throwable ignored) {}
                                return b.buildFuture();
                            })
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                // A greedy string keeps everything to the end of the line, spaces
                                // included. Trim strips stray leading and trailing whitespace
                                // before the lookup.
                                String id = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "boss").trim();
                                String name = PrestigeManager.adminClearBoss(target, id);
                                // A null name means the id is not among the target's unslain
                                // required bosses. Nothing is changed or synced.
                                if (name == null) {
                                    ctx.getSource().sendFailure(Component.literal("§c" + id + " is not an unslain required boss for " + target.getGameProfile().getName() + "'s next rebirth."));
                                    return 0;
                                }
                                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(target,
                                        new com.evtetor.network.RebirthSyncPacket(PrestigeManager.buildSyncTag(target)));
                                target.sendSystemMessage(Component.literal("§6[" + PrestigeManager.brand()
                                        + "] §aA staff member marked §f" + name + " §aas slain for you."));
                                ctx.getSource().sendSuccess(() -> Component.literal("§6[" + PrestigeManager.brand()
                                        + "] §fMarked §e" + name + " §fas slain for " + target.getGameProfile().getName() + "."), true);
                                return 1;
                            })))))
            // /rebirth complete <target> — op forces a player through their rebirth right now.
            .then(Commands.literal("complete").requires(src -> src.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        // When the prestige fails, nothing is synced and the result is 0.
                        if (!PrestigeManager.performPrestige(target, true)) {
                            ctx.getSource().sendFailure(Component.literal("§cCould not complete the rebirth for "
                                    + target.getGameProfile().getName() + " - check chat/logs."));
                            return 0;
                        }
                        // The level is read after the prestige succeeds, so the reply shows the
                        // new level.
                        int lvl = PrestigeManager.level(ctx.getSource().getServer(), target.getUUID());
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(target,
                                new com.evtetor.network.RebirthSyncPacket(PrestigeManager.buildSyncTag(target)));
                        ctx.getSource().sendSuccess(() -> Component.literal("§6[" + PrestigeManager.brand()
                                + "] §fForced " + target.getGameProfile().getName()
                                + " through their rebirth - now §e✯ " + lvl), true);
                        return lvl;
                    })))
            .then(Commands.literal("edit").requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    // Only a player can open the editor. A console source fails here.
                    ServerPlayer sp = ctx.getSource().getPlayerOrException();
                    // Send a fresh sync before opening the editor.
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp,
                            new com.evtetor.network.RebirthSyncPacket(PrestigeManager.buildSyncTag(sp)));
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp,
                            new com.evtetor.network.RebirthOpenEditorPacket(0));
                    return 1;
                }))
            .then(Commands.literal("reload").requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    // Reload runs before syncAll so every client receives the freshly read values.
                    com.evtetor.config.RebirthConfigs.reload();
                    PrestigeManager.syncAll(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(() -> Component.literal("§6[" + PrestigeManager.brand()
                            + "] §aReloaded config/evtetor/prestige.json"), true);
                    return 1;
                })));
    }
}
