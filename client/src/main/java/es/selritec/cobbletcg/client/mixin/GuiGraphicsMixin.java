/*
 * Replaces the item drawing done by class_332's method_51425 with card artwork when it can. The
 * hook runs at the head of that method and passes the stack and position to CardThumbnails.render.
 * It cancels the original call only when render returns true, so other stacks, and cards whose
 * texture is not ready yet, fall through to the normal drawing.
 */
package es.selritec.cobbletcg.client.mixin;

import es.selritec.cobbletcg.client.render.CardThumbnails;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts item rendering to swap card items for their artwork in slots,
 * previews and inventories.
 */
@Mixin(class_332.class)
public abstract class GuiGraphicsMixin {

    @Inject(method = "method_51425(Lnet/minecraft/class_1309;Lnet/minecraft/class_1937;Lnet/minecraft/class_1799;IIII)V",
            at = @At("HEAD"), cancellable = true)
    private void cobbletcg$cardThumbnail(class_1309 entity, class_1937 level, class_1799 stack,
                                         int x, int y, int seed, int guiOffset, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a class_332 at compile time,
        // while at run time this is the hooked class_332 instance. The seed argument is not used.
        if (CardThumbnails.render((class_332) (Object) this, stack, x, y, guiOffset)) {
            ci.cancel();
        }
    }
}
