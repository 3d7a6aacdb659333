/*
 * Wires the mod into the loader. The constructor attaches the entity register and the payload and
 * attribute listeners to the mod bus, and adds the event handler and command registration to the
 * game bus. Client-only screen and renderer hooks are added only on the physical client. Three
 * payload types are registered: two sent to the client and one sent to the server. The register
 * must be attached before the attribute event fires, because that handler reads ECHO.
 */
package com.evtetor;

import com.mojang.logging.LogUtils;
import com.evtetor.client.RebirthClientSetup;
import com.evtetor.command.RebirthCommands;
import com.evtetor.entity.EchoEntity;
import com.evtetor.event.RebirthEventHandler;
import com.evtetor.network.RebirthActionPacket;
import com.evtetor.network.RebirthOpenEditorPacket;
import com.evtetor.network.RebirthSyncPacket;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.IronGolem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(EvteTor.MODID)
public class EvteTor {
	public static final String MODID = "evtetor";

	/** Echo event NPC — registered via the mod's own DeferredRegister. */
	public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
	/**
	 * ECHO is a deferred supplier, so get() works only after ENTITIES has run on the mod bus; that
	 * is why it is read inside event handlers and not at class load.
	 */
	public static final Supplier<EntityType<EchoEntity>> ECHO = ENTITIES.register("echo",
			() -> EntityType.Builder.of(EchoEntity::new, MobCategory.MONSTER)
					.sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(10).build("echo"));
	public static final Logger LOGGER = LogUtils.getLogger();

	public EvteTor(IEventBus modBus, ModContainer container) {
		// Without this, the echo type is never registered and ECHO.get() in registerAttributes
		// would fail.
		ENTITIES.register(modBus);
		modBus.addListener(this::registerPayloads);
		modBus.addListener(this::registerAttributes);
		NeoForge.EVENT_BUS.register(new RebirthEventHandler());
		NeoForge.EVENT_BUS.addListener(RebirthCommands::register);
		// Client-only classes are referenced only behind this check, so a dedicated server never
		// loads them.
		if (net.neoforged.fml.loading.FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
			// Add our "Rebirth" tab to the Status Menu and register the Echo renderer
			NeoForge.EVENT_BUS.addListener(RebirthClientSetup::onScreenInit);
			modBus.addListener(RebirthClientSetup::onRegisterRenderers);
		}
	}

	private void registerAttributes(EntityAttributeCreationEvent event) {
		// The Echo reuses the iron golem's attribute set as its base attributes.
		event.put(ECHO.get(), IronGolem.createAttributes().build());
	}

	private void registerPayloads(RegisterPayloadHandlersEvent event) {
		// Both client and server register this same version string for the mod's payloads.
		PayloadRegistrar registrar = event.registrar("1");
		registrar.playToClient(RebirthSyncPacket.TYPE, RebirthSyncPacket.STREAM_CODEC,
				(payload, context) -> RebirthSyncPacket.handle(payload, context));
		registrar.playToClient(RebirthOpenEditorPacket.TYPE, RebirthOpenEditorPacket.STREAM_CODEC,
				(payload, context) -> RebirthOpenEditorPacket.handle(payload, context));
		registrar.playToServer(RebirthActionPacket.TYPE, RebirthActionPacket.STREAM_CODEC,
				(payload, context) -> RebirthActionPacket.handle(payload, context));
	}
}
