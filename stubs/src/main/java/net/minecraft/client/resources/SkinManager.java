// Stand-in for Minecraft's SkinManager (Minecraft): resolves a profile's skin without downloading anything.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /** Texture named after the profile; the arm model follows the profile id like the default skins. */
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        if (profile.getId() == null) throw new IllegalArgumentException("Profile has no id");
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("skins/" + profile.getName().toLowerCase(Locale.ROOT));
        return new PlayerSkin(texture, DefaultPlayerSkin.get(profile.getId()).model());
    }
}
