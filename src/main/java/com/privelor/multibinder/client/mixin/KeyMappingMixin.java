/*
 * Two hooks on KeyMapping ask MultibindManager whether a mapping is blocked: one cancels setDown
 * at its start for presses, and the other replaces the write of clickCount inside the static click
 * method so the count can stay unchanged.
 */
package com.privelor.multibinder.client.mixin;

import com.privelor.multibinder.client.MultibindManager;

import net.minecraft.client.KeyMapping;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Drops vanilla presses and clicks of a multibound mapping in chord mode (see {@link MultibindManager#blocksVanillaPress}). */
@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {

	@Inject(method = "setDown", at = @At("HEAD"), cancellable = true)
	private void multibinder$blockVanillaPress(boolean down, CallbackInfo ci) {
		// Releases always get through, so a mapping that is already down can still be let go.
		if (down && MultibindManager.blocksVanillaPress((KeyMapping) (Object) this)) {
			ci.cancel();
		}
	}

	@Redirect(method = "click", at = @At(value = "FIELD", target = "Lnet/minecraft/client/KeyMapping;clickCount:I", opcode = Opcodes.PUTFIELD))
	private static void multibinder$blockVanillaClick(KeyMapping mapping, int clickCount) {
		// Skipping the write leaves clickCount as it was, so no new click is queued for
		// consumeClick to find.
		if (!MultibindManager.suppressesVanillaClicks() || !MultibindManager.blocksVanillaPress(mapping)) {
			((KeyMappingAccessor) mapping).multibinder$setClickCount(clickCount);
		}
	}
}
