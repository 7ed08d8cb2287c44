/*
 * Owns the two MediaPlayer slots and the volume ramps that FadeTickTask uses to crossfade a
 * looping clip. startPlayback reads the clip length, fills both slots and posts the first
 * FadeTickTask; stopPlayback clears both handlers and stops the players. Each fade runs on its own
 * daemon Timer, stepping the level every 10 ms through fadeInVolume or fadeOutVolume until it
 * reaches maxVolume or zero.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import runtime.DelayHolder;
import runtime.FlagHolder;
import kotlin.jvm.internal.Intrinsics;

public final class MediaFader {
   /**
    * Both handlers bind to the Looper of the thread that creates the fader; mainHandler carries
    * fade starts and player swaps, delayHandler carries the repeating FadeTickTask.
    */
   private final Handler mainHandler = new Handler();
   private final Handler delayHandler = new Handler();
   private MediaPlayer playerA;
   private MediaPlayer playerB;
   private float maxVolume;
   /**
    * Fade-in and fade-out keep separate counters, so the two ramps of one crossfade run at once
    * without touching each other's level.
    */
   private float fadeInVolume;
   private float fadeOutVolume;

   public static final void applyFadeInStep(MediaFader fader, float step, MediaPlayer player) {
      fader.stepFadeIn(step, player);
   }

   public static final void applyFadeOutStep(MediaFader fader, float step, MediaPlayer player) {
      fader.stepFadeOut(step, player);
   }

   public static final void fadeIn(MediaFader fader, MediaPlayer player, long duration) {
      fader.scheduleFadeIn(player, duration);
   }

   public static final void fadeOut(MediaFader fader, MediaPlayer player, long duration) {
      fader.scheduleFadeOut(player, duration);
   }

   /**
    * Applies the current level, then advances it, so the first tick plays at 0. With maxVolume 1
    * and an 800 ms fade the step is 0.0125, the timer stops once the counter reaches 1, and the
    * last level applied is about 0.9875.
    */
   private  final void stepFadeIn( float step, MediaPlayer player) {
      player.setVolume(this.fadeInVolume, this.fadeInVolume);
      this.fadeInVolume += step;
   }

   private final void stepFadeOut(float step,  MediaPlayer player) {
      player.setVolume(this.fadeOutVolume, this.fadeOutVolume);
      this.fadeOutVolume -= step;

   }

   private final void scheduleFadeIn( MediaPlayer player, long duration) {
      this.fadeInVolume   = 0.0F;
      // duration / 10L is integer division giving the tick count: 800 ms gives 80 ticks, 1400 ms
      // gives 140. Under 10 ms the divisor is 0 and float division gives an infinite step, so the
      // ramp stops after one tick at 0.
      float step = 1.0F / (duration / 10L);

      // setVolume is called from this Timer's daemon thread, first after 10 ms and then every 10
      // ms; cancel ends that thread once the target is reached.
      Timer timer = new Timer(true);
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            MediaFader.this.stepFadeIn(step, player);
            // maxVolume is read on every tick while the step is sized for 0 to 1, so with
            // maxVolume 0.5 an 800 ms fade-in stops after about 40 ticks (400 ms).
            if (MediaFader.this.getFadeInVolume() >= MediaFader.this.getMaxVolume()) {

               timer.cancel();
               timer.purge();
            }

         }
      }, 10L, 10L);
   }

   private final void scheduleFadeOut( MediaPlayer player, long duration) {
      // A fade-out always starts from maxVolume, not from the player's current level.
      this.fadeOutVolume = this.maxVolume;

      float step = 1.0F / (duration / 10L);

      Timer timer = new Timer(true);
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            MediaFader.this.stepFadeOut(step, player);
            if (MediaFader.this.getFadeOutVolume() <= 0.0F) {

               timer.cancel();
               timer.purge();
            }

         }
      }, 10L, 10L);
   }

   public MediaFader() {
      this.maxVolume = 1.0F;
      this.fadeOutVolume = 1.0F;
   }

   public final Handler getDelayHandler() {
      return this.delayHandler;
   }

   public final Handler getMainHandler() {
      return this.mainHandler;
   }

   public final float getMaxVolume() {
      return this.maxVolume;
   }

   public final float getFadeInVolume() {
      return this.fadeInVolume;
   }

   public final MediaPlayer getPlayerA() {
      return this.playerA;
   }

   public final MediaPlayer getPlayerB() {
      return this.playerB;
   }

   public final float getFadeOutVolume() {
      return this.fadeOutVolume;
   }

   public final void setPlayerA(MediaPlayer player) {
      this.playerA = player;
   }

   public final void setPlayerB(MediaPlayer player) {
      this.playerB = player;
   }

   /**
    * Moves the stop point of any fade-in in progress as well; both slots must be filled, so call
    * it only after startPlayback.
    */
   public final void setMaxVolume(float volume) {
      this.maxVolume = volume;
      MediaPlayer player = this.playerB;
      Intrinsics.checkNotNull(player);
      player.setVolume(volume, volume);
      player = this.playerA;
      Intrinsics.checkNotNull(player);
      player.setVolume(volume, volume);
   }
   public final void startPlayback( Context context,  int resId,float volume) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.maxVolume = volume;
      this.playerB = MediaPlayer.create(context, resId);
      Intrinsics.checkNotNull(this.playerB);
      // getDuration() is in milliseconds. It times each pass of FadeTickTask, after which both
      // players are created anew from resId, so this first player is released.
      int duration = this.playerB.getDuration();
      this.playerB.release();
      FlagHolder toggle = new FlagHolder();
      this.playerA = MediaPlayer.create(context, resId);
      this.playerB = MediaPlayer.create(context, resId);
      MediaPlayer player = this.playerA;
      Intrinsics.checkNotNull(player);
      player.setVolume(volume, volume);
      player = this.playerB;
      Intrinsics.checkNotNull(player);
      player.setVolume(volume, volume);
      FlagHolder firstime = new FlagHolder();
      firstime.value = true;

      DelayHolder delay = new DelayHolder();
      delay.millis = 300L;

      // the task alternates the two players so that each pass fades into the next one
      this.delayHandler.postDelayed(new FadeTickTask(toggle, this, delay, duration, context, resId, firstime), 0L);
   }

   /**
    * Clearing both handlers ends the FadeTickTask loop and any pending fade starts or swaps, but
    * not Timers already ramping or releases posted on other handlers. Any exception is swallowed;
    * a null playerB throws before playerA is stopped.
    */
   public final void stopPlayback() {
      try {
         this.mainHandler.removeCallbacksAndMessages(null);
         this.delayHandler.removeCallbacksAndMessages(null);
         MediaPlayer player = this.playerB;
         Intrinsics.checkNotNull(player);
         player.stop();
         player = this.playerA;
         Intrinsics.checkNotNull(player);
         player.stop();
      } catch (Exception ignored) {
      }

   }
}
