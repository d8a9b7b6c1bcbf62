package com.evsanor.pressreader.android.radio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import android.text.TextUtils;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;

import com.evsanor.pressreader.android.ActivityRegistry;
import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.AudioFocusManager;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.ThreadUtils;
import com.evsanor.pressreader.android.core.analytics.timing.TimeTracker;
import com.evsanor.pressreader.android.core.analytics.timing.events.ListeningEvent;
import com.evsanor.pressreader.android.core.analytics.timing.events.TrackingSource;
import com.evsanor.pressreader.android.core.collections.ArticleList;
import com.evsanor.pressreader.android.radio.R;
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

import w0.b.k.t;

import z0.b.w;

public class RadioService extends w0.r.f implements AudioFocusManager.FocusListener {
   public final ArrayList<Messenger> clients = new ArrayList<>();
   public RadioArticle currentArticle;
   public z0.b.d0.a disposables;
   public long duration;
   public boolean foregroundStarted;
   public RadioProvider issueSource;
   public boolean issuePurchased = false;

   public RadioService.RadioMessageHandler handler = this.new RadioMessageHandler();
   public MediaSessionCompat mediaSession;
   public w0.h.h.m notificationManager;
   public RadioPlayer player;
   public long playedTime;
   public TimeTracker playbackManager;
   public Timer progressTimer;
   public boolean resumed;
   public boolean started;
   public ListeningEvent.Item listenStats;
   public z0.b.d0.b durationDisposable;
   public boolean wasPlaying;

   public final AudioFocusManager.Callback playerCallback = new AudioFocusManager.Callback() {
   };
   public ThreadUtils.NamedRunnable playRunnable = new ThreadUtils.NamedRunnable("RadioRunnable") {
      @Override
      public void run() {
         RadioService.this.player.start();
         RadioService.this.updatePlaybackState(true);
      }
   };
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


   public void onTrackChanged(RadioContentUpdate update) throws Exception {
      this.issueSource.playCurrent();
   }

