/*
 * A hostile iron-golem-based mob that stands in for a player's past life. initEcho copies a stored
 * snapshot (EP, race, skills and optional player stats) into attributes, the Tensura existence
 * storage and two synced fields the client reads for the skin. Health beyond what the MAX_HEALTH
 * attribute keeps is tracked in trueMaxHealth, and hurt scales incoming damage by damageScale so
 * the bar fraction equals the true fraction. aiStep runs the despawn countdown, refreshes the boss
 * bar and casts snapshot skills on a cooldown; die pays a capped coin bounty and reports an owner
 * kill to PrestigeManager. Save and load carry the snapshot so the scaling and castable skills are
 * rebuilt after a reload.
 */
package com.evtetor.entity;

import com.evtetor.compat.CoinBridge;
import com.evtetor.config.RebirthConfigs;
import com.evtetor.data.PrestigeStore;
import com.evtetor.prestige.PrestigeManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EchoEntity extends IronGolem {

    /**
     * Synced to clients so rendering can look up the owner's skin; the server keeps its own copy
     * in ownerId.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.defineId(EchoEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> DATA_OWNER_NAME = SynchedEntityData.defineId(EchoEntity.class, EntityDataSerializers.STRING);

    /**
     * Null until initEcho or a load with EchoOwner; while null, claimBounty refuses and die sends
     * no owner messages.
     */
    private UUID ownerId;
    private String ownerName = "";
    /**
     * Past-life number shown after ✯ in the title.
     */
    private int life;
    private double snapshotEp;
    private String raceName = "";
    /**
     * Registry ids, used only as a fallback when none of skillTags parse into skill instances.
     */
    private List<ResourceLocation> skills = new ArrayList<>();
    private List<CompoundTag> skillTags = new ArrayList<>();
    /**
     * Lazy cache filled by castable(); null means rebuild, so it is reset whenever skills or
     * skillTags are replaced.
     */
    private List<ManasSkillInstance> castable;
    /**
     * -1 (or 0 after loading a tag without EchoDespawn) means no countdown, because aiStep only
     * discards when counting down from a positive value.
     */
    private int despawnTicks = -1;
    /**
     * Ticks before the first cast is possible: 60 ticks is 3 seconds at 20 ticks per second.
     */
    private int castCooldown = 60;

    // The true health pool may exceed the mob's actual max health, so it is stored here and the bar
    // shows it proportionally; every hit is scaled so the displayed bar drains in step.
    private double trueMaxHealth;
    /**
     * Bar max divided by true max; below 1 only when the attribute kept less than requested, e.g.
     * 1024 kept of 4096 gives 0.25.
     */
    private double damageScale = 1.0;
    /**
     * Counts ticks so the boss-bar title is rebuilt at most once every 20 ticks.
     */
    private int barTicks = 0;
    /**
     * Last title sent, so an unchanged title is not pushed to clients again.
     */
    private String lastBarTitle = "";
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.literal("Echo"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * setPlayerCreated(false) keeps vanilla iron-golem logic from sparing players, and persistence
     * stops natural despawning so only despawnTicks removes the echo.
     */
    public EchoEntity(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        this.setPlayerCreated(false);
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_OWNER_NAME, "");
    }

    /** Whose skin this echo shows on the client (null if none). */
    public UUID skinOwnerId() {
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    public String skinOwnerName() {
        return this.entityData.get(DATA_OWNER_NAME);
    }

    /** Infuses the echo with the stored snapshot of the player's power. */
    public void initEcho(UUID owner, PrestigeStore.Data data) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        this.ownerId = owner;
        // A null name becomes "" so the title and the synced string, defined with default "",
        // never hold null.
        this.ownerName = data.name == null ? "" : data.name;
        this.life = data.echoLife;
        // Negative EP is clamped to 0 so health, damage, size and bounty never fall below their
        // base values.
        this.snapshotEp = Math.max(0.0, data.echoEp);
        this.raceName = prettyRace(data.echoRace);

        this.skills = new ArrayList<>();
        for (String id : data.echoSkills == null ? List.<String>of() : data.echoSkills) {
            // tryParse gives null for malformed ids; those entries are dropped silently.
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl != null) this.skills.add(rl);
        }
        // Full skill data so the echo casts the right levels/effects (cleared cache -> rebuilt lazily)
        this.skillTags = new ArrayList<>();
        for (String snbt : data.echoSkillData == null ? List.<String>of() : data.echoSkillData) {
            // Snapshot strings that fail to parse as SNBT are skipped; the rest keep their order.
            try { this.skillTags.add(TagParser.parseTag(snbt)); } catch (Exception ignored) {}
        }
        this.castable = null;

        this.entityData.set(DATA_OWNER, Optional.ofNullable(owner));
        this.entityData.set(DATA_OWNER_NAME, this.ownerName);

        Map<String, Double> stats = data.echoStats == null ? Map.of() : data.echoStats;
        // A non-positive multiplier is treated as 1 rather than zeroing the echo.
        double mult = cfg.echoPowerMultiplier <= 0 ? 1.0 : cfg.echoPowerMultiplier;
        // Linear in EP, e.g. base 100 plus 2,000,000 EP at 0.0001 per EP gives 300.
        double health = cfg.echoBaseHealth + this.snapshotEp * cfg.echoHealthPerEp;
        double damage = cfg.echoBaseDamage + this.snapshotEp * cfg.echoDamagePerEp;
        // Mirroring only raises the EP-derived values to the player's stats and never lowers them.
        if (cfg.echoMirrorPlayerStats) {
            health = Math.max(health, stat(stats, "maxHealth", 0));
            damage = Math.max(damage, stat(stats, "attackDamage", 0));
        }
        // The multiplier applies after mirroring, then the caps; a cap of 0 or less means
        // uncapped.
        health *= mult;
        damage *= mult;
        if (cfg.echoMaxHealth > 0) health = Math.min(cfg.echoMaxHealth, health);
        if (cfg.echoMaxDamage > 0) damage = Math.min(cfg.echoMaxDamage, damage);
        // At least 1, so damageScale and the title divisions have a positive pool.
        this.trueMaxHealth = Math.max(1, health);

        // Size grows with EP, from 2x up to 4x.
        double scaleBoost = 2.0 + Math.min(2.0, this.snapshotEp / 1_000_000.0);
        // setAttr skips values of 0 or less, so a zero damage or stat leaves the type's default in
        // place.
        setAttr(Attributes.ATTACK_DAMAGE, damage);
        setAttr(Attributes.SCALE, scaleBoost);
        setAttr(Attributes.FOLLOW_RANGE, 48);
        if (cfg.echoMirrorPlayerStats) {
            setAttr(Attributes.ARMOR, stat(stats, "armor", 0));
            setAttr(Attributes.ARMOR_TOUGHNESS, stat(stats, "armorToughness", 0));
            // Knockback resistance is forced to at least 1 even when the player's stat is lower.
            setAttr(Attributes.KNOCKBACK_RESISTANCE, Math.max(1, stat(stats, "knockbackResistance", 0)));
        }

        // Must run after trueMaxHealth is set above, since it derives damageScale from it and
        // fills health to the bar maximum.
        applyHealthPool();
        applyExistence(stats, cfg.echoMirrorPlayerStats);

        this.setCustomName(title());
        this.bossEvent.setName(title());
        // Minutes floored at 1 and converted to ticks, e.g. 10 minutes gives 12,000 ticks.
        this.despawnTicks = Math.max(1, cfg.echoDespawnMinutes) * 20 * 60;
        markNoEpDrop();
    }

    /** Sets the max health and records the true->bar scaling factor. */
    private void applyHealthPool() {
        setAttr(Attributes.MAX_HEALTH, this.trueMaxHealth);
        double saved = getMaxHealth();
        this.damageScale = (saved <= 0 || this.trueMaxHealth <= saved) ? 1.0 : (saved / this.trueMaxHealth);
        this.setHealth((float) saved);
    }

    /** Pushes the snapshot power into the Tensura existence storage. */
    private void applyExistence(Map<String, Double> stats, boolean mirror) {
        if (mirror) {
            setAttr(TensuraAttributes.MAX_MAGICULE, stat(stats, "maxMagicule", 0));
            setAttr(TensuraAttributes.MAX_AURA, stat(stats, "maxAura", 0));
            setAttr(TensuraAttributes.MAX_SPIRITUAL_HEALTH, stat(stats, "maxSpiritualHealth", 0));
        }
        try {
            IExistence ex = TensuraStorages.getExistenceFrom(this);
            ex.setEP(this.snapshotEp);
            if (mirror) {
                ex.setMagicule(Math.max(stat(stats, "magicule", 0), stat(stats, "maxMagicule", 0)));
                ex.setAura(Math.max(stat(stats, "aura", 0), stat(stats, "maxAura", 0)));
                ex.setSpiritualHealth(Math.max(stat(stats, "spiritualHealth", 0), stat(stats, "maxSpiritualHealth", 0)));
                ex.setDemonLordSeed(stat(stats, "demonLordSeed", 0) > 0);
                ex.setTrueDemonLord(stat(stats, "trueDemonLord", 0) > 0);
                ex.setHeroEgg(stat(stats, "heroEgg", 0) > 0);
                ex.setTrueHero(stat(stats, "trueHero", 0) > 0);
            }
            ex.setSkippingEPDrop(true);
        } catch (Throwable ignored) {}
    }

    /**
     * A null map, missing key or NaN yields the default; infinite values pass through.
     */
    private static double stat(Map<String, Double> s, String key, double def) {
        Double v = s == null ? null : s.get(key);
        return v == null || Double.isNaN(v) ? def : v;
    }

    /**
     * Non-positive values are ignored, so a missing stat (0) never zeroes an attribute; an absent
     * attribute instance or any thrown error is also skipped.
     */
    private void setAttr(Holder<Attribute> attr, double value) {
        if (value <= 0) return;
        try {
            AttributeInstance inst = this.getAttribute(attr);
            if (inst != null) inst.setBaseValue(value);
        } catch (Throwable ignored) {}
    }

    /**
     * Uses § colour codes; the race part is appended only when raceName is non-empty.
     */
    private Component title() {
        String race = raceName.isEmpty() ? "" : " §8· §d" + raceName;
        return Component.literal("§5Echo of " + ownerName + " §7(✯" + life + ")" + race);
    }

    /** Live boss-bar title showing the TRUE health (e.g. "Echo of <name> (✯6) · Kijin [12.4M/31.0M]"). */
    private Component bossTitle() {
        if (damageScale >= 1.0) return title();
        return Component.literal(title().getString() + " §8[§c" + shortNum(getHealth() / damageScale) + "§8/§c" + shortNum(trueMaxHealth) + "§8]");
    }

    /**
     * e.g. 12,400,000 gives "12.4M", 25,000 gives "25k" and 9,999 gives "9,999"; formatting
     * follows the default locale.
     */
    private static String shortNum(double v) {
        if (v >= 1_000_000_000) return String.format("%.1fB", v / 1_000_000_000);
        if (v >= 1_000_000) return String.format("%.1fM", v / 1_000_000);
        if (v >= 10_000) return String.format("%.0fk", v / 1000);
        return String.format("%,.0f", v);
    }

    /**
     * Drops any namespace before the first colon and title-cases underscore-separated words, e.g.
     * "mod:high_orc" becomes "High Orc"; empty segments from doubled underscores are skipped.
     */
    private static String prettyRace(String raw) {
        if (raw == null || raw.isBlank()) return "";
        String s = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        StringBuilder b = new StringBuilder();
        for (String w : s.split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    /**
     * Called after initEcho and after loading so the flag is set again whenever the snapshot is
     * reapplied.
     */
    private void markNoEpDrop() {
        try { TensuraStorages.getExistenceFrom(this).setSkippingEPDrop(true); } catch (Throwable ignored) {}
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Iron golem goals are already added by the parent; additionally target players.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Despawn, boss bar and casting are server-only.
        if (this.level().isClientSide) return;

        // Pre-decrement: a value of 1 reaches 0 on this tick and the echo is discarded.
        if (despawnTicks > 0 && --despawnTicks == 0) {
            this.discard();
            return;
        }

        // Keep the boss bar in step with the true (un-capped) health pool.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        if (++this.barTicks >= 20) {
            this.barTicks = 0;
            Component t = bossTitle();
            // Comparing the plain string avoids resending an identical name every second.
            if (!t.getString().equals(this.lastBarTitle)) {
                this.lastBarTitle = t.getString();
                this.bossEvent.setName(t);
            }
        }

        // Cast a random snapshot skill while it has a target.
        if (castCooldown-- <= 0 && this.getTarget() != null) {
            castSnapshotSkill();
            castCooldown = Math.max(2, RebirthConfigs.prestige().echoSkillCastSeconds) * 20;
        }
    }

    /** Scales incoming damage so the (hidden, larger) true pool goes down in step with the capped bar. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only scaled on the server and for positive amounts; e.g. 20 damage at scale 0.25 becomes
        // 5.
        if (damageScale < 1.0 && amount > 0 && !this.level().isClientSide) {
            // Float.MIN_NORMAL keeps a very small hit positive after scaling instead of rounding
            // to zero.
            amount = (float) Math.max(amount * damageScale, Float.MIN_NORMAL);
        }
        return super.hurt(source, amount);
    }

    /**
     * Skill instances rebuilt from the snapshot NBT, so they keep their levels and data.
     * Falls back to default instances from the registry keys when no instance data is usable.
     */
    private List<ManasSkillInstance> castable() {
        // Built once per snapshot; NBT instances are preferred and registry defaults are used only
        // when none parsed.
        if (castable != null) return castable;
        castable = new ArrayList<>();
        for (CompoundTag tag : skillTags) {
            try {
                ManasSkillInstance inst = ManasSkillInstance.fromNBT(tag);
                if (inst != null) castable.add(inst);
            } catch (Throwable ignored) {}
        }
        if (castable.isEmpty()) {
            for (ResourceLocation id : skills) {
                try {
                    ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
                    if (skill != null) castable.add(skill.createDefaultInstance());
                } catch (Throwable ignored) {}
            }
        }
        return castable;
    }

    private void castSnapshotSkill() {
        List<ManasSkillInstance> list = castable();
        if (list.isEmpty()) return;

        // Minimum of two rolls biases the pick toward earlier skills in the list.
        int i = Math.min(random.nextInt(list.size()), random.nextInt(list.size()));
        ManasSkillInstance inst = list.get(i);
        try {
            // Passes the echo itself as the caster; any error from the skill is swallowed so a bad
            // skill cannot break the tick.
            inst.getSkill().onPressed(inst, this, 1, 1);
        } catch (Throwable ignored) { /* skill cast threw - don't crash the echo */ }
    }

    @Override
    public void die(DamageSource source) {
        // Vanilla death handling runs first; everything below runs only on the server and only for
        // a player killer.
        super.die(source);
        if (this.level().isClientSide) return;

        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        Entity killer = source.getEntity();
        if (killer instanceof ServerPlayer player) {
            // EP-scaled bounty, limited per past life (echoBountyPaid).
            long bounty = Math.min(cfg.echoCoinMax, cfg.echoCoinBase + Math.round(this.snapshotEp * cfg.echoCoinPerEp));
            if (bounty > 0 && CoinBridge.available()) {
                // The payout count is consumed only when there is a positive bounty and the coin
                // bridge is available.
                if (claimBounty(player.getServer())) {
                    CoinBridge.add(player, bounty);
                    player.sendSystemMessage(Component.literal("§6[" + PrestigeManager.brand() + "] §aEcho felled! §e+✦ " + String.format("%,d", bounty)));
                } else {
                    player.sendSystemMessage(Component.literal("§6[" + PrestigeManager.brand() + "] §7Echo felled - this past life's bounty is already spent."));
                }
            }
            // The owner defeating their own past self opens the way to the next rebirth.
            if (ownerId != null && player.getUUID().equals(ownerId)) {
                PrestigeManager.onEchoSlainByOwner(player.getServer(), ownerId);
                player.sendSystemMessage(Component.literal("§5Your past life is at rest. §7The way to your next rebirth is open."));
            } else if (ownerId != null) {
                ServerPlayer owner = player.getServer().getPlayerList().getPlayer(ownerId);
                if (owner != null) owner.sendSystemMessage(Component.literal("§7Your echo was destroyed by §f" + player.getGameProfile().getName() + "§7... it will return."));
            }
        }
    }

    /** Consumes one of the per-life bounty payouts. False once the config cap is reached. */
    private boolean claimBounty(MinecraftServer server) {
        if (ownerId == null || server == null) return false;
        int cap = RebirthConfigs.prestige().echoBountyPayouts;
        PrestigeStore.Data data = PrestigeStore.get(server, ownerId);
        if (cap > 0 && data.echoBountyPaid >= cap) return false;
        data.echoBountyPaid++;
        PrestigeStore.save(ownerId);
        return true;
    }

    // ---- Player-like flavor ----

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // PASS skips the iron golem's interaction handling, such as repairing with iron ingots.
        return InteractionResult.PASS;
    }

    /**
     * Null ambient sound keeps it silent when idle; hurt and death use player sounds.
     */
    @Override protected SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(state.getSoundType(this.level(), pos, this).getStepSound(), 0.4F, 0.8F);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Swings the arm so melee hits show a player-like animation.
        this.swing(InteractionHand.MAIN_HAND);
        return super.doHurtTarget(target);
    }

    // ---- Boss bar & persistence ----

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The bar is shown to exactly the players tracking the entity and removed when they stop.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // damageScale, castCooldown and the castable cache are not saved; they are recomputed or
        // rebuilt on load.
        super.addAdditionalSaveData(tag);
        if (ownerId != null) tag.putUUID("EchoOwner", ownerId);
        tag.putString("EchoOwnerName", ownerName);
        tag.putInt("EchoLife", life);
        tag.putDouble("EchoEp", snapshotEp);
        tag.putInt("EchoDespawn", despawnTicks);
        tag.putString("EchoRace", raceName);
        tag.putDouble("EchoTrueMaxHealth", trueMaxHealth);
        ListTag list = new ListTag();
        for (ResourceLocation id : skills) list.add(StringTag.valueOf(id.toString()));
        tag.put("EchoSkills", list);
        ListTag skList = new ListTag();
        for (CompoundTag skTag : skillTags) skList.add(skTag);
        tag.put("EchoSkillData", skList);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without EchoOwner, ownerId keeps its current value (null for a fresh entity).
        if (tag.hasUUID("EchoOwner")) ownerId = tag.getUUID("EchoOwner");
        ownerName = tag.getString("EchoOwnerName");
        this.entityData.set(DATA_OWNER, Optional.ofNullable(ownerId));
        this.entityData.set(DATA_OWNER_NAME, ownerName);
        life = tag.getInt("EchoLife");
        snapshotEp = tag.getDouble("EchoEp");
        // A missing EchoDespawn reads as 0, which disables the countdown.
        despawnTicks = tag.getInt("EchoDespawn");
        raceName = tag.getString("EchoRace");
        skills = new ArrayList<>();
        ListTag list = tag.getList("EchoSkills", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation rl = ResourceLocation.tryParse(list.getString(i));
            if (rl != null) skills.add(rl);
        }
        skillTags = new ArrayList<>();
        ListTag skList = tag.getList("EchoSkillData", Tag.TAG_COMPOUND);
        for (int i = 0; i < skList.size(); i++) skillTags.add(skList.getCompound(i));
        castable = null;
        trueMaxHealth = tag.getDouble("EchoTrueMaxHealth");
        // Without a stored value, the current max health is used, which makes damageScale 1.
        if (trueMaxHealth <= 0) trueMaxHealth = getMaxHealth();
        double saved = getMaxHealth();
        // Same formula as applyHealthPool, but health is not refilled, so damage taken before
        // saving persists.
        damageScale = (saved <= 0 || trueMaxHealth <= saved) ? 1.0 : (saved / trueMaxHealth);
        this.setCustomName(title());
        // The boss bar gets the health-bearing title directly, while the nameplate keeps the plain
        // title.
        this.bossEvent.setName(bossTitle());
        markNoEpDrop();
    }
}
