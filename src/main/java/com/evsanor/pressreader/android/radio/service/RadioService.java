/*
 * Runs radio playback of articles as a media browser service. A client sets it up through custom
 * session commands, which pick a provider (an issue, a single article or an article list) and a
 * speech or audio player, and then asks it to play. Players report back through
 * RadioMessageHandler, whose prepared message leads to startPlayback, while provider streams
 * deliver track changes to onPlayerEvent, artwork to setArtwork and content updates to
 * onTrackChanged. After each change the session's playback state, metadata and media notification
 * are republished, and a 16 ms timer reports progress and enforces a free-listening limit for
 * unpurchased issues. Audio focus, the noisy-audio broadcast and the phone call state can pause or
 * block playback, and listening time feeds a TimeTracker with one ListeningEvent per track.
 */
package com.evsanor.pressreader.android.radio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.evsanor.pressreader.android.ActivityRegistry;
import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.AudioFocusManager;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.ThreadUtils;
import com.evsanor.pressreader.android.core.analytics.timing.TimeTracker;
import com.evsanor.pressreader.android.core.analytics.timing.events.ListeningEvent;
import com.evsanor.pressreader.android.core.collections.ArticleList;
import com.evsanor.pressreader.android.radio.event.RadioProviderEvent;
import com.evsanor.pressreader.android.radio.event.RadioTrackEvent;
import com.evsanor.pressreader.android.radio.model.RadioArticle;
import com.evsanor.pressreader.android.radio.model.RadioContentUpdate;
import com.evsanor.pressreader.android.radio.model.RadioStartPosition;
import com.evsanor.pressreader.android.radio.player.AudioPlayer;
import com.evsanor.pressreader.android.radio.player.RadioPlayer;
import com.evsanor.pressreader.android.radio.player.SpeechPlayer;
import com.evsanor.pressreader.android.radio.provider.ArticleListRadioProvider;
import com.evsanor.pressreader.android.radio.provider.ArticleRadioProvider;
import com.evsanor.pressreader.android.radio.provider.IssueRadioProvider;
import com.evsanor.pressreader.android.radio.provider.RadioProvider;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.util.EventBus;
import com.evsanor.pressreader.android.util.RetryWithDelay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.modules.shared.core.services.analytics.sessions.reports.ScreenSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RadioService extends MediaBrowserServiceCompat implements AudioFocusManager.FocusListener {
   /**
    * Messengers that dispatchMessage sends status messages to; a client whose send throws
    * RemoteException is dropped from this list.
    */
   public final ArrayList<Messenger> clients = new ArrayList<>();
   /**
    * Article loaded into the player; onPlayerEvent sets it only after load succeeds, and
    * updateMetadata, setArtwork and the progress timer read it.
    */
   public RadioArticle currentArticle;
   public CompositeDisposable disposables;
   /**
    * Track length in milliseconds, taken from the player in startPlayback and replaced by the
    * media file's own duration when that lookup finishes; values of 1000 or less count as unknown
    * when progress is computed.
    */
   public long duration;
   /**
    * Set once startForegroundService has been called, so later playing states only post the
    * foreground notification; the force-stop command clears it.
    */
   public boolean foregroundStarted;
   /**
    * Provider chosen by the init-provider command; it is set at most once per service instance,
    * because that command ignores later calls once it is non-null.
    */
   public RadioProvider issueSource;
   /**
    * Set by the issue-purchased command; while it is true the progress timer skips the
    * free-article check.
    */
   public boolean issuePurchased = false;

   public RadioService.RadioMessageHandler handler = this.new RadioMessageHandler();
   public MediaSessionCompat mediaSession;
   public NotificationManagerCompat notificationManager;
   public RadioPlayer player;
   /**
    * Furthest position, in milliseconds, reached in the current track; startPlayback resets it to
    * 0.
    */
   public long playedTime;
   public TimeTracker playbackManager;
   public Timer progressTimer;
   public boolean resumed;
   /**
    * True from startPlayback until the next track load in onPlayerEvent; play and the completion
    * and noisy handlers do nothing while it is false.
    */
   public boolean started;
   /**
    * Item of the current ListeningEvent; its progress is filled in when the track changes or the
    * service is destroyed.
    */
   public ListeningEvent.Item listenStats;
   /**
    * Pending duration lookup from the media file; it is disposed before a new lookup or a new
    * track, so a late result cannot overwrite the next track's duration.
    */
   public Disposable durationDisposable;
   public boolean wasPlaying;

   public final AudioFocusManager.Callback playerCallback = new AudioFocusManager.Callback() {
   };
   /**
    * Runs on ThreadUtils.executor, so the player starts off the calling thread; the session is
    * then told that playback is on.
    */
   public ThreadUtils.NamedRunnable playRunnable = new ThreadUtils.NamedRunnable("RadioRunnable") {
      @Override
      public void run() {
         RadioService.this.player.start();
         RadioService.this.updatePlaybackState(true);
      }
   };
   /**
    * Handles the audio-becoming-noisy broadcast registered in onCreate and pauses only when a
    * track has started and is actually playing, so an idle service ignores it.
    */
   public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if(RadioService.this.started && RadioService.this.player.isPlaying()) {
            RadioService.pauseAll(RadioService.this);
            RadioService.this.updatePlaybackState(false);
            RadioService.this.updateNotification();
         }

      }
   };


   /**
    * Called on the main thread for each content update from the provider, and asks the provider to
    * play its current track again.
    */
   public void onTrackChanged(RadioContentUpdate update) throws Exception {
      this.issueSource.playCurrent();
   }

   /**
    * Error consumer for the content-update stream; swallowing errors keeps them from reaching
    * RxJava's global handler as unhandled errors.
    */
   public static void ignoreError(Throwable error) throws Exception {}

   /**
    * Shared by onStop and onDestroy. Player, timer and provider are each null-checked because a
    * stop can arrive before they exist. The static focus callback is cleared, and notification
    * 10001 is cancelled; that is the same id used for posting and for the foreground service.
    */
   public final void releaseResources() {
      if(this.player != null) {
         this.player.release();
      }

      if(this.progressTimer != null) {
         this.progressTimer.cancel();
      }

      if(this.issueSource != null) {
         this.issueSource.release();
      }

      AudioFocusManager.abandonFocus(this);
      AudioFocusManager.callback = null;
      this.notificationManager.cancel(10001);
   }

   /**
    * Resumes the loaded track. Focus is requested before the player starts on the executor, and
    * the time tracker resumes so that listening time counts only while playing.
    */
   public final void play() {
      // playback is not started during a phone call
      if(AudioFocusManager.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
         return;
      }

      // Before startPlayback has run for the loaded track there is nothing ready to start, so the
      // call is ignored.
      if(this.started) {
         AudioFocusManager.requestFocus(this, this);
         this.mediaSession.setActive(true);
         ThreadUtils.executor.execute(this.playRunnable);
         this.playbackManager.resume();
      }
   }

   /**
    * Builds the media session and exposes its token so browser clients can connect, and routes
    * transport controls to RadioSessionCallback. It also creates the low-importance notification
    * channel on Android O and later, and registers the noisy-audio receiver, which onDestroy
    * unregisters.
    */
   @Override
   public void onCreate() {
      super.onCreate();
      App.initialize(this.getApplicationContext());
      this.disposables = new CompositeDisposable();
      MediaSessionCompat.Token token = (this.mediaSession = new MediaSessionCompat(this, "RadioService")).getSessionToken();
      this.setSessionToken(token);
      this.mediaSession.setCallback(new RadioService.RadioSessionCallback());
      MediaSessionCompat session = this.mediaSession;
      session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
      this.notificationManager = NotificationManagerCompat.from(this);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         this.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
               "com.evsanor.pressreader.android.channel_radio", this.getString(R.string.radio_channel), NotificationManager.IMPORTANCE_LOW));
      }
      // releaseResources clears this static callback again.
      AudioFocusManager.callback = this.playerCallback;
      IntentFilter filter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
      this.registerReceiver(this.noisyReceiver, filter);
      // Listening time is tracked against a Radio screen source and reported through the app's
      // analytics.
      this.playbackManager = new TimeTracker(new ScreenSource("Radio", 2), App.instance.analytics);
   }

   /**
    * Called when the player reports MSG_PREPARED for the loaded track. It marks the track as
    * started and publishes metadata with the best duration known. It then starts the player unless
    * resumed is set, and replaces any earlier progress timer with a new one.
    */
   public void startPlayback() {
      this.started = true;
      this.playedTime = 0L;
      // the player may not know the duration yet, so read it from the media itself
      if((this.duration = this.player.getDuration()) < 1000L && !TextUtils.isEmpty(this.currentArticle.uri)) {
         // Only one lookup runs at a time, so an earlier one is disposed first.
         if(this.durationDisposable != null) {
            this.durationDisposable.dispose();
         }

         // The lookup runs on the io scheduler and delivers on the main thread. A failure is
         // retried through RetryWithDelay(3, 2000); if it still fails, the callback gets a null
         // value and nothing changes, so the player's duration stays in place.
         this.durationDisposable = Single.fromCallable(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
               retriever.setDataSource(this.currentArticle.uri, new HashMap<>());
               return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
               retriever.release();
            }
         }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retryWhen(new RetryWithDelay(3, 2000)).subscribe((value, error) -> {
            if(value != null) {
               this.duration = value;
               this.updateMetadata();
            }
         });
      }

      // Published at once with the player's value, so the session has metadata before the lookup
      // finishes; for example, a player duration of 0 is shown first and then replaced by, say,
      // 184000 once the file is read.
      this.updateMetadata();
      AudioFocusManager.requestFocus(this, this);
      if(!this.resumed) {
         ThreadUtils.executor.execute(this.playRunnable);
      } else {
         this.player.pause();
      }

      // Cancelling first keeps one timer running per service, even though startPlayback runs for
      // every new track.
      if(this.progressTimer != null) {
         this.progressTimer.cancel();
      }

      // The notification is refreshed from the metadata just set before the timer starts.
      this.updateNotification();
      (this.progressTimer = new Timer()).schedule(new TimerTask() {
         @Override
         public void run() {
            // The timer fires on its own thread every 16 ms, starting at once, and cancels itself
            // if no player is set.
            RadioPlayer player = RadioService.this.player;
            if(player == null) {
               this.cancel();
               return;
            }

            // Example: positions 5000, 12000 and then a seek back to 3000 leave playedTime at
            // 12000.
            int position = (int) player.getCurrentPosition();
            // the article counts as heard as far as it has played
            RadioService.this.playedTime = Math.max(RadioService.this.playedTime, position);
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_RADIO_PLAY_PROGRESS", position);
            // On each tick, clients receive the position in milliseconds as an int through a
            // session event.
            RadioService.this.mediaSession.sendSessionEvent("EVENT_RADIO_PLAY_PROGRESS", bundle);
            RadioService service = RadioService.this;
            // count the article as listened, or stop once the free limit is used up
            if(!service.issuePurchased && service.issueSource.isListenThresholdReached(position)
                  && !service.issueSource.getListenedArticleIds().contains(service.currentArticle.id)) {
               // Example with a limit of 3: if three other article ids are already recorded when
               // this new article passes the threshold, playback pauses, and the purchase request
               // goes out only while audio is still playing. With two recorded, this article's id
               // is added and it plays on. Once an id is recorded, the check is skipped for that
               // article.
               if(service.issueSource.getListenedArticleIds().size() >= service.issueSource.getFreeArticleLimit()) {
                  if(service.player.isPlaying()) {
                     service.mediaSession.sendSessionEvent("EVENT_REQUEST_ISSUE_PURCHASE", null);
                  }

                  RadioService.pauseAll(service);
                  service.updatePlaybackState(false);
               } else {
                  service.issueSource.getListenedArticleIds().add(service.currentArticle.id);
               }
            }
         }
      }, 0L, 16L);
   }

   /**
    * Builds the media-style notification from the session controller's current metadata and
    * playback state and posts it under id 10001. It returns null without posting when either is
    * not yet set, as before the first updateMetadata or updatePlaybackState.
    */
   public final Notification updateNotification() {
      MediaSessionCompat session = this.mediaSession;
      MediaControllerCompat controller = session.getController();
      MediaMetadataCompat metadata = controller.getMetadata();
      PlaybackStateCompat playbackState = controller.getPlaybackState();
      Notification notification;
      if(metadata != null && playbackState != null) {
         // The middle button toggles: it shows pause while the session state is playing, and play
         // in every other state.
         NotificationCompat.Action playPauseAction = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
               ? new NotificationCompat.Action(R.drawable.ic_pause_black_24dp, this.getString(R.string.label_pause),
               MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE))
               : new NotificationCompat.Action(R.drawable.ic_play_arrow_black_24dp, this.getString(R.string.label_play),
               MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
         MediaDescriptionCompat description = metadata.getDescription();
         Bitmap largeIcon = description.getIconBitmap();
         NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.evsanor.pressreader.android.channel_radio");
         androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
         // Indices 0, 1 and 2 refer to the actions in the order they are added below (previous,
         // play or pause, next), so changing that order changes the compact view.
         style.setShowActionsInCompactView(0, 1, 2);
         style.setMediaSession(session.getSessionToken());
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            style.setShowCancelButton(true);
         }

         // The cancel button, shown explicitly before Lollipop, sends a stop media button intent
         // that reaches onStop.
         style.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
         builder.setStyle(style);
         NotificationCompat.Action previousAction = new NotificationCompat.Action(R.drawable.ic_skip_previous_black_24dp,
               this.getString(R.string.radio_prev_article), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
         builder.addAction(previousAction);
         builder.addAction(playPauseAction);
         NotificationCompat.Action nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next_black_24dp,
               this.getString(R.string.radio_next_article), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
         builder.addAction(nextAction);
         builder.setSmallIcon(R.drawable.logo_statusbar);
         builder.setColor(this.getResources().getColor(com.evsanor.pressreader.android.R.color.pressreader_main_green));
         builder.setShowWhen(false);
         // Tapping the notification opens the session activity, which the init-provider command
         // sets to the reader screen for the chosen content.
         builder.setContentIntent(controller.getSessionActivity());
         builder.setContentTitle(description.getTitle());
         builder.setContentText(description.getSubtitle());
         builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
         // The large icon comes from the metadata description, which is built from the article
         // image that updateMetadata stores as art.
         if(largeIcon != null) {
            builder.setLargeIcon(largeIcon);
         }

         notification = builder.build();
      } else {
         notification = null;
      }

      if(notification == null) {
         return null;
      }

      NotificationManagerCompat manager = this.notificationManager;
      manager.notify(10001, notification);

      return notification;
   }

   /**
    * Copies the current article's id, uri, title, artist, album and image, plus the current
    * duration, into the session metadata; it does nothing before the first article is loaded.
    */
   public final void updateMetadata() {
      if(this.currentArticle != null) {
         MediaSessionCompat session = this.mediaSession;
         MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
         builder.putString("android.media.metadata.MEDIA_ID", this.currentArticle.id);
         builder.putString("android.media.metadata.MEDIA_URI", this.currentArticle.uri);
         builder.putString("android.media.metadata.TITLE", this.currentArticle.title);
         builder.putString("android.media.metadata.ARTIST", this.currentArticle.artist);
         builder.putString("android.media.metadata.ALBUM", this.currentArticle.album);
         builder.putBitmap("android.media.metadata.ART", this.currentArticle.image);
         long trackDuration = this.duration;
         builder.putLong("android.media.metadata.DURATION", trackDuration);
         MediaMetadataCompat metadata = builder.build();
         session.setMetadata(metadata);
      }
   }

   /**
    * Transient and permanent focus loss pause playback and give up focus. Every other change,
    * including a duck request and a regain, resumes through play, which still does nothing during
    * a call or before a track has started.
    */
   @Override
   public void onAudioFocusChange(int focusChange) {
      if(focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && focusChange != AudioManager.AUDIOFOCUS_LOSS) {
         this.mediaSession.setActive(true);
         this.play();
         this.updateNotification();
         this.updatePlaybackState(true);
      } else {
         this.mediaSession.setActive(false);
         AudioFocusManager.abandonFocus(this);
         this.player.pause();
         this.playbackManager.pause();
         this.updateNotification();
         this.updatePlaybackState(false);
      }
   }

   /**
    * Releases player, timer, provider, focus and notification first, then the receiver,
    * subscriptions and session. The last listening item gets progress as playedTime over duration,
    * using playedTime itself when duration is 1000 ms or less; for example, 30000 of 120000 gives
    * 0.25, and a zero total gives 1.0. The tracker is stopped after that value is set.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      this.releaseResources();
      this.unregisterReceiver(this.noisyReceiver);
      if(this.issueSource != null) {
         this.issueSource.disposables.clear();
      }

      if(this.disposables != null) {
         this.disposables.clear();
      }

      this.mediaSession.release();
      if(this.listenStats != null) {
         long total = this.duration;
         if(total <= 1000L) {
            total = this.playedTime;
         }

         this.listenStats.progress = total == 0L ? 1.0F : (float) this.playedTime / total;
      }

      this.playbackManager.stop();
   }

   // clients connect to the radio's session through an empty root
   @Override
   public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
      return new BrowserRoot("radio", null);
   }

   // the radio offers no browsable media items
   @Override
   public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
      result.sendResult(new ArrayList<>());
   }

   /**
    * Sends the same Message to each client in turn. A client whose send throws RemoteException is
    * removed through the iterator, which allows removal during the loop; any other failure is
    * logged and the client is kept.
    */
   public final void dispatchMessage(Message message) {
      Iterator<Messenger> iterator = this.clients.iterator();
      while(iterator.hasNext()) {
         Messenger messenger = iterator.next();
         try {
            messenger.send(message);
         } catch (RemoteException e) {
            iterator.remove();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Publishes the session state from what the player reports, not from the argument: the state is
    * playing only if the player is playing and paused otherwise. It carries the player's position
    * and the current elapsedRealtime so controllers can extrapolate progress at speed 1.0. The
    * argument is only forwarded to clients in message 1004.
    */
   public void updatePlaybackState(boolean playing) {
      RadioPlayer currentPlayer = this.player;
      // One action mask is advertised while playing and another otherwise.
      long actions = currentPlayer != null && currentPlayer.isPlaying() ? 1078L : 1076L;
      int state;
      if(this.player != null && this.player.isPlaying()) {
         state = PlaybackStateCompat.STATE_PLAYING;
      } else {
         state = PlaybackStateCompat.STATE_PAUSED;
      }

      long position = this.player != null ? this.player.getCurrentPosition() : 0L;
      long updateTime = SystemClock.elapsedRealtime();
      MediaSessionCompat session = this.mediaSession;
      PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(state, position, 1.0F, updateTime)
            .setActions(actions).build();
      session.setPlaybackState(playbackState);
      // While playing, the service is promoted to a foreground service once per run and the
      // notification is posted through startForeground. When not playing, it leaves the
      // foreground, but stopForeground(false) keeps the notification shown.
      if(this.player.isPlaying()) {
         if(!this.foregroundStarted) {
            ContextCompat.startForegroundService(this, new Intent(this, RadioService.class));
            this.foregroundStarted = true;
         }

         Notification notification = this.updateNotification();
         if(notification != null) {
            this.startForeground(10001, notification);
         }
      } else {
         if(state == PlaybackStateCompat.STATE_PAUSED) {
            this.updateNotification();
         } else {
            this.notificationManager.cancel(10001);
         }

         this.stopForeground(false);
      }

      this.dispatchMessage(Message.obtain(null, 1004, Boolean.valueOf(playing)));
   }

   /**
    * Pauses the player and time tracker and gives up focus, but leaves the session untouched;
    * every caller follows it with updatePlaybackState.
    */
   public static void pauseAll(RadioService service) {
      AudioFocusManager.abandonFocus(service);
      service.player.pause();
      service.playbackManager.pause();
   }

   /**
    * Handles provider track events on the main thread. An index of -1 reloads the current article
    * in place. Any other index stops the player, loads the event's article and starts a new
    * listening event; started stays false until the player reports MSG_PREPARED and startPlayback
    * runs.
    */
   public void onPlayerEvent(RadioTrackEvent event) throws Exception {
      if(event.index != -1) {
         RadioArticle article = event.article;
         try {
            if(this.durationDisposable != null) {
               this.durationDisposable.dispose();
            }

            // Clearing started first keeps play and the completion and noisy handlers from acting
            // on the old track while the new one loads.
            this.started = false;
            this.player.stop();
            this.player.load(this.getBaseContext(), article);
            this.currentArticle = article;
         } catch (Exception e) {
            e.printStackTrace();
            this.dispatchMessage(Message.obtain(null, 1000));
         }

         // playedTime still holds the time reached since the last startPlayback, so the finished
         // track is credited only if heard longer than the provider's minimum. For example, 45000
         // ms is 45 s, and with a 30 s minimum and a 90000 ms duration its progress becomes 0.5.
         if(this.playedTime / 1000L > this.issueSource.getMinListenSeconds() && this.listenStats != null) {
            long total = this.duration <= 1000L ? this.playedTime : this.duration;
            this.listenStats.progress = (float) this.playedTime / total;
         }

         // The old event is finished before the new ListeningEvent replaces it, so each track is
         // reported as its own event with one item for the provider.
         TimeTracker tracker = this.playbackManager;
         ListeningEvent listeningEvent = new ListeningEvent();
         tracker.finishEvent();
         tracker.event = listeningEvent;
         // The item starts at progress 0 and is filled in at the next track change or in
         // onDestroy.
         this.listenStats = ((ListeningEvent) this.playbackManager.event).addItem(this.issueSource.getItemId(), 0.0F,
               1.0F, 1.0F, false, this.issueSource.getLanguage(), this.issueSource.getTitle(),
               this.issueSource.getSourceType());
         this.playbackManager.startEvent();
      } else {
         this.player.stop();
         this.player.load(this.getBaseContext(), this.currentArticle);
      }
   }

   /**
    * Receives images from the provider stream, stores the bitmap on the current article if there
    * is one, and refreshes the notification.
    */
   public void setArtwork(Bitmap image) throws Exception {
      RadioArticle article = this.currentArticle;
      if(article != null) {
         article.image = image;
      }

      this.updateNotification();
   }

   /**
    * Created with the looper of the thread that constructs the service, so player messages are
    * handled on that thread.
    */
   public class RadioMessageHandler extends Handler {
      private RadioMessageHandler() {
      }

      /**
       * Maps player messages to service actions. Errors go to clients as message 1001, and
       * completion stops the provider only after a track has started. TTS checks become session
       * events, and MSG_PREPARED starts playback. Any Throwable is swallowed, so a failing action
       * does not propagate out of handleMessage.
       */
      @Override
      public void handleMessage(Message message) {
         try {
            switch(message.what) {
            case RadioPlayer.MSG_ERROR:
               RadioService.this.dispatchMessage(Message.obtain(null, 1001));
               break;
            case RadioPlayer.MSG_COMPLETED:
               if(RadioService.this.started) {
                  RadioService.this.issueSource.stop();
               }
               break;
            case RadioPlayer.MSG_CHECK_TTS_INSTALLED:
               RadioService.this.mediaSession.sendSessionEvent("EVENT_CHECK_TTS_INSTALLED", null);
               break;
            case RadioPlayer.MSG_TTS_INSTALL_LANGUAGE:
               RadioService.this.mediaSession.sendSessionEvent("EVENT_TTS_INSTALL_LANGUAGE", null);
               break;
            case RadioPlayer.MSG_PREPARED:
               RadioService.this.startPlayback();
               break;
            default:
               super.handleMessage(message);
            }
         } catch (Throwable ignored) {
         }

      }
   }

   public final class RadioSessionCallback extends MediaSessionCompat.Callback {
      private RadioSessionCallback() {
      }

      // seek request
      @Override
      public void onSeekTo(long position) {
         RadioService.this.player.seekTo(position);
      }

      // pause request
      @Override
      public void onPause() {
         // The session is marked inactive and focus released before the state is republished as
         // paused.
         RadioService.this.mediaSession.setActive(false);
         RadioService.pauseAll(RadioService.this);
         RadioService.this.updateNotification();
         RadioService.this.updatePlaybackState(false);
      }

      // play request
      @Override
      public void onPlay() {
         // The session is activated first. play starts the player asynchronously, so the state
         // published here may still be paused; the play runnable publishes the state again once
         // the player starts.
         RadioService.this.mediaSession.setActive(true);
         RadioService.this.play();
         RadioService.this.updateNotification();
         RadioService.this.updatePlaybackState(true);
      }

      // previous article
      @Override
      public void onSkipToPrevious() {
         // The provider decides which article comes before the current one.
         RadioService.this.issueSource.previous();
      }

      // next article
      @Override
      public void onSkipToNext() {
         // The provider decides which article comes after the current one.
         RadioService.this.issueSource.next();
      }

      // stop request
      @Override
      public void onStop() {
         // Releases player, timer, provider, focus and notification, but the service and session
         // stay alive.
         RadioService.this.releaseResources();
      }

      // custom command sent by the client
      @Override
      public void onCommand(String command, Bundle bundle, ResultReceiver receiver) {
         // Unknown commands leave action at -1 and are ignored by the switch below.
         int action = -1;
         switch(command) {
         case "COMMAND_RADIO_FORCE_STOP":
            action = 0;
            break;
         case "COMMAND_SET_SPEECH_RATE":
            action = 4;
            break;
         case "COMMAND_INIT_MEDIA_PLAYER_AND_PLAY":
            action = 1;
            break;
         case "COMMAND_INIT_RADIO_PROVIDER":
            action = 2;
            break;
         case "COMMAND_ISSUE_PURCHASED":
            action = 3;
            break;
         }

         switch(action) {
         case 0:
            // foregroundStarted is cleared so that a later playing state promotes the service
            // again.
            RadioService.this.stopSelf();
            RadioService.this.foregroundStarted = false;
            break;
         case 1: {
            final RadioService service = RadioService.this;
            // Requires INIT_RADIO_PROVIDER to have run first, since player and issueSource are set
            // only there; the bundle's force-English flag is passed to the player's init.
            boolean forceEnglish = bundle.getBoolean("ARG_TTS_FORCE_ENGLISH");
            service.player.init(service, service.issueSource.getLanguage(), forceEnglish);
            RadioService.this.issueSource.playCurrent();
            break;
         }
         case 2: {
            final RadioService service = RadioService.this;
            // Only the first provider command takes effect; later ones are ignored while a
            // provider exists.
            if(service.issueSource == null) {
               String articleId = bundle.getString("issue_article_id");
               Bundle extras;
               // Without an issue cid, the content comes from a shared object handed over by key.
               // It is removed from the map, so each key works once.
               if(!bundle.containsKey("issue_cid")) {
                  ContextUtils contextUtils = App.instance.contextUtils;
                  int key = bundle.getInt("shared_object_key");
                  Object sharedObject = contextUtils.sharedObjects.remove(Integer.valueOf(key));
                  if(sharedObject instanceof Article) {
                     service.issueSource = new ArticleRadioProvider(articleId, (Article) sharedObject);
                  } else if(sharedObject instanceof ArticleList) {
                     service.issueSource = new ArticleListRadioProvider((ArticleList) sharedObject);
                  }

                  extras = App.instance.contextUtils.getArticleExtras(articleId, sharedObject);
                  // Single articles and article lists always use the speech player.
                  service.player = new SpeechPlayer(service.handler);
               } else {
                  // On the issue path, playback starts at the given article and page, with the
                  // page defaulting to 0.
                  RadioStartPosition startPosition = new RadioStartPosition(articleId, bundle.getInt("issue_page", 0));
                  Service issueService = App.instance.getServiceManager().getService(bundle.getString("issue_service_name"));

                  Date date;
                  try {
                     // The date is parsed as yyyyMMdd; a missing or malformed value falls back to
                     // the current date.
                     date = (new SimpleDateFormat("yyyyMMdd", Locale.US)).parse(bundle.getString("issue_date"));
                  } catch (Exception e) {
                     date = new Date();
                  }

                  String cid = bundle.getString("issue_cid");
                  service.issueSource = new IssueRadioProvider(App.instance.getLibrary().findIssue(cid, date),
                        issueService, cid, date, startPosition);
                  extras = App.instance.contextUtils.getIssueExtras(bundle.getString("issue_title"), cid,
                        bundle.getString("issue_date"), bundle.getString("issue_service_name"),
                        bundle.getBoolean("issue_back_pageview"));
                  // For an issue, the provider decides between speech and recorded audio.
                  if(service.issueSource.isTextToSpeech()) {
                     service.player = new SpeechPlayer(service.handler);
                  } else {
                     service.player = new AudioPlayer(service.handler);
                  }
               }

               // Track events and content updates are observed on the main thread, where
               // onPlayerEvent and onTrackChanged touch the player and session; images arrive on
               // whatever thread the provider emits them.
               Consumer<RadioTrackEvent> trackEventConsumer = service::onPlayerEvent;
               service.issueSource.trackEvents.observeOn(AndroidSchedulers.mainThread()).subscribe(trackEventConsumer);
               Consumer<Bitmap> imageConsumer = service::setArtwork;
               service.issueSource.images.subscribe(imageConsumer);
               Consumer<RadioContentUpdate> updateConsumer = service::onTrackChanged;
               Consumer<Throwable> errorConsumer = RadioService::ignoreError;
               service.disposables.add(service.issueSource.contentUpdates.observeOn(AndroidSchedulers.mainThread()).subscribe(updateConsumer, errorConsumer));
               // The player is initialised with the provider's language, without forcing English.
               service.player.init(service, service.issueSource.getLanguage(), false);
               EventBus eventBus = EventBus.instance;
               RadioProviderEvent providerEvent = new RadioProviderEvent(service.issueSource);
               // Other app components learn of the new provider through the event bus.
               eventBus.subject.onNext(providerEvent);
               Intent intent = new Intent(service.getApplicationContext(), ActivityRegistry.readerActivity);
               intent.putExtras(extras);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               // This pending intent becomes the session activity behind the notification's
               // content intent; FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with
               // request code 10001.
               PendingIntent sessionActivity = PendingIntent.getActivity(service.getApplicationContext(), 10001,
                     intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
               service.mediaSession.setSessionActivity(sessionActivity);
            }
            break;
         }
         case 3:
            // From now on the progress timer no longer pauses at the free-article limit.
            RadioService.this.issuePurchased = true;
            break;
         case 4: {
            final RadioService service = RadioService.this;
            int rate = bundle.getInt("RATE");
            // The rate is read as an int under the key RATE and passed straight to the player.
            service.player.setSpeechRate(rate);
            break;
         }
         }

      }

      /**
       * Custom actions and play-from-media-id requests are accepted but do nothing.
       */
      @Override
      public void onCustomAction(String value, Bundle extras) {
      }

      @Override
      public void onPlayFromMediaId(String value, Bundle extras) {
      }
   }
}
