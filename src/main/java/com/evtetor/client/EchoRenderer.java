package com.evtetor.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.evtetor.entity.EchoEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Echo NPC with its skin owner's player skin and the matching wide or
 * slim player model, falling back to a default skin when there is no owner.
 *
 * The skin resolved in {@link #render} is kept in a field for
 * {@link #getTextureLocation} to read.
 */
public class EchoRenderer extends MobRenderer<EchoEntity, PlayerModel<EchoEntity>> {
	private final PlayerModel<EchoEntity> wideModel;
	private final PlayerModel<EchoEntity> slimModel;
	/**
	 * Profiles are never evicted, and each keeps the owner name seen at its first lookup.
	 */
	private final Map<UUID, GameProfile> profiles = new HashMap<>();
	/** The skin resolved for the entity currently rendering, read back by getTextureLocation. */
	private PlayerSkin renderSkin;

	public EchoRenderer(EntityRendererProvider.Context context) {
		// Starts on the wide (non-slim) model with a 0.6 shadow radius; render swaps in the slim
		// one per skin.
		super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.6F);
		this.wideModel = this.model; // MobRenderer's protected `model` (what render() uses)
		this.slimModel = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
	}

	private PlayerSkin skin(EchoEntity entity) {
		UUID owner = entity.skinOwnerId();
		// Without an owner, the default skin is chosen from the Echo's own UUID.
		if (owner == null) return DefaultPlayerSkin.get(entity.getUUID());
		try {
			// Profiles are built locally per owner id and looked up without signature
			// checks; any failure falls back to the owner's default skin.
			GameProfile profile = profiles.computeIfAbsent(owner, id -> {
				String name = entity.skinOwnerName();
				// An empty owner name is replaced with "Echo" so the profile always carries a
				// name.
				return new GameProfile(id, name.isEmpty() ? "Echo" : name);
			});
			return Minecraft.getInstance().getSkinManager().getInsecureSkin(profile);
		} catch (Throwable ignored) {
			return DefaultPlayerSkin.get(owner);
		}
	}

	@Override
	public void render(EchoEntity entity, float yaw, float partialTick, PoseStack stack,
	                   MultiBufferSource buffers, int light) {
		renderSkin = skin(entity);
		// Must be set before super.render because MobRenderer draws whatever this.model holds;
		// slim skins need the slim arm geometry.
		this.model = renderSkin.model() == PlayerSkin.Model.SLIM ? slimModel : wideModel;
		super.render(entity, yaw, partialTick, stack, buffers, light);
	}

	@Override
	public ResourceLocation getTextureLocation(EchoEntity entity) {
		PlayerSkin current = renderSkin;
		// Before any render has run, renderSkin is null, so the skin is resolved directly instead.
		return (current != null ? current : skin(entity)).texture();
	}
}
