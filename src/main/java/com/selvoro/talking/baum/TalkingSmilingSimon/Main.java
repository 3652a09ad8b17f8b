/*
 * Runs a talking-character screen that listens to the microphone, plays the voice back sped up
 * with a talking animation, and plays frame animations with sounds when touched. A 100 ms idle
 * timer drives the cycle: before a random break time it starts listening with the wait animation,
 * and after that time it plays a random idle animation or replays the last recording. A background
 * thread reads 8 kHz samples, starts collecting them once one exceeds the amplitude limit, and
 * stops after enough quiet or too many samples; a UI-thread callback trims them and hands them to
 * playback. The shared status field ties the timers, recording thread and playback listener
 * together. onCreate loads resources, onStart reads settings and starts timers, and onStop cancels
 * the timers and releases the wake lock taken in onStart.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.selvoro.marketing.UserInfos;
import com.selvoro.talking.Animations;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {

	/**
	 * Fallback amplitude limit, used when the stored sensitivity is -1 and the starting intent
	 * carries no "auto" extra.
	 */
	private final int AMPLITUDE_MEDIUM = 10000;
	public static final int AMPLITUDE_MAXIMUM = 28000;
	public static final int AMPLITUDE_VERY_QUIET = 2500;

	/**
	 * Upper bound on samples collected into one recording; at 8000 Hz, 200000 samples are 25
	 * seconds of audio.
	 */
	private final int AUDIO_BUFFER_END = 200000;

	/**
	 * One of these slide-in animations is picked at random each time an ad page finishes loading.
	 */
	private final int[] AD_ANIMATION_IN = new int[] { R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_top };
	/**
	 * Delays in ms before the first web ad tick and the first internal ad tick; both then repeat
	 * every 30 s.
	 */
	private final int AD_STARTUP_WAIT = 4000;
	private final int AD_INTERN_STARTUP_WAIT = 7000;

	/**
	 * Pauses in ms, one picked at random each time lastAnimationBreak is set, so idle animations
	 * come 4.5 to 6 s after the last one ended.
	 */
	private final long[] ANIMATION_DELAY = { 4500, 5000, 5500, 6000 };
	private final int ANIMATION_STARTUP_WAIT = 500;
	private final int ANIMATION_INTERVAL = 100;
	/**
	 * After a touch starts an animation, further touches are ignored for this many ms.
	 */
	private final int ANIMATION_TOUCH_DELAY = 300;

	/**
	 * Values written on first start: a limit of -1 means the limit comes from the intent, and 4 is
	 * the quiet multiplier used when ending a recording.
	 */
	private final int AMPLITUDE_CHECKS = 4;
	private final int AMPLITUDE_DEFAULT = -1;

	/**
	 * STATUS_IDLE lets the idle timer start listening, STATUS_ANIMATION_IDLE is set while
	 * listening, STATUS_RECORDING once voice passes the limit, STATUS_PLAYING during playback,
	 * STATUS_ANIMATION during a touch or idle animation.
	 */
	private final int STATUS_PLAYING = 0;
	private final int STATUS_ANIMATION = 1;
	private final int STATUS_RECORDING = 2;
	private final int STATUS_IDLE = 3;
	private final int STATUS_ANIMATION_IDLE = 4;

	/**
	 * Sensitivity, listen and volume values are stored as strings and parsed with Integer.valueOf.
	 */
	private final String PREFERENCES_VOICE_SENSITY = "VoiceSensity";
	private final String PREFERENCES_VOICE_LISTEN = "VoiceListen";
	private final String PREFERENCES_ADINTERN_SHOW = "AdInternShow";
	private final String PREFERENCES_INFO_SHOW = "ShowInfo";
	public static final String PREFERENCES_VOLUME = "Volume";

	private PowerManager.WakeLock wakeLock;

	private SoundPool soundPool;
	/**
	 * Slot 0 runs idle ticks, 1 the web ad cycle, 2 the internal ad rotation, 3 the frame
	 * animation; onStop cancels every non-null one.
	 */
	private Timer[] timer = new Timer[4];
	private ConnectivityManager connectivityManager;

	private MediaPlayer mediaPlayer;
	private AudioRecord audioRecord;
	private AudioTrack audioTrack;
	/**
	 * Shared between the UI thread and worker threads: isRecording keeps the read loop going,
	 * killRecording marks a manual stop whose samples are discarded, killPlaying suppresses
	 * playback not yet started.
	 */
	private boolean isRecording, killRecording, killPlaying;

	/**
	 * SoundPool sample ids indexed by animation number, with -1 where no sound exists, so indexes
	 * line up with animationPool.
	 */
	private final ArrayList<Integer> soundFile = new ArrayList<Integer>();
	/**
	 * Raw resource ids e0, e1, ... from which animation -9 picks a random sound.
	 */
	private final ArrayList<Integer> soundFileExtended = new ArrayList<Integer>();
	/**
	 * Stream id of the last SoundPool play, kept so it can be stopped.
	 */
	private int streamId = 0;

	public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	/**
	 * Holds the recording in progress; lastBufferRecorded keeps the last played one for random
	 * replays.
	 */
	private ArrayList<Short> bufferRecorded = new ArrayList<Short>();
	private ArrayList<Short> lastBufferRecorded = new ArrayList<Short>();

	/**
	 * modeQuietCount counts consecutive quiet samples while recording; amplitudeChecks multiplies
	 * the samples per read to give the quiet limit.
	 */
	private int buffersizebytes, amplitudeLimit, amplitudeChecks, modeQuietCount;
	/**
	 * True from the start of listening until the recording callback runs, so repeated idle ticks
	 * do not open a second recorder.
	 */
	private boolean liveRecording;
	private int status;

	private ImageView imageViewAnimation, imageViewTalk, imageViewAdIntern;
	private ImageView[] imageView = new ImageView[2];
	/**
	 * Per animation index, the drawable ids a<index>_0, a<index>_1, ... in frame order;
	 * animationShow and animationShowPosition select the current frame.
	 */
	private ArrayList<ArrayList<Integer>> animationPool = new ArrayList<ArrayList<Integer>>();
	private int animationShow, animationShowPosition;
	private boolean animationRun;

	/**
	 * Step counter of the web ad cycle, running 0 to 4.
	 */
	private int adShower = 0;
	private WebView webView;
	private StringBuilder paramURL;
	/**
	 * App name lower-cased with everything but a-z and 0-9 removed, so "My App 2" becomes
	 * "myapp2"; used as the ad host prefix.
	 */
	private String appNameUrl;
	/**
	 * adInternShower is the index of the shown internal ad image; adInternShowTotal counts wraps
	 * through the pool.
	 */
	private int adInternShower, adInternShowTotal;
	private boolean adInternShow;

	/**
	 * Time in ms after which the idle timer plays an idle animation instead of listening.
	 */
	private long lastAnimationBreak;
	/**
	 * Time in ms before which touches are ignored.
	 */
	private long lastAnimationTouch;

	private View[] view = new View[12];

	public static final String INTENT_EXTRA_AUTO = "auto";
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Uses the file name the default preference manager uses for this package.
		preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

		// touch views
		view[0] = findViewById(R.id.View1_1);
		view[1] = findViewById(R.id.View1_2);
		view[2] = findViewById(R.id.View1_3);
		view[3] = findViewById(R.id.View1_4);
		view[4] = findViewById(R.id.View2_1);
		view[5] = findViewById(R.id.View2_2);
		view[6] = findViewById(R.id.View2_3);
		view[7] = findViewById(R.id.View2_4);
		view[8] = findViewById(R.id.View2_5);
		view[9] = findViewById(R.id.View3_1);
		view[10] = findViewById(R.id.View3_2);
		view[11] = findViewById(R.id.View3_3);

		// layout elements
		webView = findViewById(R.id.WebViewAdMain3);
		imageViewAnimation = findViewById(R.id.ImageViewMainAnimation);
		imageViewTalk = findViewById(R.id.ImageViewMainTalk);
		imageViewAdIntern = findViewById(R.id.ImageViewMainAdIntern);
		imageView[0] = findViewById(R.id.ImageViewMainPreferences);
		imageView[1] = findViewById(R.id.ImageViewMainInfo);

		// user info
		paramURL = UserInfos.UserParams(this);
		appNameUrl = getString(R.string.app_name).toLowerCase().replaceAll("[^a-z0-9]", "");

		// start web
		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true); // enable webView JavaScript

		// Force Always Screen On
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired in onStart and released in onStop, keeping the screen bright while the activity
		// is visible.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");

		// Connection Manager
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// create soundpool for each voice and its resources
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		int resId, resIdImage;
		// For each animation index, frames are collected until the first missing drawable, capped
		// at 999, and the matching raw sound is loaded; getIdentifier returns 0 for a missing
		// resource.
		for (int defaultIndex = 0; defaultIndex < Options.ANIMATION_INTERVAL.length; defaultIndex++) {

			ArrayList<Integer> animationPoolChild = new ArrayList<Integer>();
			int imageIndex = 0;
			do {
				resIdImage = this.getResources().getIdentifier("a" + defaultIndex + "_" + imageIndex, "drawable",
						getPackageName());
				if (resIdImage <= 0) {
					break;
				}
				animationPoolChild.add(resIdImage);

				imageIndex++;
			} while (imageIndex < 999);

			animationPool.add(defaultIndex, animationPoolChild);

			resId = this.getResources().getIdentifier("a" + defaultIndex, "raw", getPackageName());
			if (resId > 0) {
				soundFile.add(soundPool.load(this, resId, 1));
			} else {
				soundFile.add(-1);
			}
		}

		// Extended sounds e0 up to e98 are collected until the first gap in numbering.
		for (int index = 0; index < 99; index++) {
			resId = this.getResources().getIdentifier("e" + index, "raw", getPackageName());
			if (resId > 0) {
				soundFileExtended.add(resId);
			} else {
				break;
			}
		}

		// set onTouchListener for each smiley
		for (View targetView : view) {
			targetView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// A touch counts only after lastAnimationTouch; it then pushes that time
						// 300 ms ahead.
						if (System.currentTimeMillis() > lastAnimationTouch) {
							// Everything running is stopped first so the new animation's frames
							// and sound do not overlap older ones.
							stopAnimation();
							stopPlaying();
							stopRecording();

							lastAnimationTouch = System.currentTimeMillis() + ANIMATION_TOUCH_DELAY;
							// Each region maps to a fixed animation index, which must exist in
							// animationPool and Options.ANIMATION_INTERVAL.
							switch (v.getId()) {
							case R.id.View1_1:
								playAnimation(2);
								break;
							case R.id.View1_2:
								playAnimation(3);
								break;
							case R.id.View1_3:
								playAnimation(4);
								break;
							case R.id.View1_4:
								playAnimation(5);
								break;
							case R.id.View2_1:
								playAnimation(6);
								break;
							case R.id.View2_2:
								playAnimation(7);
								break;
							case R.id.View2_3:
								playAnimation(11);
								break;
							case R.id.View2_4:
								playAnimation(8);
								break;
							case R.id.View2_5:
								playAnimation(9);
								break;
							case R.id.View3_1:
								playAnimation(10);
								break;
							case R.id.View3_2:
								playAnimation(12);
								break;
							case R.id.View3_3:
								playAnimation(14);
								break;
							}
						}
					}

					// Returning false leaves the event unconsumed.
					return false;
				}
			});
		}

		for (ImageView imageViewItem : imageView) {
			imageViewItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ImageViewMainInfo:
						Intent intentInfo = new Intent(v.getContext(), Info.class);
						// NO_HISTORY drops the Info screen from the back stack once it is left.
						intentInfo.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intentInfo);

						break;
					case R.id.ImageViewMainPreferences:
						startActivity(new Intent(v.getContext(), UserPreferences.class));

						break;
					}
				}
			});
		}

		// Info opens automatically only while the flag is unset or true; it is stored false right
		// after.
		if (preferences.getBoolean(PREFERENCES_INFO_SHOW, true)) {
			// open Info
			Intent intent = new Intent(this, Info.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);

			// set preferences to not auto-open Info
			SharedPreferences.Editor editPreferences = preferences.edit();
			editPreferences.putBoolean(PREFERENCES_INFO_SHOW, false);
			editPreferences.commit();
		}    

		// auto adjust volume to 80% if volume very low (not at user preferences constant)
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// -1, which is also the default, means no fixed volume is chosen.
		int volumePreference = Integer.valueOf(this.preferences.getString(PREFERENCES_VOLUME, "-1"));
		
		if (volumePreference == -1) {			
			int volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // current volume
			// With a maximum of 15, 15 * 80 / 100 = 12, so a current volume below 12 is raised to
			// 12.
			int volumeMin = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80) / 100; // 80% of maximum device volume	
			if (volumeCurrent < volumeMin) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeMin, AudioManager.FLAG_PLAY_SOUND);
			}
		} else {
			// A chosen volume is applied directly as the stream volume index.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumePreference, AudioManager.FLAG_PLAY_SOUND);
		}
		
		// onclick for ad intern
		imageViewAdIntern.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The index is captured at click time so the dialog and link use the image shown
				// then, even if the timer moves on.
				final int adInternId = adInternShower;

				// build dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setMessage(String.format(getString(R.string.ad_intern_dialog_title),
						Options.AD_INTERN_TITLE[adInternId]));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.all_yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(Options.AD_INTERN_LINK[adInternId])));
					}
				});
				builder.setNegativeButton(getString(R.string.all_no), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// set inital state for image views
		imageViewAnimation.setImageResource(R.drawable.a0_0);

		// set time to break animations
		lastAnimationBreak = System.currentTimeMillis() + ANIMATION_DELAY[new Random().nextInt(ANIMATION_DELAY.length)];

		// set touch time for default animations
		lastAnimationTouch = System.currentTimeMillis();

		// settings for amplitude, recording time and advertising
		amplitudeLimit = Integer.valueOf(preferences.getString(PREFERENCES_VOICE_SENSITY, "-9"));
		amplitudeChecks = Integer.valueOf(preferences.getString(PREFERENCES_VOICE_LISTEN, "-1"));
		adInternShow = preferences.getBoolean(PREFERENCES_ADINTERN_SHOW, true);

		// auto size values if first start
		if (amplitudeLimit == -9) {
			amplitudeLimit = AMPLITUDE_DEFAULT;
			amplitudeChecks = AMPLITUDE_CHECKS;

			SharedPreferences.Editor editPreferences = preferences.edit();
			editPreferences.putString(PREFERENCES_VOICE_SENSITY, String.valueOf(amplitudeLimit));
			editPreferences.putString(PREFERENCES_VOICE_LISTEN, String.valueOf(amplitudeChecks));
			editPreferences.putBoolean(PREFERENCES_ADINTERN_SHOW, adInternShow);

			// no Info on first start
			editPreferences.putBoolean(PREFERENCES_INFO_SHOW, false);
			editPreferences.commit();
		}
		// The limit is compared against raw signed 16-bit samples, so 10000 is roughly a third of
		// full scale.
		if (amplitudeLimit == -1) {
			// take the amplitude limit passed by the starting intent
			amplitudeLimit = getIntent().getIntExtra(INTENT_EXTRA_AUTO, AMPLITUDE_MEDIUM);
		}

		// set flag for keeping screen always on
		wakeLock.acquire();

		// inital values and settings
		status = STATUS_IDLE;
		lastBufferRecorded.clear();
		liveRecording = false;

		// idle animation
		final Handler animationHandler = new Handler();
		timer[0] = new Timer();
		// Timer threads cannot touch views, so each tick posts to a Handler created here on the UI
		// thread.
		timer[0].schedule(new TimerTask() {

			@Override
			public void run() {
				// make idle animations at random
				animationHandler.post(new Runnable() {
					@Override
					public void run() {
						// In STATUS_IDLE before the break, the wait animation starts listening and
						// sets STATUS_ANIMATION_IDLE; once the break passes, playAnimation(-1)
						// stops listening and plays an idle animation or a replay.
						if (status == STATUS_IDLE || status == STATUS_ANIMATION_IDLE) {
							if (System.currentTimeMillis() > lastAnimationBreak) {
								playAnimation(-1);
							} else if (status == STATUS_IDLE) {
								// The wait animation plays while listening. In
								// STATUS_ANIMATION_IDLE this tick does nothing until the break
								// time passes.
								playAnimation(Animations.ANIMATION_WAIT);
							}
						}
					}
				});
			}
		}, ANIMATION_STARTUP_WAIT, ANIMATION_INTERVAL);

		// ads webview loader
		final Handler adHandler = new Handler();
		timer[1] = new Timer();
		timer[1].schedule(new TimerTask() {

			@Override
			public void run() {
				// load random ad page forever 
				adHandler.post(new Runnable() {
					@Override
					public void run() {
						// ad cycle of five steps: load at step 0, hide at step 3
						if (adShower > 4) {
							adShower = 0;
						}

						// show new ad page
						if (adShower == 0) {
							// With 30 s ticks, a page loads at step 0, becomes visible in
							// onPageFinished, is hidden at step 3 (90 s), and the next load comes
							// at 150 s.
							final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
							webView.setVisibility(View.GONE);
							if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
								webView.loadUrl("http://" + appNameUrl
										+ ".android.ads.example/android/ad/talking/ad_inside.pl?"
										+ paramURL + "&ad_type=ad9");
							}
						}

						// hide webView
						if (adShower == 3) {
							webView.setVisibility(View.GONE);
						}

						// increase ad counter
						adShower++;
					}
				});
			}
		}, AD_STARTUP_WAIT, 30000);

		// advertising for internal campaigns ads
		if (adInternShow) {
			// -1 so the first tick advances to index 0.
			adInternShower = -1;
			adInternShowTotal = 0;

			imageViewAdIntern.setVisibility(View.GONE);
			final Handler adInternHandler = new Handler();
			timer[2] = new Timer();
			timer[2].schedule(new TimerTask() {

				@Override
				public void run() {
					adInternHandler.post(new Runnable() {
						@Override
						public void run() {
							adInternShower++;
							// Each wrap past the pool end counts one pass; images show during
							// passes 0 and 1, so each is shown twice before the view hides and the
							// timer is cancelled.
							if (adInternShower >= Options.AD_INTERN_POOL.length) {
								adInternShower = 0;
								adInternShowTotal++;
							}

							if (adInternShowTotal < 2) {
								imageViewAdIntern.setImageResource(Options.AD_INTERN_POOL[adInternShower]);
								imageViewAdIntern.setVisibility(View.VISIBLE);
							} else {
								imageViewAdIntern.setVisibility(View.GONE);
								timer[2].cancel();
							}
						}
					});
				}
			}, AD_INTERN_STARTUP_WAIT, 30000);
		} else {
			imageViewAdIntern.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// free audio and animation ressources
		stopAnimation();
		stopRecording();
		stopPlaying();

		// Recorder and track are released here after the stop calls have set their flags.
		if (audioRecord != null) {
			audioRecord.release();
		}

		if (audioTrack != null) {
			audioTrack.release();
		}

		// Cancelled timers cannot be rescheduled; onStart creates new ones.
		for (Timer t : timer) {
			if (t != null) {
				t.cancel();
			}
		}

		// free screen keep always on
		wakeLock.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// free media and sound 
		soundPool.release();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Start recording the audio input and decide when to stop recording.
	 */
	public void startAudioRecording() {

		liveRecording = true;
		isRecording = true;
		killRecording = false;

		// clear buffer if "dirty"
		bufferRecorded.clear();

		// setup the AudioRecord object
		buffersizebytes = AudioRecord.getMinBufferSize(8000, CHANNEL_CONFIGURATION, AUDIO_ENCODING);

		audioRecord = new AudioRecord(android.media.MediaRecorder.AudioSource.DEFAULT, 8000, CHANNEL_CONFIGURATION,
				AUDIO_ENCODING, buffersizebytes);

		// The read thread and talk indicator start only when the recorder initialized.
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {

			audioRecord.startRecording(); // start actual audio recording
			imageViewTalk.setVisibility(View.VISIBLE);

			final Handler handler = new Handler();

			Thread threadRecording = new Thread() {
				@Override
				public void run() {
					// helper counter to know what type of volume lasts how long
					modeQuietCount = 0;

					// do recording forever until it stops
					int buffersamples = 0;
					int totalSamplesTested = 0;
					int samplesRead = 0;
					int localTestScore = 0;
					short[] buffer = new short[buffersizebytes];

					// loop while recording is active and amplitudes getting tested
					while (isRecording) {
						samplesRead = audioRecord.read(buffer, 0, buffersizebytes);

						// do not use the status when recording starts (empty buffer)
						if (totalSamplesTested > 0) {

							for (int i = 0; i < samplesRead; i++) {

								// do this only for talking
								if (status == STATUS_PLAYING || status == STATUS_ANIMATION) {
									bufferRecorded.clear();
									continue;
								}

								// set status to recording if local test is above the limit
								localTestScore = buffer[i];
								// Only positive sample values above the limit start a recording;
								// the listen animation is posted to the UI thread once per switch.
								if (localTestScore > amplitudeLimit && status != STATUS_RECORDING) {
									status = STATUS_RECORDING;

									handler.post(new Runnable() {
										@Override
										public void run() {
											playLayoutAnimation(Animations.ANIMATION_LISTEN[0]);
										}
									});
								}

								// start
								if (status == STATUS_RECORDING) {
									// fill record buffer
									bufferRecorded.add(buffer[i]);

									// check if audio buffer is full, stop recording then
									buffersamples++;
									// buffersamples counts collected samples; more than 200000
									// ends the recording.
									if (buffersamples > AUDIO_BUFFER_END) {
										isRecording = false;
									} else {
										// add quiet audio data and check if time limit for quietness reached, stop recording then
										if (buffer[i] < amplitudeLimit) {
											modeQuietCount++;
											if (modeQuietCount > (amplitudeChecks * samplesRead)) {
												isRecording = false;
											}
										} else {
											modeQuietCount = 0;
										}
									}
								}
							}
						}

						// increase total samples counter (without any bytes)
						totalSamplesTested++;
					}

					// call callback
					handler.post(new Runnable() {
						@Override
						public void run() {
							// stop recording if not already
							if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
								audioRecord.stop();
								audioRecord.release();
							}

							// crop buffer if recorded (not when this is a manual stop)
							if (!killRecording) {
								ArrayList<Short> bufferRecordedTemp = (ArrayList<Short>) bufferRecorded.clone();
								bufferRecorded.clear();

								// slightly crop at end because the last recorded item is the quietness end tracker
								int cutLength;
								// With buffersizebytes 640 and checks above 1, cutLength is 1280;
								// 10000 samples keep 8720, while 1500 samples keep all 1500 since
								// 220 is below one buffer.
								if (amplitudeChecks > 1) {
									cutLength = buffersizebytes * 2;
								} else {
									cutLength = buffersizebytes;
								}

								int bufferRecordedTempEnd;
								if (bufferRecordedTemp.size() - cutLength < buffersizebytes) {
									bufferRecordedTempEnd = bufferRecordedTemp.size();
								} else {
									bufferRecordedTempEnd = bufferRecordedTemp.size() - cutLength;
								}

								for (int i = 0; i < bufferRecordedTempEnd; i++) {
									bufferRecorded.add(bufferRecordedTemp.get(i));
								}
								bufferRecordedTemp.clear();

								// play recording
								playAudioRecording(false);
							}

							// Clearing liveRecording lets a later idle tick open a new recorder.
							liveRecording = false;

							imageViewTalk.setVisibility(View.INVISIBLE);
						}
					});
				}
			};

			threadRecording.start();
		}
	}

	/**
	 * Copies the chosen samples into a short array and streams them through a new AudioTrack on a
	 * worker thread; with false the current recording also becomes lastBufferRecorded for later
	 * random replays.
	 */
	public void playAudioRecording(final boolean playLastBufferRecorded) {
		// STATUS_PLAYING makes the recording thread discard input and keeps the idle timer quiet
		// until the end marker fires.
		status = STATUS_PLAYING;
		killPlaying = false;

		final Handler handler = new Handler();

		Thread threadPlaying = new Thread() {
			@Override
			public void run() {

				// set initial animation for talking
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A stopPlaying call between posting and running skips the talk animation.
						if (killPlaying) {
							return;
						}
						playLayoutAnimation(Animations.ANIMATION_TALK[0]);
					}
				});

				// get last buffer or play recorded audio
				ArrayList<Short> bufferRecordedTmp;
				if (playLastBufferRecorded) {
					bufferRecordedTmp = (ArrayList<Short>) lastBufferRecorded.clone();
				} else {
					// get buffer and set buffer for next replay
					bufferRecordedTmp = (ArrayList<Short>) bufferRecorded.clone();

					lastBufferRecorded.clear();
					lastBufferRecorded = (ArrayList<Short>) bufferRecorded.clone();
				}
				// Cleared in both branches so the next recording starts empty.
				bufferRecorded.clear();

				// convert ArrayList<Short> to short[]
				short[] bufferRecordedArray = new short[bufferRecordedTmp.size()];
				for (int i = 0; i < bufferRecordedTmp.size(); i++) {
					try {
						bufferRecordedArray[i] = bufferRecordedTmp.get(i);
					} catch (ArrayIndexOutOfBoundsException e) {
						// nothing here, nothing there
					}
				}
				bufferRecordedTmp.clear();

				// create audio player and free the one before
				if (audioTrack != null) {
					audioTrack.release();
				}
				// Played at 11025 Hz after recording at 8000 Hz, so the voice runs about 1.38
				// times faster and higher; one recorded second lasts about 0.73 s.
				int playBufferSize = AudioTrack.getMinBufferSize(11025, CHANNEL_CONFIGURATION, AUDIO_ENCODING);

				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, CHANNEL_CONFIGURATION, AUDIO_ENCODING,
						playBufferSize, AudioTrack.MODE_STREAM);

				// set the audio volume ( from 0.0 to 1.0)
				audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

				// set listener for end of audio stream
				audioTrack.setNotificationMarkerPosition(bufferRecordedArray.length);
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

					public void onPeriodicNotification(AudioTrack track) {
						// nothing here, nothing there
					}

					public void onMarkerReached(AudioTrack track) {
						track.flush();

						// A new break and idle status let the idle timer resume listening.
						lastAnimationBreak = System.currentTimeMillis()
								+ ANIMATION_DELAY[new Random().nextInt(ANIMATION_DELAY.length)];
						status = STATUS_IDLE;
					}
				});

				// write audio data to the audiotrack and play it
				if (!killPlaying) {
					audioTrack.play();
					audioTrack.write(bufferRecordedArray, 0, bufferRecordedArray.length);
				}
			}
		};

		threadPlaying.start();
	}

	/**
	 * ANIMATION_WAIT sets STATUS_ANIMATION_IDLE and starts listening; any other index sets
	 * STATUS_ANIMATION and stops listening, and a negative index becomes a random
	 * Options.ANIMATION_IDLE entry, or half the time a replay of the last recording when one
	 * exists.
	 */
	public void playAnimation(int animation) {
		if (animation == Animations.ANIMATION_WAIT) {
			status = STATUS_ANIMATION_IDLE;

			if (!liveRecording) {
				startAudioRecording();
			}
		} else {
			status = STATUS_ANIMATION;
			stopRecording();

			// override animation by any randomness magic "Replay" or "Idle"
			if (animation < 0) {
				// idle animation and randomly play recorded audio if any
				animation = Options.ANIMATION_IDLE[new Random().nextInt(Options.ANIMATION_IDLE.length)];
				// nextInt(2) == 0 gives the replay a one in two chance.
				if (lastBufferRecorded.size() > 0 && new Random().nextInt(2) == 0) {
					playAudioRecording(true);
					return;
				}
			}
		}

		playLayoutAnimation(animation);

		// Index -9 plays a random extended sound through MediaPlayer; other indexes play their
		// SoundPool sample if one was loaded.
		if (animation == -9) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.release();
					}

					// MediaPlayer.create returns an already prepared player.
					mediaPlayer = MediaPlayer.create(getBaseContext(), soundFileExtended.get(new Random().nextInt(soundFileExtended.size())));

					// end the animation and reset the player when the sound is finished
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// The frame loop in onCreate caps a pool at 999 frames, so 999 always
							// lands at or past the end and the next tick finishes the animation.
							animationShowPosition = 999;
							mp.reset();
						}
					});

					// create returns the player prepared, so it starts once its listener is set
					mediaPlayer.start();
				}
			};

			thread.start();
		} else if (soundFile.get(animation) > -1) {
			final int animationSound = animation; 
			Thread thread = new Thread() {
				@Override
				public void run() {
					streamId = soundPool.play(soundFile.get(animationSound), 1.0f, 1.0f, 1, 0, 1.0f);
				}
			};

			thread.start();
		}
	}

	/**
	 * Cancelling the previous frame timer first leaves one animation driving the image view.
	 */
	public void playLayoutAnimation(int animation) {
		if (timer[3] != null) {
			timer[3].cancel();
		}

		// initial values
		animationShow = animation;
		animationShowPosition = 0;
		animationRun = true;

		// use own handler and timer for animations
		final Handler handler = new Handler();
		timer[3] = new Timer();
		timer[3].schedule(new TimerTask() {

			@Override
			public void run() {
				// Handle the image changing through the handler to avoid threading issues like freeze
				handler.post(new Runnable() {
					@Override
					public void run() {
						// finished animation
						if (animationShowPosition >= animationPool.get(animationShow).size()) {
							animationShowPosition = 0;

							// Only STATUS_ANIMATION ends here; wait, listen and talk animations
							// restart from frame 0 and loop until replaced.
							if (status == STATUS_ANIMATION) {
								// set next idle animation break
								lastAnimationBreak = System.currentTimeMillis()
										+ ANIMATION_DELAY[new Random().nextInt(ANIMATION_DELAY.length)];
								status = STATUS_IDLE;

								soundPool.stop(streamId);
								timer[3].cancel();

								animationRun = false;
							}
						}

						// After the end, no more frames are set even though stray ticks may still
						// run.
						if (animationRun) {
							try {
								// set the current image, sound is associated per animation through soundPool file
								imageViewAnimation.setImageResource(animationPool.get(animationShow).get(
										animationShowPosition++));
							} catch (ArrayIndexOutOfBoundsException e) {
								// nothing here, nothing there
							}
						}
					}
				});
			}
		}, 0, Options.ANIMATION_INTERVAL[animation]);
	}

	/**
	 * Only flags are set; the read loop exits at its next check and its callback drops the samples
	 * because killRecording is true.
	 */
	public void stopRecording() {
		killRecording = true;
		isRecording = false;
		liveRecording = false;
	}

	public void stopPlaying() {
		// Also stops a playback thread that has not yet reached play().
		killPlaying = true;

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		if (audioTrack != null) {
			try {
				audioTrack.stop();
			} catch (IllegalStateException e) {
				// track not initialized
			}

			// discard queued audio data
			audioTrack.flush();
		}
	}

	/**
	 * Status is left as it is; callers set it when starting the next animation.
	 */
	public void stopAnimation() {
		// stop animstion sound
		soundPool.stop(streamId);

		// stop animation timer
		if (timer[3] != null) {
			timer[3].cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled items return false.
		boolean returnAnswer = false;

		switch (item.getItemId()) {
		case R.id.menu_more:
			Intent intentMore = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:\"Example Publisher\""));
			// NEW_TASK opens the store search in its own task.
			intentMore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentMore);

			returnAnswer = true;
			break;
		case R.id.menu_info:
			Intent intentInfo = new Intent(this, Info.class);
			intentInfo.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intentInfo);

			returnAnswer = true;
			break;
		case R.id.menu_preferences:
			startActivity(new Intent(this, UserPreferences.class));

			returnAnswer = true;
			break;
		}

		return returnAnswer;
	}

	// loads the app's own ad pages in the WebView, other URLs open in an external viewer
	public class MyWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Links whose host starts with appNameUrl followed by a dot stay in the WebView;
			// others open through ACTION_VIEW, and true marks the URL as handled here.
			if (!url.startsWith("http://" + appNameUrl + ".")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				webView.loadUrl(url);
			}

			return true;
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Hiding on error keeps a failed page from showing.
			view.setVisibility(View.GONE);
		}

		public void onPageFinished(WebView view, String url) {
			// The page appears only after it has loaded, sliding in over 200 ms from a random
			// side.
			view.setVisibility(View.VISIBLE);

			Animation animation = AnimationUtils.loadAnimation(getBaseContext(), AD_ANIMATION_IN[new Random()
					.nextInt(AD_ANIMATION_IN.length)]);
			animation.setDuration(200);
			view.setAnimation(animation);
		}
	}
}
