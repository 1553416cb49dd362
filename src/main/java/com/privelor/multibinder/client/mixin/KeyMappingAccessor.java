/*
 * Exposes a key mapping's private bound key and click counter through Mixin-generated accessors,
 * with a setter for the counter, for other client code.
 */
package com.privelor.multibinder.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
	@Accessor("key")
	InputConstants.Key multibinder$getKey();

	@Accessor("clickCount")
	int multibinder$getClickCount();

	@Accessor("clickCount")
	void multibinder$setClickCount(int value);
}
