/*
 * Declares the operations a media player exposes: setters for buffering, looping, muting and
 * listeners; getters for state, volume and timeline positions; playback commands; and the nested
 * listener types it reports through.
 */
package app.player;

import app.source.MediaSource;

import quality.VideoQuality;

public interface PlayerControl {

   void setScreenOn(boolean screenOn);

   void setPlayWhenReady(boolean playWhenReady);

   void setLooping(boolean looping);

   void setBufferTime(long minBufferTime);

   void setDataSource(MediaSource media);

   void setBufferSize(long size);

   void setAutoPlay(boolean autoPlay);

   void setProgressListener(ProgressListener progressListener);

   void setSizeListener(SizeListener sizeListener);

   void setMuted(boolean isMuted);

   boolean isMuted();

   void setMutedAt(boolean muted, int volume);

   void setMuteListener(MuteListener muteListener);

   VideoQuality getQuality();

   PlayerView getView();

   int getState();

   int getVolume();

   long getDuration();

   long getPeriod();

   long getPosition();

   long getBufferedPosition();

   void play();

   /**
    * Returns a boolean, unlike setDataSource, which takes the same MediaSource and returns
    * nothing.
    */
   boolean bind(MediaSource media);

   void prepare();

   void seekTo(long millis);

   void pause();

   void release();

   boolean isPlaying();

   boolean isPaused();

   boolean isReady();

   boolean isEnded();


   interface SizeListener {

      void onSizeChanged(int width, int height);

   }

   /**
    * Reports buffering progress, seeks, readiness and errors; it is registered through
    * setProgressListener.
    */
   interface ProgressListener {
      void onBuffering(long position, int percent);

      void onSeek(long position, long bufferedPosition);

      void onReady();

      void onError(long code, int position);
   }

   interface PlayerStateListener {
      void onPrepared();

      void onStart();

      void onPause();

      void onComplete();

      void onProgress(long position, long period);
   }

   /**
    * Registered through setMuteListener and given the new mute flag.
    */
   interface MuteListener {
      void onMuteChanged(boolean mute);
   }
}
