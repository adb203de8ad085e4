/*
 * Plays game sounds through the Mobile Media API as a SoundManager subclass. Raw sound bytes
 * become a Player whose content type comes from the data's first byte, and load realizes it ahead
 * of playback. onPlay rewinds, applies the loop count and volume and records currentId; onStop
 * halts and deallocates; -1 in currentId means nothing is playing. Player failures are swallowed,
 * so a bad sound stays silent instead of raising.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends SoundManager {
   private boolean wavSupported;

   SoundPlayer() {
      // Records whether the platform reports the audio/x-wav type; otherwise the WAV branch uses
      // audio/wav.
      String[] types = javax.microedition.media.Manager.getSupportedContentTypes(null);

      for(int index = 0; index < types.length; ++index) {
         if(types[index].equals("audio/x-wav")) {
            this.wavSupported = true;
            return;
         }
      }

   }

   protected final Object createSound(byte[] data) {
      String contentType = null;
      // the first byte of the file header identifies the format
      switch(data[0]) {
      case 35:
         contentType = "audio/amr";
         break;
      case 77:
         contentType = "audio/midi";
         break;
      case 82:
         if(this.wavSupported) {
            contentType = "audio/x-wav";
         } else {
            contentType = "audio/wav";
         }
      }

      // Unrecognised data yields no handle; a creation failure also returns null.
      if(contentType == null) {
         return null;
      } else {
         Player player = null;

         try {
            ByteArrayInputStream stream;
            player = javax.microedition.media.Manager.createPlayer(stream = new ByteArrayInputStream(data), contentType);
            stream.close();
         } catch (Exception e) {
            ;
         }

         return player;
      }
   }

   public final void load(int id) {
      super.load(id);

      // Realizing at load moves that work out of onPlay; a missing or failing handle is ignored.
      try {
         ((Player)this.getSoundHandle(id)).realize();
      } catch (Exception e) {
         ;
      }

   }

   protected final void onPlay(int id) {
      Object handle;
      if((handle = this.getSoundHandle(id)) == null) {
         return;
      }
      try {
         ((Player) handle).setLoopCount(this.loopCount);
         ((Player) handle).setMediaTime(0);
      } catch (Exception e) {}
      try {
         ((Player) handle).start();
         ((VolumeControl) ((Player)handle).getControl("VolumeControl")).setLevel(this.getVolumePercent());
         // Reached only when start and the volume call succeed, so a failed start leaves currentId
         // unchanged.
         this.currentId = id;
      } catch (Exception e) {}
   }

   protected final void onStop(int id) {
      if(this.currentId == -1) {
         return;
      }
      Player player;
      if((player = (Player)this.getSoundHandle(id)) == null) {
         this.currentId = -1;
         return;
      }
      try {
         // 400 is Player.STARTED; stopping moves it to PREFETCHED (300), so the second check then
         // deallocates it.
         if(player.getState() == 400) {
            player.stop();
         }
         if(player.getState() == 300) {
            player.deallocate();
         }
         this.currentId = -1;
      } catch (Exception e) {}
   }

   protected final boolean isPlaying() {
      Object handle;
      // Counts as playing only while the current handle is in the STARTED state.
      if(this.currentId != -1 && (handle = this.getSoundHandle(this.currentId)) != null && ((Player)handle).getState() == 400) {
         return true;
      } else {
         return false;
      }
   }
}