   public static void ignoreError(Throwable error) throws Exception {}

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
      this.notificationManager.a(10001);
   }

   public final void play() {
      // playback is not started during a phone call
      if(AudioFocusManager.telephonyManager.getCallState() != 0) {
         return;
      }

      if(this.started) {
         AudioFocusManager.requestFocus(this, this);
         this.mediaSession.a(true);
         ThreadUtils.executor.execute(this.playRunnable);
         this.playbackManager.resume();
      }
   }

   @Override
   public void onCreate() {
      super.onCreate();
      App.init(this.getApplicationContext());
      this.disposables = new z0.b.d0.a();
      MediaSessionCompat.Token token = (this.mediaSession = new MediaSessionCompat(this, "RadioService")).a();
      if(token == null) {
         throw new IllegalArgumentException("Session token may not be null");
      }

      if(this.l != null) {
         throw new IllegalStateException("The session token has already been set");
      }

      this.l = token;
      this.f.a(token);
      this.mediaSession.a(new RadioService.RadioSessionCallback());
      MediaSessionCompat session = this.mediaSession;
      session.a_5.a(7);
      this.notificationManager = new w0.h.h.m(this);
      AudioFocusManager.callback = this.playerCallback;
      IntentFilter filter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
      this.registerReceiver(this.noisyReceiver, filter);
      this.playbackManager = new TimeTracker(new TrackingSource("Radio", 2), App.instance.getAnalytics());
   }

   public void startPlayback() {
      this.started = true;
      this.playedTime = 0L;
      // the player may not know the duration yet, so read it from the media itself
      if((this.duration = this.player.getDuration()) < 1000L && !TextUtils.isEmpty(this.currentArticle.uri)) {
         if(this.durationDisposable != null) {
            this.durationDisposable.dispose();
         }

         this.durationDisposable = w.a(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.currentArticle.uri, new HashMap<>());
            return Long.parseLong(retriever.extractMetadata(9));
         }).b(z0.b.i0.a.c).a(z0.b.c0.a.a.a()).f(new RetryWithDelay(3, 2000)).a((value, error) -> {
            if(value != null) {
               this.duration = value;
               this.updateMetadata();
            }
         });
      }

      this.updateMetadata();
      AudioFocusManager.requestFocus(this, this);
      if(!this.resumed) {
         ThreadUtils.executor.execute(this.playRunnable);
      } else {
         this.player.pause();
      }

      if(this.progressTimer != null) {
         this.progressTimer.cancel();
      }

      this.updateNotification();
      (this.progressTimer = new Timer()).schedule(new TimerTask() {
         @Override
         public void run() {
            RadioPlayer player = RadioService.this.player;
            if(player == null) {
               this.cancel();
               return;
            }

            int position = (int) player.getCurrentPosition();
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_RADIO_PLAY_PROGRESS", position);
            RadioService.this.mediaSession.a("EVENT_RADIO_PLAY_PROGRESS", bundle);
            RadioService service = RadioService.this;
            // count the article as listened, or stop once the free limit is used up
            if(!service.issuePurchased && service.issueSource.isListenThresholdReached(position)
                  && !service.issueSource.getListenedArticleIds().contains(service.currentArticle.id)) {
               if(service.issueSource.getListenedArticleIds().size() >= service.issueSource.getFreeArticleLimit()) {
                  if(service.player.isPlaying()) {
                     service.mediaSession.a("EVENT_REQUEST_ISSUE_PURCHASE", null);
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

   public final Notification updateNotification() {
      MediaSessionCompat session = this.mediaSession;
      MediaControllerCompat controller = session.b;
      MediaMetadataCompat metadata = controller.a_5.g();
      PlaybackStateCompat playbackState = controller.a_5.d();
      Notification notification;
      if(metadata != null && playbackState != null) {
         w0.h.h.f playPauseAction = playbackState.f == 3
               ? new w0.h.h.f(R.drawable.ic_pause_black_24dp, this.getString(R.string.label_pause),
               MediaButtonReceiver.a(this, 2L))
               : new w0.h.h.f(R.drawable.ic_play_arrow_black_24dp, this.getString(R.string.label_play),
               MediaButtonReceiver.a(this, 4L));
         MediaDescriptionCompat description = metadata.h;
         if(description == null) {
            // build the description from the metadata and cache it
            String mediaId = metadata.a("android.media.metadata.MEDIA_ID");
            CharSequence[] texts = new CharSequence[3];
            CharSequence displayTitle = metadata.f.getCharSequence("android.media.metadata.DISPLAY_TITLE");
            if(TextUtils.isEmpty(displayTitle)) {
               int textCount = 0;
               int keyIndex = 0;
               while(textCount < 3) {
                  String[] textKeys = MediaMetadataCompat.j;
                  if(keyIndex >= textKeys.length) {
                     break;
                  }

                  CharSequence text = metadata.b(textKeys[keyIndex]);
                  if(!TextUtils.isEmpty(text)) {
                     texts[textCount] = text;
                     textCount++;
                  }

                  keyIndex++;
               }
            } else {
               texts[0] = displayTitle;
               texts[1] = metadata.f.getCharSequence("android.media.metadata.DISPLAY_SUBTITLE");
               texts[2] = metadata.f.getCharSequence("android.media.metadata.DISPLAY_DESCRIPTION");
            }

            int bitmapIndex = 0;
            Bitmap icon;
            while(true) {
               String[] bitmapKeys = MediaMetadataCompat.k_3;
               if(bitmapIndex >= bitmapKeys.length) {
                  icon = null;
                  break;
               }

               String bitmapKey = bitmapKeys[bitmapIndex];
               try {
                  icon = (Bitmap) metadata.f.getParcelable(bitmapKey);
               } catch (Exception e) {
                  Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e);
                  icon = null;
               }

               if(icon != null) {
                  break;
               }

               bitmapIndex++;
            }

            int uriIndex = 0;
            Uri iconUri;
            while(true) {
               String[] uriKeys = MediaMetadataCompat.l;
               if(uriIndex >= uriKeys.length) {
                  iconUri = null;
                  break;
               }

               String uriValue = metadata.a(uriKeys[uriIndex]);
               if(!TextUtils.isEmpty(uriValue)) {
                  iconUri = Uri.parse(uriValue);
                  break;
               }

               uriIndex++;
            }

            String mediaUriValue = metadata.a("android.media.metadata.MEDIA_URI");
            Uri mediaUri = !TextUtils.isEmpty(mediaUriValue) ? Uri.parse(mediaUriValue) : null;
            CharSequence title = texts[0];
            CharSequence subtitle = texts[1];
            CharSequence descriptionText = texts[2];
            Bundle descriptionExtras = new Bundle();
            if(metadata.f.containsKey("android.media.metadata.BT_FOLDER_TYPE")) {
               descriptionExtras.putLong("android.media.extra.BT_FOLDER_TYPE",
                     metadata.f.getLong("android.media.metadata.BT_FOLDER_TYPE", 0L));
            }

            if(metadata.f.containsKey("android.media.metadata.DOWNLOAD_STATUS")) {
               descriptionExtras.putLong("android.media.extra.DOWNLOAD_STATUS",
                     metadata.f.getLong("android.media.metadata.DOWNLOAD_STATUS", 0L));
            }

            Bundle extras = !descriptionExtras.isEmpty() ? descriptionExtras : null;
            description = metadata.h = new MediaDescriptionCompat(mediaId, title, subtitle, descriptionText, icon,
                  iconUri, extras, mediaUri);
         }

         Bitmap largeIcon = description.j;
         w0.h.h.i builder = new w0.h.h.i(this, "com.evsanor.pressreader.android.channel_radio");
         w0.r.y.a style = new w0.r.y.a();
         style.e = new int[]{0, 1, 2};
         style.f = session.a();
         if(Build.VERSION.SDK_INT < 21) {
            style.g = true;
         }

         style.h = MediaButtonReceiver.a(this, 1L);
         builder.a(style);
         w0.h.h.f previousAction = new w0.h.h.f(R.drawable.ic_skip_previous_black_24dp,
               this.getString(R.string.radio_prev_article), MediaButtonReceiver.a(this, 16L));
         builder.b_4.add(previousAction);
         builder.b_4.add(playPauseAction);
         w0.h.h.f nextAction = new w0.h.h.f(R.drawable.ic_skip_next_black_24dp,
               this.getString(R.string.radio_next_article), MediaButtonReceiver.a(this, 32L));
         builder.b_4.add(nextAction);
         builder.P.icon = R.drawable.logo_statusbar;
         builder.D = this.getResources().getColor(com.evsanor.pressreader.android.R.color.pressreader_main_green);
         builder.m = false;
         builder.f = controller.a_5.a();
         builder.b(description.g);
         builder.a(description.h);
         builder.E = 1;
         if(largeIcon != null) {
            builder.a(largeIcon);
         }

         notification = builder.a();
      } else {
         notification = null;
      }

      if(notification == null) {
         return null;
      }

      w0.h.h.m manager = this.notificationManager;
      Bundle notificationExtras = t.a(notification);
      // notifications flagged for the side channel are delivered through it
      if(notificationExtras != null && notificationExtras.getBoolean("android.support.useSideChannel")) {
         manager.a(new w0.h.h.m.b(manager.a_5.getPackageName(), 10001, null, notification));
         manager.b.cancel(null, 10001);
      } else {
         manager.b.notify(null, 10001, notification);
      }

      return notification;
   }

   public final void updateMetadata() {
      if(this.currentArticle != null) {
         MediaSessionCompat session = this.mediaSession;
         MediaMetadataCompat.b builder = new MediaMetadataCompat.b();
         builder.a("android.media.metadata.MEDIA_ID", this.currentArticle.id);
         builder.a("android.media.metadata.MEDIA_URI", this.currentArticle.uri);
         builder.a("android.media.metadata.TITLE", this.currentArticle.title);
         builder.a("android.media.metadata.ARTIST", this.currentArticle.artist);
         builder.a("android.media.metadata.ALBUM", this.currentArticle.album);
         builder.a("android.media.metadata.ART", this.currentArticle.image);
         long trackDuration = this.duration;
         if(MediaMetadataCompat.i.b("android.media.metadata.DURATION") >= 0
               && MediaMetadataCompat.i.getOrDefault("android.media.metadata.DURATION", null).intValue() != 0) {
            throw new IllegalArgumentException("The " + "android.media.metadata.DURATION"
                  + " key cannot be used to put a long");
         }

         builder.a_5.putLong("android.media.metadata.DURATION", trackDuration);
         MediaMetadataCompat metadata = new MediaMetadataCompat(builder.a_5);
         session.a_5.a(metadata);
      }
   }

   @Override
   public void onAudioFocusChange(int focusChange) {
      if(focusChange != -2 && focusChange != -1) {
         this.mediaSession.a(true);
         this.play();
         this.updateNotification();
         this.updatePlaybackState(true);
      } else {
         this.mediaSession.a(false);
         AudioFocusManager.abandonFocus(this);
         this.player.pause();
         this.playbackManager.pause();
         this.updateNotification();
         this.updatePlaybackState(false);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.releaseResources();
      this.unregisterReceiver(this.noisyReceiver);
      if(this.issueSource != null) {
         this.issueSource.disposables.a();
      }

      if(this.disposables != null) {
         this.disposables.a();
      }

      this.mediaSession.a_5.a();
      if(this.listenStats != null) {
         long total = this.duration;
         if(total <= 1000L) {
            total = this.playedTime;
         }

         this.listenStats.progress = total == 0L ? 1.0F : (float) this.playedTime / total;
      }

      this.playbackManager.stop();
   }

   // the radio offers no browsable media items
   @Override
   public void a(String parentId, w0.r.f.i<List<MediaBrowserCompat.MediaItem>> result) {
      result.b(new ArrayList<>());
   }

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

   public void updatePlaybackState(boolean playing) {
      RadioPlayer currentPlayer = this.player;
      long actions = currentPlayer != null && currentPlayer.isPlaying() ? 1078L : 1076L;
      ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
      int state;
      if(this.player != null && this.player.isPlaying()) {
         state = 3;
      } else {
         state = 2;
      }

      long position = this.player != null ? this.player.getCurrentPosition() : 0L;
      long updateTime = SystemClock.elapsedRealtime();
      MediaSessionCompat session = this.mediaSession;
      PlaybackStateCompat playbackState = new PlaybackStateCompat(state, position, 0L, 1.0F, actions, 0, null,
            updateTime, customActions, -1L, null);
      session.a_5.a(playbackState);
      if(this.player.isPlaying()) {
         if(!this.foregroundStarted) {
            w0.h.i.a.a(this, new Intent(this, RadioService.class));
            this.foregroundStarted = true;
         }

         Notification notification = this.updateNotification();
         if(notification != null) {
            this.startForeground(10001, notification);
         }
      } else {
         if(state == 2) {
            this.updateNotification();
         } else {
            this.notificationManager.a(10001);
         }

         this.stopForeground(false);
      }

      this.dispatchMessage(Message.obtain(null, 1004, Boolean.valueOf(playing)));
   }

   public static void pauseAll(RadioService service) {
      AudioFocusManager.abandonFocus(service);
      service.player.pause();
      service.playbackManager.pause();
   }

   public void onPlayerEvent(RadioTrackEvent event) throws Exception {
      if(event.index != -1) {
         RadioArticle article = event.article;
         try {
            if(this.durationDisposable != null) {
               this.durationDisposable.dispose();
            }

            this.started = false;
            this.player.stop();
            this.player.load(this.getBaseContext(), article);
            this.currentArticle = article;
         } catch (Exception e) {
            e.printStackTrace();
            this.dispatchMessage(Message.obtain(null, 1000));
         }

         if(this.playedTime / 1000L > this.issueSource.getMinListenSeconds() && this.listenStats != null) {
            long total = this.duration <= 1000L ? this.playedTime : this.duration;
            this.listenStats.progress = (float) this.playedTime / total;
         }

         TimeTracker tracker = this.playbackManager;
         ListeningEvent listeningEvent = new ListeningEvent();
         tracker.finishEvent();
         tracker.event = listeningEvent;
         this.listenStats = ((ListeningEvent) this.playbackManager.event).addItem(this.issueSource.getItemId(), 0.0F,
               1.0F, 1.0F, false, this.issueSource.getLanguage(), this.issueSource.getTitle(),
               this.issueSource.getSourceType());
         this.playbackManager.startEvent();
      } else {
         this.player.stop();
         this.player.load(this.getBaseContext(), this.currentArticle);
      }
   }

   public void setArtwork(Bitmap image) throws Exception {
      RadioArticle article = this.currentArticle;
      if(article != null) {
         article.image = image;
      }

      this.updateNotification();
   }

   public class RadioMessageHandler extends Handler {
      private RadioMessageHandler() {
      }

      @Override
      public void handleMessage(Message message) {
         try {
            switch(message.what) {
            case 101:
               RadioService.this.dispatchMessage(Message.obtain(null, 1001));
               break;
            case 102:
               if(RadioService.this.started) {
                  RadioService.this.issueSource.stop();
               }
               break;
            case 103:
               RadioService.this.mediaSession.a("EVENT_CHECK_TTS_INSTALLED", null);
               break;
            case 104:
               RadioService.this.mediaSession.a("EVENT_TTS_INSTALL_LANGUAGE", null);
               break;
            case 105:
               RadioService.this.startPlayback();
               break;
            default:
               super.handleMessage(message);
            }
         } catch (Throwable ignored) {
         }

      }
   }

   public final class RadioSessionCallback extends MediaSessionCompat.a {
      private RadioSessionCallback() {
      }

      // seek request
      @Override
      public void a(long position) {
         RadioService.this.player.seekTo(position);
      }

      // pause request
      @Override
      public void b() {
         RadioService.this.mediaSession.a(false);
         RadioService.pauseAll(RadioService.this);
         RadioService.this.updateNotification();
         RadioService.this.updatePlaybackState(false);
      }

      // play request
      @Override
      public void c() {
         RadioService.this.mediaSession.a(true);
         RadioService.this.play();
         RadioService.this.updateNotification();
         RadioService.this.updatePlaybackState(true);
      }

      // previous article
      @Override
      public void d() {
         RadioService.this.issueSource.previous();
      }

      // next article
      @Override
      public void e() {
         RadioService.this.issueSource.next();
      }

      // stop request
      @Override
      public void f() {
         RadioService.this.releaseResources();
      }

      // custom command sent by the client
      @Override
      public void a(String command, Bundle bundle, ResultReceiver receiver) {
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
            RadioService.this.stopSelf();
            RadioService.this.foregroundStarted = false;
            break;
         case 1: {
            final RadioService service = RadioService.this;
            boolean forceEnglish = bundle.getBoolean("ARG_TTS_FORCE_ENGLISH");
            service.player.init(service, service.issueSource.getLanguage(), forceEnglish);
            RadioService.this.issueSource.playCurrent();
            break;
         }
         case 2: {
            final RadioService service = RadioService.this;
            if(service.issueSource == null) {
               String articleId = bundle.getString("issue_article_id");
               Bundle extras;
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
                  service.player = new SpeechPlayer(service.handler);
               } else {
                  RadioStartPosition startPosition = new RadioStartPosition(articleId, bundle.getInt("issue_page", 0));
                  Service issueService = App.instance.getServiceManager().getService(bundle.getString("issue_service_name"));

                  Date date;
                  try {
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
                  if(service.issueSource.isTextToSpeech()) {
                     service.player = new SpeechPlayer(service.handler);
                  } else {
                     service.player = new AudioPlayer(service.handler);
                  }
               }

               z0.b.e0.e<RadioTrackEvent> trackEventConsumer = service::onPlayerEvent;
               service.issueSource.trackEvents.a(z0.b.c0.a.a.a()).a(trackEventConsumer);
               z0.b.e0.e<Bitmap> imageConsumer = service::setArtwork;
               service.issueSource.images.a(imageConsumer);
               z0.b.e0.e<RadioContentUpdate> updateConsumer = service::onTrackChanged;
               z0.b.e0.e<Throwable> errorConsumer = RadioService::ignoreError;
               service.disposables.c(service.issueSource.contentUpdates.a(z0.b.c0.a.a.a()).a(updateConsumer, errorConsumer));
               service.player.init(service, service.issueSource.getLanguage(), false);
               EventBus eventBus = EventBus.instance;
               RadioProviderEvent providerEvent = new RadioProviderEvent(service.issueSource);
               eventBus.events.a(providerEvent);
               Intent intent = new Intent(service.getApplicationContext(), ActivityRegistry.readerActivity);
               intent.putExtras(extras);
               intent.addFlags(603979776);
               PendingIntent sessionActivity = PendingIntent.getActivity(service.getApplicationContext(), 10001,
                     intent, 134217728);
               service.mediaSession.a_5.a(sessionActivity);
            }
            break;
         }
         case 3:
            RadioService.this.issuePurchased = true;
            break;
         case 4: {
            final RadioService service = RadioService.this;
            int rate = bundle.getInt("RATE");
            service.player.setSpeechRate(rate);
            break;
         }
         }

      }

      @Override
      public void a(String value, Bundle extras) {
      }

      @Override
      public void b(String value, Bundle extras) {
      }
   }
}
