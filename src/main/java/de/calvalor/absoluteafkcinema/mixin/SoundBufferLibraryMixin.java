/*
 * Serves the player's own music files through the game's sound loading: at the head of getStream,
 * MusicLibrary maps the location to a file, and when it yields one the stream comes from
 * MusicLibrary.openStream and the game's own lookup is skipped. For a location it does not map,
 * fileFor returns null and loading goes on as usual.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.music.MusicLibrary;

import java.nio.file.Path;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into SoundBufferLibrary so the player's own files play under their
 * {@code absoluteafkcinema:custom/<index>} locations.
 */
@Mixin(SoundBufferLibrary.class)
public abstract class SoundBufferLibraryMixin {
    @Inject(method = "getStream", at = @At("HEAD"), cancellable = true)
    private void absoluteafkcinema$ownFile(Identifier location, boolean looping,
                                           CallbackInfoReturnable<AudioStream> callbackInfo) {
        Path file = MusicLibrary.INSTANCE.fileFor(location);
        if (file != null) {
            // Setting a return value on a cancellable callback ends getStream here with that
            // stream.
            callbackInfo.setReturnValue(MusicLibrary.INSTANCE.openStream(file));
        }
    }
}
