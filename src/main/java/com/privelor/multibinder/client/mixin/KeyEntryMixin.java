/*
 * Rewrites a key-binding row's button text after vanilla refreshes it, but only for mappings with
 * extra keys or an active capture. The label shows either the live capture preview or the chained
 * combo. Conflicts add yellow brackets and a tooltip naming the other mappings. Arrow markers are
 * added when the row is the screen's selected mapping.
 */
package com.privelor.multibinder.client.mixin;

import com.privelor.multibinder.client.MultibindManager;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyBindsList.KeyEntry.class)
public abstract class KeyEntryMixin {

	@Shadow @Final private KeyMapping key;
	@Shadow @Final private Button changeButton;
	@Shadow private boolean hasCollision;

	@Inject(method = "refreshEntry", at = @At("TAIL"))
	private void multibinder$refreshEntry(CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();
		boolean capturing = MultibindManager.isCapturing(this.key);
		List<InputConstants.Key> extras = MultibindManager.getExtraKeys(this.key);
		// Rows with no extras and no capture keep vanilla's label, tooltip and collision flag.
		if (extras.isEmpty() && !capturing) return;

		Component base;
		if (capturing) {
			String preview = MultibindManager.getCapturePreview();
			// A null preview falls back to the mapping's own key name.
			base = preview != null ? Component.literal(preview) : this.key.getTranslatedKeyMessage();
		} else {
			// Example: primary key A with extras B and C shows as "A + B + C".
			MutableComponent combined = Component.empty().append(this.key.getTranslatedKeyMessage());
			for (InputConstants.Key extra : extras) {
				combined.append(" + ").append(extra.getDisplayName());
			}
			base = combined;
		}

		List<String> conflictNames = new ArrayList<>(MultibindManager.getConflicts(this.key, minecraft.options.keyMappings));
		// Vanilla-style same-key conflicts are added on top of the manager's combo conflicts. They
		// are skipped while capturing or when the mapping is unbound, and pairs where both
		// mappings are still at their defaults are ignored.
		if (!capturing && !this.key.isUnbound()) {
			for (KeyMapping other : minecraft.options.keyMappings) {
				if (other != this.key && this.key.same(other) && (!other.isDefault() || !this.key.isDefault())) {
					conflictNames.add(other.getName());
				}
			}
		}

		// Writing the shadowed flag keeps vanilla's collision state in step with this label.
		this.hasCollision = !conflictNames.isEmpty();
		Component message = base;
		if (this.hasCollision) {
			MutableComponent tooltipContent = Component.empty();
			for (int i = 0; i < conflictNames.size(); i++) {
				if (i > 0) tooltipContent.append(", ");
				// Conflict names are translation keys, so each one is translated for the tooltip.
				tooltipContent.append(Component.translatable(conflictNames.get(i)));
			}
			message = Component.literal("[ ").append(base.copy().withStyle(ChatFormatting.WHITE)).append(" ]").withStyle(ChatFormatting.YELLOW);
			this.changeButton.setTooltip(Tooltip.create(Component.translatable("controls.keybinds.duplicateKeybinds", tooltipContent)));
		} else {
			this.changeButton.setTooltip(null);
		}

		// The selection markers wrap the message, which may already be bracketed, so a selected
		// conflicting row shows both.
		boolean selected = minecraft.gui.screen() instanceof KeyBindsScreen screen && screen.selectedKey == this.key;
		if (selected) {
			message = Component.literal("> ").append(message.copy().withStyle(ChatFormatting.WHITE, ChatFormatting.UNDERLINE)).append(" <").withStyle(ChatFormatting.YELLOW);
		}

		this.changeButton.setMessage(message);
	}
}
