/*
 * Exposes the key-binding screen's private keyBindsList field through a Mixin accessor so other
 * mixins can refresh its rows.
 */
package com.privelor.multibinder.client.mixin;

import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyBindsScreen.class)
public interface KeyBindsScreenAccessor {

	@Accessor("keyBindsList")
	KeyBindsList multibinder$getKeyBindsList();
}
