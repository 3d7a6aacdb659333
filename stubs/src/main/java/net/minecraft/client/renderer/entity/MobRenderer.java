// Stand-in for Minecraft's MobRenderer (Minecraft): draws a mob's current model with its texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        // shadowRadius is ignored; Minecraft keeps it as the shadow size.
        this.model = model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(entity.getX(), entity.getY(), entity.getZ());
        double[] at = poseStack.last();
        boolean slim = model instanceof PlayerModel<?> player && player.slim();
        // Records one Draw rather than rendering vertices; yaw and partialTick go unused.
        buffers.draw(new MultiBufferSource.Draw(entity.getUUID(),
                String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())),
                getTextureLocation(entity), model.getClass().getSimpleName(), slim,
                String.valueOf(model.root().layer()), at[0], at[1], at[2], packedLight));
        poseStack.popPose();
    }
}
