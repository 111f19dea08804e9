/*
 * Shows an animated cat in one ImageView and lets buttons trigger short actions: accordion
 * playing, dancing, or replaying a voice recording. Each action stops the looping idle frame
 * sequence, starts its own sequence and sound, and starts a MyCountDownTimer that lasts as long as
 * the sound. When that timer finishes, the idle animation comes back and input is unlocked, and
 * every third finish loads an interstitial ad. The animationEnabled flag is shared by all handlers
 * and gates the buttons, while btnStatus tracks the mic button's two presses. Banners are placed
 * at the top and bottom, a StartApp banner replaces the Amazon one if it fails, and the gift
 * button opens a random entry read from an XML asset.
 */
package com.lanmetor.talkingcat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.lanmetor.talkingcat.utils.AnimationsContainer;
import com.lanmetor.talkingcat.utils.AppsSAXParserHandler;
import com.lanmetor.talkingcat.utils.VoiceManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class TalkingActivity extends Activity {

	/**
	 * All four containers draw into the same catImageView, so the handlers stop one before
	 * starting another to keep a single sequence on screen.
	 */
	private AnimationsContainer accordionAnimationsContainer;
	private AnimationsContainer dancingAnimationsContainer;
	private AnimationsContainer defaultAnimationsContainer;
	private AnimationsContainer talkingAnimationsContainer;
	private ImageButton imageButtonMic;
	/**
	 * Mic button state: 0 means not recording and 1 means a recording is in progress. It starts at
	 * 0 as the int default.
	 */
	private int btnStatus;
		
	/**
	 * Holds the accordion or dance sound. It is released before it is replaced and again in
	 * onDestroy, so at most one native player is held at a time.
	 */
	private MediaPlayer mPlayer;
	/**
	 * True only while no action is running. The click handlers clear it, including when a
	 * recording starts, and only MyCountDownTimer.onFinish sets it back.
	 */
	private boolean animationEnabled;
	private VoiceManager voiceManager;
	/**
	 * Only the most recently created timer is kept, and that is the one onDestroy cancels.
	 */
	private MyCountDownTimer timer;
	
	private ImageView catImageView;
	private RelativeLayout talkingLayout;
	private LinearLayout bottomButtonLayout;
	private LinearLayout topButtonLayout;
	
	//Interstitial
	private InterstitialAd amazonInterstitial;
	/**
	 * Counts finished action timers, and onFinish uses it modulo 3 to decide when to load an
	 * interstitial.
	 */
	private int cont;
	
	// Other Apps
	private ArrayList<String> appsArray;
	/**
	 * Cached size of appsArray, used as the exclusive upper bound in getAppRandomNumber.
	 */
	private int appsNumber;
	
	//Amazon Banner
	private AdLayout amazonBanner;

	//StartApp Ad
	private StartAppAd startAppAd = new StartAppAd(this);
	

	/**
	 * Speed factor passed to VoiceManager.reproducir when the recording is played back.
	 */
	public static final float VOICESPEED = 1.5f;
	
	/**
	 * Idle sequence: frames 0 to 48 forward, then back down to 0, then a long run of repeats of
	 * frame 0 that holds the rest pose before the motion starts again.
	 */
	public static final int[] DEFAULT_IMAGE_RESOURCES = new int[] {
			R.drawable.default00000, R.drawable.default00001, R.drawable.default00002, R.drawable.default00003, R.drawable.default00004, R.drawable.default00005, R.drawable.default00006, R.drawable.default00007, R.drawable.default00008,
			R.drawable.default00009, R.drawable.default00010, R.drawable.default00011, R.drawable.default00012, R.drawable.default00013, R.drawable.default00014, R.drawable.default00015, R.drawable.default00016, R.drawable.default00017,
			R.drawable.default00018, R.drawable.default00019, R.drawable.default00020, R.drawable.default00021, R.drawable.default00022, R.drawable.default00023, R.drawable.default00024, R.drawable.default00025, R.drawable.default00026,
			R.drawable.default00027, R.drawable.default00028, R.drawable.default00029, R.drawable.default00030, R.drawable.default00031, R.drawable.default00032, R.drawable.default00033, R.drawable.default00034, R.drawable.default00035,
			R.drawable.default00036, R.drawable.default00037, R.drawable.default00038, R.drawable.default00039, R.drawable.default00040, R.drawable.default00041, R.drawable.default00042, R.drawable.default00043, R.drawable.default00044,
			R.drawable.default00045, R.drawable.default00046, R.drawable.default00047, R.drawable.default00048, R.drawable.default00047, R.drawable.default00046, R.drawable.default00045, R.drawable.default00044, R.drawable.default00043,
			R.drawable.default00042, R.drawable.default00041, R.drawable.default00040, R.drawable.default00039, R.drawable.default00038, R.drawable.default00037, R.drawable.default00036, R.drawable.default00035, R.drawable.default00034,
			R.drawable.default00033, R.drawable.default00032, R.drawable.default00031, R.drawable.default00030, R.drawable.default00029, R.drawable.default00028, R.drawable.default00027, R.drawable.default00026, R.drawable.default00025,
			R.drawable.default00024, R.drawable.default00023, R.drawable.default00022, R.drawable.default00021, R.drawable.default00020, R.drawable.default00019, R.drawable.default00018, R.drawable.default00017, R.drawable.default00016,
			R.drawable.default00015, R.drawable.default00014, R.drawable.default00013, R.drawable.default00012, R.drawable.default00011, R.drawable.default00010, R.drawable.default00009, R.drawable.default00008, R.drawable.default00007,
			R.drawable.default00006, R.drawable.default00005, R.drawable.default00004, R.drawable.default00003, R.drawable.default00002, R.drawable.default00001, R.drawable.default00000, 
			R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
			R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
			R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
			R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
			R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
			R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
			R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
			R.drawable.default00000, R.drawable.default00000,
	};

	/**
	 * Same forward-then-back layout as the other action sequences: 49 frames up and 48 down, or 97
	 * frames. At ANIMATION_INTERVAL that is 97 × 25 = 2425 ms per pass.
	 */
	public static final int[] DANCING_IMAGE_RESOURCES = new int[] {
			R.drawable.bailando_00000, R.drawable.bailando_00001, R.drawable.bailando_00002, R.drawable.bailando_00003, R.drawable.bailando_00004, R.drawable.bailando_00005, R.drawable.bailando_00006, R.drawable.bailando_00007, R.drawable.bailando_00008,
			R.drawable.bailando_00009, R.drawable.bailando_00010, R.drawable.bailando_00011, R.drawable.bailando_00012, R.drawable.bailando_00013, R.drawable.bailando_00014, R.drawable.bailando_00015, R.drawable.bailando_00016, R.drawable.bailando_00017,
			R.drawable.bailando_00018, R.drawable.bailando_00019, R.drawable.bailando_00020, R.drawable.bailando_00021, R.drawable.bailando_00022, R.drawable.bailando_00023, R.drawable.bailando_00024, R.drawable.bailando_00025, R.drawable.bailando_00026,
			R.drawable.bailando_00027, R.drawable.bailando_00028, R.drawable.bailando_00029, R.drawable.bailando_00030, R.drawable.bailando_00031, R.drawable.bailando_00032, R.drawable.bailando_00033, R.drawable.bailando_00034, R.drawable.bailando_00035,
			R.drawable.bailando_00036, R.drawable.bailando_00037, R.drawable.bailando_00038, R.drawable.bailando_00039, R.drawable.bailando_00040, R.drawable.bailando_00041, R.drawable.bailando_00042, R.drawable.bailando_00043, R.drawable.bailando_00044,
			R.drawable.bailando_00045, R.drawable.bailando_00046, R.drawable.bailando_00047, R.drawable.bailando_00048, R.drawable.bailando_00047, R.drawable.bailando_00046, R.drawable.bailando_00045, R.drawable.bailando_00044, R.drawable.bailando_00043,
			R.drawable.bailando_00042, R.drawable.bailando_00041, R.drawable.bailando_00040, R.drawable.bailando_00039, R.drawable.bailando_00038, R.drawable.bailando_00037, R.drawable.bailando_00036, R.drawable.bailando_00035, R.drawable.bailando_00034,
			R.drawable.bailando_00033, R.drawable.bailando_00032, R.drawable.bailando_00031, R.drawable.bailando_00030, R.drawable.bailando_00029, R.drawable.bailando_00028, R.drawable.bailando_00027, R.drawable.bailando_00026, R.drawable.bailando_00025,
			R.drawable.bailando_00024, R.drawable.bailando_00023, R.drawable.bailando_00022, R.drawable.bailando_00021, R.drawable.bailando_00020, R.drawable.bailando_00019, R.drawable.bailando_00018, R.drawable.bailando_00017, R.drawable.bailando_00016,
			R.drawable.bailando_00015, R.drawable.bailando_00014, R.drawable.bailando_00013, R.drawable.bailando_00012, R.drawable.bailando_00011, R.drawable.bailando_00010, R.drawable.bailando_00009, R.drawable.bailando_00008, R.drawable.bailando_00007,
			R.drawable.bailando_00006, R.drawable.bailando_00005, R.drawable.bailando_00004, R.drawable.bailando_00003, R.drawable.bailando_00002, R.drawable.bailando_00001, R.drawable.bailando_00000
	};

	/**
	 * Talking sequence shown while the recorded voice plays. It uses the same 97-frame
	 * forward-and-back order.
	 */
	public static final int[] TALKING_IMAGE_RESOURCES = new int[] {
			R.drawable.talking00000, R.drawable.talking00001, R.drawable.talking00002, R.drawable.talking00003, R.drawable.talking00004, R.drawable.talking00005, R.drawable.talking00006, R.drawable.talking00007, R.drawable.talking00008,
			R.drawable.talking00009, R.drawable.talking00010, R.drawable.talking00011, R.drawable.talking00012, R.drawable.talking00013, R.drawable.talking00014, R.drawable.talking00015, R.drawable.talking00016, R.drawable.talking00017,
			R.drawable.talking00018, R.drawable.talking00019, R.drawable.talking00020, R.drawable.talking00021, R.drawable.talking00022, R.drawable.talking00023, R.drawable.talking00024, R.drawable.talking00025, R.drawable.talking00026,
			R.drawable.talking00027, R.drawable.talking00028, R.drawable.talking00029, R.drawable.talking00030, R.drawable.talking00031, R.drawable.talking00032, R.drawable.talking00033, R.drawable.talking00034, R.drawable.talking00035,
			R.drawable.talking00036, R.drawable.talking00037, R.drawable.talking00038, R.drawable.talking00039, R.drawable.talking00040, R.drawable.talking00041, R.drawable.talking00042, R.drawable.talking00043, R.drawable.talking00044,
			R.drawable.talking00045, R.drawable.talking00046, R.drawable.talking00047, R.drawable.talking00048, R.drawable.talking00047, R.drawable.talking00046, R.drawable.talking00045, R.drawable.talking00044, R.drawable.talking00043,
			R.drawable.talking00042, R.drawable.talking00041, R.drawable.talking00040, R.drawable.talking00039, R.drawable.talking00038, R.drawable.talking00037, R.drawable.talking00036, R.drawable.talking00035, R.drawable.talking00034,
			R.drawable.talking00033, R.drawable.talking00032, R.drawable.talking00031, R.drawable.talking00030, R.drawable.talking00029, R.drawable.talking00028, R.drawable.talking00027, R.drawable.talking00026, R.drawable.talking00025,
			R.drawable.talking00024, R.drawable.talking00023, R.drawable.talking00022, R.drawable.talking00021, R.drawable.talking00020, R.drawable.talking00019, R.drawable.talking00018, R.drawable.talking00017, R.drawable.talking00016,
			R.drawable.talking00015, R.drawable.talking00014, R.drawable.talking00013, R.drawable.talking00012, R.drawable.talking00011, R.drawable.talking00010, R.drawable.talking00009, R.drawable.talking00008, R.drawable.talking00007,
			R.drawable.talking00006, R.drawable.talking00005, R.drawable.talking00004, R.drawable.talking00003, R.drawable.talking00002, R.drawable.talking00001, R.drawable.talking00000
	};
	
	/**
	 * Accordion sequence, paired with the accordion sound in the accordion button handler. It also
	 * has 97 frames played forward then back.
	 */
	public static final int[] ACCORDION_IMAGE_RESOURCES = new int[] {
			R.drawable.playing_00000, R.drawable.playing_00001, R.drawable.playing_00002, R.drawable.playing_00003, R.drawable.playing_00004, R.drawable.playing_00005, R.drawable.playing_00006, R.drawable.playing_00007, R.drawable.playing_00008,
			R.drawable.playing_00009, R.drawable.playing_00010, R.drawable.playing_00011, R.drawable.playing_00012, R.drawable.playing_00013, R.drawable.playing_00014, R.drawable.playing_00015, R.drawable.playing_00016, R.drawable.playing_00017,
			R.drawable.playing_00018, R.drawable.playing_00019, R.drawable.playing_00020, R.drawable.playing_00021, R.drawable.playing_00022, R.drawable.playing_00023, R.drawable.playing_00024, R.drawable.playing_00025, R.drawable.playing_00026,
			R.drawable.playing_00027, R.drawable.playing_00028, R.drawable.playing_00029, R.drawable.playing_00030, R.drawable.playing_00031, R.drawable.playing_00032, R.drawable.playing_00033, R.drawable.playing_00034, R.drawable.playing_00035,
			R.drawable.playing_00036, R.drawable.playing_00037, R.drawable.playing_00038, R.drawable.playing_00039, R.drawable.playing_00040, R.drawable.playing_00041, R.drawable.playing_00042, R.drawable.playing_00043, R.drawable.playing_00044,
			R.drawable.playing_00045, R.drawable.playing_00046, R.drawable.playing_00047, R.drawable.playing_00048, R.drawable.playing_00047, R.drawable.playing_00046, R.drawable.playing_00045, R.drawable.playing_00044, R.drawable.playing_00043,
			R.drawable.playing_00042, R.drawable.playing_00041, R.drawable.playing_00040, R.drawable.playing_00039, R.drawable.playing_00038, R.drawable.playing_00037, R.drawable.playing_00036, R.drawable.playing_00035, R.drawable.playing_00034,
			R.drawable.playing_00033, R.drawable.playing_00032, R.drawable.playing_00031, R.drawable.playing_00030, R.drawable.playing_00029, R.drawable.playing_00028, R.drawable.playing_00027, R.drawable.playing_00026, R.drawable.playing_00025,
			R.drawable.playing_00024, R.drawable.playing_00023, R.drawable.playing_00022, R.drawable.playing_00021, R.drawable.playing_00020, R.drawable.playing_00019, R.drawable.playing_00018, R.drawable.playing_00017, R.drawable.playing_00016,
			R.drawable.playing_00015, R.drawable.playing_00014, R.drawable.playing_00013, R.drawable.playing_00012, R.drawable.playing_00011, R.drawable.playing_00010, R.drawable.playing_00009, R.drawable.playing_00008, R.drawable.playing_00007,
			R.drawable.playing_00006, R.drawable.playing_00005, R.drawable.playing_00004, R.drawable.playing_00003, R.drawable.playing_00002, R.drawable.playing_00001, R.drawable.playing_00000
			
	};

	/**
	 * Frame interval for the action animations. The idle default sequence uses
	 * DEFAULT_ANIMATION_INTERVAL, which is twice as long.
	 */
	private static final int ANIMATION_INTERVAL = 25;
	private static final int DEFAULT_ANIMATION_INTERVAL = 50;
	/**
	 * Multiplied by 1000 to give the timers a 1000 ms tick interval. onTick does nothing, so only
	 * the total duration matters.
	 */
	private static final int ANIMATION_TIME_CHECK = 1;

			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before any findViewById call below, or every lookup returns
		// null.
		setContentView(R.layout.activity_talking);
		
		//Layouts
		talkingLayout = findViewById(R.id.talking_layout);
		catImageView  = findViewById(R.id.cat_image_view);
		topButtonLayout = findViewById(R.id.top_button_layout);
		bottomButtonLayout = findViewById(R.id.bottom_button_layout);
		
		//Buttons
		ImageButton imageButtonAccordion  = findViewById(R.id.image_button_accordion);
		ImageButton imageButtonDance =  findViewById(R.id.image_button_dance);
		imageButtonMic =  findViewById(R.id.image_button_mic);
		ImageButton imageButtonGift =  findViewById(R.id.image_button_gift);
		
		// Other Apps
		appsArray = readXML();
		// readXML has to run first, because its list fixes the bound used when the gift button
		// picks an entry.
		appsNumber = appsArray.size();
		
		// Init parameters
		animationEnabled = true;
		// Uses the application context, so the shared VoiceManager is tied to the application
		// context rather than to this activity.
		voiceManager = VoiceManager.getInstance(this.getApplicationContext());
		cont = 0;
		
		//Init Animation Container
		defaultAnimationsContainer = new AnimationsContainer(catImageView,true);
		accordionAnimationsContainer = new AnimationsContainer(catImageView,true);
		dancingAnimationsContainer = new AnimationsContainer(catImageView,true);
		talkingAnimationsContainer = new AnimationsContainer(catImageView,true);
		
		defaultAnimationsContainer.addAllFrames(DEFAULT_IMAGE_RESOURCES, DEFAULT_ANIMATION_INTERVAL);
		accordionAnimationsContainer.addAllFrames(ACCORDION_IMAGE_RESOURCES, ANIMATION_INTERVAL);
		dancingAnimationsContainer.addAllFrames(DANCING_IMAGE_RESOURCES, ANIMATION_INTERVAL);
		talkingAnimationsContainer.addAllFrames(TALKING_IMAGE_RESOURCES, ANIMATION_INTERVAL);		
		defaultAnimationsContainer.start();
		
		//Banner Ads
		loadAdMobBannerAd();
		loadAmazonBannerAd();
		
		//Menu Buttons
		imageButtonAccordion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks made while another action runs are ignored silently here. Only the mic
				// button shows the impatient toast.
				if (animationEnabled){
					animationEnabled = false;
					
					// Play the soundtrack and set the timer
					if (mPlayer != null) {
						mPlayer.release();
					}
					mPlayer =  MediaPlayer.create(TalkingActivity.this, R.raw.accordion); 
					// The clip length sets the timer length, so the action animation returns to
					// idle when the sound ends. A 5000 ms clip gives a 5000 ms countdown.
					long millisInFuture= mPlayer.getDuration();
					timer = new MyCountDownTimer(millisInFuture, ANIMATION_TIME_CHECK * 1000);
					
					//Start animation
					defaultAnimationsContainer.stop();
					accordionAnimationsContainer.start();
					// The animation and timer start in the same click, just before the sound, so
					// all three run together.
					timer.start();
					 
					try {
						mPlayer.prepare();	
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}					
					
					mPlayer.start();					
				}				
			}
		});
		
		imageButtonDance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (animationEnabled){
					animationEnabled = false;
					
					// Play the soundtrack and set the timer
					if (mPlayer != null) {
						mPlayer.release();
					}
					mPlayer =  MediaPlayer.create(TalkingActivity.this, R.raw.dance); 
					// Same flow as the accordion button, using the dance sound and dancing frames,
					// and timed by the dance clip's length.
					long millisInFuture= mPlayer.getDuration();
					timer = new MyCountDownTimer(millisInFuture, ANIMATION_TIME_CHECK * 1000);
					
					//Start animation
					defaultAnimationsContainer.stop();
					dancingAnimationsContainer.start();
					timer.start();
					 
					try {
						mPlayer.prepare();	
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}					
					
					mPlayer.start();		
				}				
			}
		});
		
		imageButtonMic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A press is accepted when idle, or when a recording is running. The first press
				// clears animationEnabled, so btnStatus == 1 is what lets the second press through
				// to stop it.
				if (animationEnabled || btnStatus == 1){
					if (btnStatus == 0){ // Start the recording
						// The state changes come after grabar(), so if it throws, a toast says so
						// and btnStatus stays 0 with animationEnabled still true. The button is
						// then ready for another try.
						try {
							voiceManager.grabar();
							imageButtonMic.setBackgroundResource(R.drawable.btn_round_recording);
							animationEnabled = false;
							btnStatus = 1;
							
							Toast.makeText(TalkingActivity.this, getResources().getText(R.string.recording_starts), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(TalkingActivity.this, getResources().getText(R.string.recording_fails), Toast.LENGTH_SHORT).show();
						}						
					} else { // Stop the recording and start the speaker
						// btnStatus goes back to 0 right away, but animationEnabled stays false
						// from the first press until the timer's onFinish. That blocks other
						// actions during playback.
						btnStatus = 0;
						voiceManager.detener();
						imageButtonMic.setBackgroundResource(R.drawable.btn_round_playing);
						// Adds 800 ms to the recording length. A 2000 ms recording gives a 2800 ms
						// timer before the talking animation is replaced by the idle one.
						long millisInFuture= voiceManager.getDuration() + 800;
						timer = new MyCountDownTimer(millisInFuture, ANIMATION_TIME_CHECK * 1000);
						timer.start();
						
						voiceManager.reproducir(VOICESPEED);
						
						//Start animation
						defaultAnimationsContainer.stop();
						talkingAnimationsContainer.start();
					}										
				}  else {
					Toast.makeText(TalkingActivity.this, getResources().getText(R.string.impatient), Toast.LENGTH_SHORT).show();
				} 
			}
		});
		
		imageButtonGift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Each apps.xml entry is parsed as a URI and opened with ACTION_VIEW. When no
				// installed app can handle it, nothing opens.
				intent.setData(Uri.parse(appsArray.get(getAppRandomNumber())));
				// If no activity resolves the intent, the exception is only printed and the app
				// stays on this screen.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * Parses the asset xml/apps.xml with AppsSAXParserHandler and returns its list. The stream is
	 * closed in the finally block even when parsing throws, and any exception leaves the result
	 * null.
	 */
	private ArrayList<String> readXML(){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		ArrayList<String> appsArray = null;

		SAXParser saxParser;
		try {
			saxParser = factory.newSAXParser();
			AppsSAXParserHandler handler = new AppsSAXParserHandler();
			InputStream xml = getApplicationContext().getAssets().open("xml/apps.xml");

			try {
				saxParser.parse(xml, handler);
			} finally {
				xml.close();
			}
			appsArray = handler.getAppsArray();		
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return appsArray;
	}
	
	/**
	 * Makes a new Random on each call and returns an index in [0, appsNumber). appsNumber must be
	 * positive, since nextInt rejects zero.
	 */
	private int getAppRandomNumber(){
		Random randomGenerator = new Random(); 

		return randomGenerator.nextInt(appsNumber);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
        // Restarts the idle loop that onPause stopped. The StartApp ad object gets the same resume
        // and pause calls as the activity.
        defaultAnimationsContainer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
        // All four sequences are stopped, because the activity does not record which one was
        // playing when it was paused.
        defaultAnimationsContainer.stop();
        accordionAnimationsContainer.stop();
        talkingAnimationsContainer.stop();
        dancingAnimationsContainer.stop();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Assumes loadAmazonBannerAd ran in onCreate, which is the only place amazonBanner is
		// assigned.
		amazonBanner.destroy();
		// Cancelling the timer keeps onFinish from restarting animations or loading an
		// interstitial after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		defaultAnimationsContainer.stop();
        accordionAnimationsContainer.stop();
        talkingAnimationsContainer.stop();
        dancingAnimationsContainer.stop();
        // Stops voice playback before the recording file is deleted below.
        voiceManager.detenerReproduccion();
        
        // Removes the recorded audio so it is not left on storage after the screen closes.
        if (voiceManager.getArchivo() != null) {
        	voiceManager.getArchivo().delete();
        }
        
        // Stops the player only if it is playing, then releases it either way. That frees the
        // native resources for both finished and running clips.
        if (mPlayer != null && mPlayer.isPlaying()) {
        	mPlayer.stop();
        }
        if (mPlayer != null) {
        	mPlayer.release();
        }
	}
	
	// AdMob Banner Ad
	public void loadAdMobBannerAd(){
		// Builds the AdMob banner in code and adds it centered at the top of talkingLayout.
		// AdMobBannerListener moves the top buttons below it once it loads.
		AdView adMobBanner = new AdView(TalkingActivity.this);
		adMobBanner.setAdSize(AdSize.BANNER);
		adMobBanner.setAdUnitId(getResources().getString(R.string.admob_talking_banner));	
		// This id is what AdMobBannerListener's RelativeLayout.BELOW rule refers to, so both must
		// stay the same.
		adMobBanner.setId(R.id.admob_banner);
		adMobBanner.setAdListener(new AdMobBannerListener());
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adMobBanner.loadAd(adRequest);

		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(  
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 

		parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);//display it in the center of the parent layout
		parameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);//align it along the top of the parent layout

		talkingLayout.addView(adMobBanner, parameters);
	}
	
	/**
	 * Maps an AdMob error code to a short text for the log. Any code not listed keeps "unknown
	 * error".
	 */
	private String getErrorReason(int error){
		String errorReason = "unknown error";
		
		switch (error) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "no fill";
			break;
		default:
			break;
		}
		
		return errorReason;
	}
	
	//Amazon Banner Ad
	public void loadAmazonBannerAd() {
		// Builds the Amazon banner, pins it to the bottom of talkingLayout, and requests an ad.
		// AmazonBannerListener either moves the bottom buttons above it or falls back to StartApp.
		amazonBanner = new AdLayout(this);    
		// Referenced by the ABOVE rule in AmazonBannerListener.onAdLoaded.
		amazonBanner.setId(R.id.amazon_banner);
		// Timeout passed to the Amazon SDK, in milliseconds: 20000 ms is 20 s.
		amazonBanner.setTimeout(20000);
		amazonBanner.setListener(new AmazonBannerListener());
		
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(  
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 

		parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);//display it in the center of the parent layout
		parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//align it along the bottom of the parent layout

		talkingLayout.addView(amazonBanner, parameters);

		AdTargetingOptions adOptions = new AdTargetingOptions();
		adOptions.enableGeoLocation(true);
		amazonBanner.loadAd(adOptions);
	}
	
	//Amazon Interstitial Ad
	public void loadAmazonInterstitialAd(){
		// A new InterstitialAd is made on each call. Its listener shows it as soon as it loads, so
		// loading and showing happen in one step.
		amazonInterstitial = new InterstitialAd(this);
		amazonInterstitial.setListener(new AmazonInterstitialAdListener());
		AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);
        amazonInterstitial.loadAd(adOptions);
	}
	
	/**
	 * Called only from AmazonInterstitialAdListener.onAdLoaded, after the ad has loaded.
	 */
	private void showInterstitialAd(){
		amazonInterstitial.showAd();
	}
	
	//StartApp Banner Ad
	public void loadStartAppBannerAd() {
		// Fallback banner that takes the same bottom spot as the Amazon one. It is used only when
		// the Amazon banner fails to load.
		Banner3D banner3D = new Banner3D(this);
        // Referenced by the ABOVE rule in StartAppBannerListener.onReceiveAd.
        banner3D.setId(R.id.startapp_banner);
        banner3D.setBannerListener(new StartAppBannerListener());
        
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(  
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
        
        parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);//display it in the center of the parent layout
		parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//align it along the bottom of the parent layout

		talkingLayout.addView(banner3D,parameters);
	}

	/* Inner Clases*/
	class AdMobBannerListener extends AdListener{
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			
			// A failure is only logged, and the top buttons keep their layout from the XML.
			Log.e(getResources().getString(R.string.admob_error), getErrorReason(errorCode));
		};
		
		public void onAdLoaded() {
			super.onAdLoaded();
			
			Log.i(getResources().getString(R.string.admob_success), 
					getResources().getString(R.string.admob_success_message));
			
			// Once the banner has loaded, the top button row is moved below it with a margin so
			// the ad does not cover the buttons.
			RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(  
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			parameters.addRule(RelativeLayout.BELOW, R.id.admob_banner);
			parameters.topMargin = (int) getResources().getDimension(R.dimen.other_apps_margin);

			topButtonLayout.setLayoutParams(parameters);
		};
	}
	
	class AmazonBannerListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
        	
        	Log.i(getResources().getString(R.string.amazon_success), 
					getResources().getString(R.string.amazon_success_message));
        	
	       	// Places the bottom button row above the loaded Amazon banner, centered and with a
	       	// margin, so it is not covered.
	       	RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(  
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	       	parameters.addRule(RelativeLayout.ABOVE,R.id.amazon_banner);
	       	parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
	      	parameters.bottomMargin = (int) getResources().getDimension(R.dimen.other_apps_margin);
	      	
			bottomButtonLayout.setLayoutParams(parameters);		
        }
        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {        
        	Log.e(getResources().getString(R.string.amazon_error), error.getMessage());
        	
        	// On failure the StartApp banner is added in the same bottom position. Its listener
        	// then moves the buttons above that banner instead.
        	loadStartAppBannerAd();
        }	
                 
        @Override
        public void onAdExpanded(final Ad ad) {}

        @Override
        public void onAdCollapsed(Ad ad) {}     
	}
	
	class AmazonInterstitialAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
        	// Shows the interstitial as soon as it has loaded, in the same flow that requested it.
        	showInterstitialAd();
        }
        
        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
        	// When the Amazon interstitial fails, a StartApp ad is shown instead and another
        	// StartApp ad is requested.
        	startAppAd.showAd();
            startAppAd.loadAd();
        }
      
        @Override
        public void onAdExpanded(final Ad ad) {}

        @Override
        public void onAdCollapsed(Ad ad) {}
        
	}
	
	class StartAppBannerListener implements BannerListener {

        @Override
        public void onReceiveAd(View banner) {
        	// Same repositioning as the Amazon listener, but anchored to the StartApp banner's id.
        	Log.i(getResources().getString(R.string.startapp_success),
        			getResources().getString(R.string.startapp_success_message));
        	RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(  
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	       	parameters.addRule(RelativeLayout.ABOVE,R.id.startapp_banner);
	       	parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
	      	parameters.bottomMargin = (int) getResources().getDimension(R.dimen.other_apps_margin);
	      	
			bottomButtonLayout.setLayoutParams(parameters);
        }

        @Override
        public void onFailedToReceiveAd(View banner) {
            // Only logs, so the bottom buttons stay where the layout XML put them.
            Log.e(getResources().getString(R.string.startapp_error), banner.toString());
        }

        @Override
        public void onClick(View banner) {
        }
	}
	
	/**
	 * Times each action. Its onFinish is the single place where an action ends and the screen
	 * returns to idle.
	 */
	public class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long interval) {
			super(millisInFuture, interval);
		}

		@Override
		public void onFinish() {
			// Resets the mic button from its recording or playing background to the normal one.
			imageButtonMic.setBackgroundResource(R.drawable.btn_round);
			
			//Stop animation
			talkingAnimationsContainer.stop();
			accordionAnimationsContainer.stop();
			dancingAnimationsContainer.stop();
			defaultAnimationsContainer.start();
			
			// Unlocks all buttons again, which ends the block set by the click handlers.
			animationEnabled = true;
			
			// Every third finished animation shows an interstitial
			if (++cont % 3 == 0){				
				loadAmazonInterstitialAd();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {}
	}
}
