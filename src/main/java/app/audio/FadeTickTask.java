/*
 * Runs a repeating crossfade between the two MediaPlayer slots of a MediaFader. Each run flips the
 * shared toggle and takes one direction: the outgoing player fades out after delay.millis and is
 * swapped for a fresh instance at 1000 ms, while the other starts muted and fades in 50 or 80 ms
 * later. Fade starts and swaps go through the fader's main handler, and the run reposts itself on
 * its delay handler. The toggle, delay and firstime holders are shared by reference, so what one
 * pass leaves in them is what the next pass reads.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import study.focustimer.pomodorotimer.MenuFragment;

import runtime.DelayHolder;
import runtime.FlagHolder;
import kotlin.jvm.internal.Intrinsics;

public final class FadeTickTask implements Runnable {
   FadeTickTask( FlagHolder toggle, MediaFader fader, DelayHolder delay, int duration, Context context, int resId, FlagHolder firstime) {
      this.toggle = toggle;
      this.fader = fader;
      this.delay = delay;
      this.duration = duration;
      this.context = context;
      this.resId = resId;
      this.firstime = firstime;
   }

   // fades out the playing player, starts the other one muted and fades it in, then reschedules itself
   public void run() {
      // Flipping first makes passes alternate: true fades A out and brings B in, false does the
      // reverse, so the player faded in on one pass is the one faded out on the next.
      this.toggle.value = !this.toggle.value;
      if (this.toggle.value) {
         this.fader.getMainHandler().postDelayed(() -> {
                  fadeOutPlayerA(fader);
              }, this.delay.millis);
         this.fader.getMainHandler().postDelayed(() -> {
             // The player being faded out is replaced 1000 ms after the pass starts. Its fade-out
             // begins at delay.millis (300 ms) and lasts 800 ms, so that Timer is still stepping
             // the old instance it captured; the old instance is released 800 ms later.
             recreatePlayerA(fader, this.context, this.resId);
         },1000);

         MediaPlayer player = this.fader.getPlayerB();
         Intrinsics.checkNotNull(player);
         player.start();
         player = this.fader.getPlayerB();
         Intrinsics.checkNotNull(player);
         player.setVolume(0.0F, 0.0F);
         // The fade-in starts 50 ms after start() when MenuFragment.Companion.isShortFadeDelay()
         // is true, otherwise 80 ms; until then B plays at volume 0.
         this.fader.getMainHandler().postDelayed(() -> fadeInPlayerB(this.firstime, this.fader), MenuFragment.Companion.isShortFadeDelay() ? 50L : 80L);

      } else {
         this.fader.getMainHandler().postDelayed(() -> {
            fadeOutPlayerB(this.fader);
         }, this.delay.millis);
         this.fader.getMainHandler().postDelayed(() -> {
            recreatePlayerB(this.fader, context, resId);
         }, 1000);
         MediaPlayer player = this.fader.getPlayerA();
         Intrinsics.checkNotNull(player);
         player.start();
         player = this.fader.getPlayerA();
         Intrinsics.checkNotNull(player);
         player.setVolume(0.0F, 0.0F);
         this.fader.getMainHandler().postDelayed(() -> fadeInPlayerA(this.fader), MenuFragment.Companion.isShortFadeDelay() ? 50L : 80L);
      }
      // The next pass comes 800 ms before this clip would end, matching the 800 ms fades. Example:
      // a 10000 ms clip reposts after 9200 ms, and the player started now then fades out from 9500
      // to 10300 ms after its start.
      this.fader.getDelayHandler().postDelayed(this, this.duration - 800);
   }

   private static final void fadeOutPlayerA(MediaFader fader) {
      Intrinsics.checkNotNullParameter(fader, "fader");
      if (fader.getPlayerA() != null) {
         MediaPlayer player = fader.getPlayerA();
         Intrinsics.checkNotNull(player);
         MediaFader.fadeOut(fader, player, 800L);
      }

   }

   private static final void recreatePlayerA(MediaFader fader, Context context, int resId) {
      Intrinsics.checkNotNullParameter(fader, "fader");
      Intrinsics.checkNotNullParameter(context, "context");
      MediaPlayer replaced = fader.getPlayerA();
      fader.setPlayerA(MediaPlayer.create(context, resId));
      // The release goes through a new main-looper Handler instead of the fader's handlers, so
      // stopPlayback's removeCallbacksAndMessages does not cancel it.
      new Handler(Looper.getMainLooper()).postDelayed(replaced::release, 800L);
   }

   /**
    * firstime is shared across passes and cleared here, so only the first fade-in of B takes 1400
    * ms and every later one takes 800 ms.
    */
   private static final void fadeInPlayerB(FlagHolder firstime, MediaFader fader) {
      Intrinsics.checkNotNullParameter(firstime, "firstime");
      Intrinsics.checkNotNullParameter(fader, "fader");
      MediaPlayer player;
      if (firstime.value) {
         player = fader.getPlayerB();
         Intrinsics.checkNotNull(player);
         MediaFader.fadeIn(fader, player, 1400L);
         firstime.value = false;
      } else {
         player = fader.getPlayerB();
         Intrinsics.checkNotNull(player);
         MediaFader.fadeIn(fader, player, 800L);
      }

   }

   private static final void fadeOutPlayerB(MediaFader fader) {
      Intrinsics.checkNotNullParameter(fader, "fader");
      MediaPlayer player = fader.getPlayerB();
      Intrinsics.checkNotNull(player);
      MediaFader.fadeOut(fader, player, 800L);
   }

   private static final void recreatePlayerB(MediaFader fader, Context context, int resId) {
      Intrinsics.checkNotNullParameter(fader, "fader");
      Intrinsics.checkNotNullParameter(context, "context");
      MediaPlayer replaced = fader.getPlayerB();
      fader.setPlayerB(MediaPlayer.create(context, resId));
      new Handler(Looper.getMainLooper()).postDelayed(replaced::release, 800L);
   }

   private static final void fadeInPlayerA(MediaFader fader) {
      Intrinsics.checkNotNullParameter(fader, "fader");
      MediaPlayer player = fader.getPlayerA();
      Intrinsics.checkNotNull(player);
      MediaFader.fadeIn(fader, player, 800L);
   }
   final FlagHolder toggle;
   final MediaFader fader;
   /**
    * Only millis is read, as the gap from a pass's start to its fade-out; startPlayback sets it to
    * 300.
    */
   final DelayHolder delay;
   final int duration;
   final Context context;
   final int resId;
   final FlagHolder firstime;
}
