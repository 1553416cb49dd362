/*
 * Intercepts key presses and mouse clicks on the key-binding screen while a mapping is selected,
 * and routes them to MultibindManager instead of vanilla handling. Escape asks the manager to
 * unbind during capture. Any other key or button starts the capture, records the input, and then
 * rebuilds the list's buttons so the rows redraw.
 */
package com.privelor.multibinder.client.mixin;

import com.privelor.multibinder.client.MultibindManager;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KeyBindsScreen.class)
public abstract class KeyBindsScreenMixin {

	@Shadow public @Nullable KeyMapping selectedKey;

	@Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
	private void multibinder$captureKeyPress(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
		// With no mapping selected, vanilla handling runs unchanged.
		if (this.selectedKey == null) return;

		if (event.isEscape()) {
			MultibindManager.unbindDuringCapture(((KeyBindsScreen) (Object) this), this.selectedKey);
		} else {
			// beginCapture runs before recordKey on every press, because recordKey is given only
			// the key and not the mapping.
			MultibindManager.beginCapture(this.selectedKey);
			MultibindManager.recordKey(InputConstants.getKey(event));
			this.multibinder$refreshButtons();
		}

		// Returning true and cancelling stops vanilla from assigning the single key itself and
		// closing the selection.
		cir.setReturnValue(true);
	}

	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
	private void multibinder$captureMouseClick(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
		if (this.selectedKey == null) return;

		MultibindManager.beginCapture(this.selectedKey);
		MultibindManager.recordKey(InputConstants.Type.MOUSE.getOrCreate(event.button()));
		this.multibinder$refreshButtons();

		cir.setReturnValue(true);
	}

	@Unique
	private void multibinder$refreshButtons() {
		((KeyBindsScreenAccessor) this).multibinder$getKeyBindsList()
				.resetMappingAndUpdateButtons();
	}
}
