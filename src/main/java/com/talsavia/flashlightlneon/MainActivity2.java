/*
 * Turns the screen into an always-on light whose background colour, bulb tint and window
 * brightness the user controls, and shows banner and interstitial ads. onCreate sets up three
 * controls: a tap on the root layout shows or hides the controls, a seek bar sets window
 * brightness, and a palette button opens a preset colour picker whose choice comes back in
 * onColorSelected. Ads load asynchronously: consent lookups choose personalised or
 * non-personalised requests, the banner loads into mAdView, and a loaded interstitial is kept in
 * mInterstitialAd. onBackPressed shows that interstitial, if one has loaded, before leaving.
 */
package com.talsavia.flashlightlneon;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.marcasralib.audio.Sound;

/**
 * Implements ColorPickerDialogListener so the dialog opened by showColorPicker reports back to
 * this activity through onColorSelected and onDialogDismissed.
 */
public class MainActivity2 extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * True while the controls and banner are shown; it starts true, and each tap on the root
     * layout flips it through setSystemUiVisible.
     */
    private boolean mSystemUiVisible = true;
    private View myLayoutView;
    private ImageView myBulb ;
    private FrameLayout preview;
    private ImageButton myImageButton;
    /**
     * Passed to the picker and handed back as dialogid; onColorSelected does not check it, since
     * this is the only picker the activity opens.
     */
    private static final int DIALOG_ID = 0;
    SeekBar seekbar;
    ImageView imageView1, imageView2;
    String text;
    TextView textview_battery;
    Context context;

    private AdView mAdView;
    /**
     * Read back from a restored state bundle under SHOW_PERSONAL_ADS_KEY, and overwritten by
     * loadAds once the banner consent lookup finishes.
     */
    private boolean mShowPersonlAds = true;
    private String SHOW_PERSONAL_ADS_KEY = "show.personal.ads.key";
    private static final String LOG_TAG = "MainActivity2";
    /**
     * Stays null until an interstitial load succeeds, and is set back to null when a load fails;
     * onBackPressed reads it.
     */
    private InterstitialAd mInterstitialAd;
    private static final String TAG= "MainActivity2";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);

     // Fullscreen hides the status bar, and keep-screen-on stops the display timing out while the
     // screen is being used as a light.
     getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

//////////////////banner ad///////////////////////////////

        mAdView = findViewById(R.id.adView_main2);
        // On a fresh launch there is no bundle, so the field keeps its default of true.
        if (savedInstanceState != null) {
            mShowPersonlAds = savedInstanceState.getBoolean(SHOW_PERSONAL_ADS_KEY);
        }
        // These consent requests run asynchronously, so the ads load later from their listeners,
        // not during onCreate.
        checkAdConsent_Interstitial();
        checkAdConsent();
        checkAdConsent_Interstitial();/////////////////interstital ad ////////////////////
PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_startLED",false);

        myLayoutView = findViewById(R.id.relativeLayout2);
        myLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSystemUiVisible) {
                    setSystemUiVisible(false);
                } else {
                    setSystemUiVisible(true);

                }
            }
        });

        /////// color setup/////

myLayoutView.setBackgroundColor(getResources().getColor(R.color.white));
myBulb= findViewById(R.id.bluebulb);

imageView1 = findViewById(R.id.imageView1);
imageView2 = findViewById(R.id.imageView2);

        // Brightness Seekbar
        seekbar = findViewById(R.id.seekBar1);
        seekbar.setMax(100);
        seekbar.setProgress(50);
        // Writes 50 / 100 = 0.5 into the window's attributes object without calling setAttributes
        // here; later setAttributes calls from the listener or setSystemUiVisible apply it.
        getWindow().getAttributes().screenBrightness = seekbar.getProgress()/100F;

        //Listner
        seekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // Fetched once when the listener is built, so every progress change edits and
                    // reapplies this same attributes object.
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

                    // When Progress value changed; brightness never drops below 10%.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress above 10 maps linearly, so 75 gives 0.75; any value from 0 to
                        // 10 gives the fixed 0.10 floor.
                        if (progress>10) {
                            layoutParams.screenBrightness = progress / 100F;
                            getWindow().setAttributes(layoutParams);
                        }else {
                            layoutParams.screenBrightness = 0.10F;
                            getWindow().setAttributes(layoutParams);
                        }
                    }

                    // Notification that the user has started a touch gesture.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Notification that the user has finished a touch gesture
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );
        context = this;
        myImageButton = findViewById(R.id.imageButtonPalette);
        myImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // Sound is opt-in: the preference defaults to false when unset, and it is read on
                // every tap, so a change in settings takes effect without a restart.
                Boolean sound= PreferenceManager.getDefaultSharedPreferences(MainActivity2.this).getBoolean("check_box_preference_sound",Boolean.FALSE);
                if (sound) {
                    new Sound(MainActivity2.this).playSound_pingponghit(MainActivity2.this);
                }
                // The chosen colour arrives later through onColorSelected, not as a return value
                // here.
                showColorPicker();
            }
        });
    }

    /**
     * Opens the presets-only picker with black preselected and an alpha slider, tagged with
     * DIALOG_ID so the callback can be matched.
     */
    void showColorPicker() {
        ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                .setAllowPresets(false)
                .setDialogId(DIALOG_ID)
                .setColor(Color.BLACK)
                .setShowAlphaSlider(true)
                .show(this);
    }

    @Override
    public void onColorSelected(int dialogid, int color) {
        // The background gets the colour exactly as picked; only the bulb gets the brightened copy
        // made on the next line.
        myLayoutView.setBackgroundColor(color);
      // Scaling by 1.3 lightens the bulb tint; for example, RGB (100, 200, 50) becomes (130, 255,
      // 65), because 260 is capped at 255.
      color = manipulateColor(color,1.3F);
     myBulb.setColorFilter(color);
    }
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Multiplies red, green and blue by factor, rounds each to the nearest integer and caps it at
     * 255, keeping alpha unchanged. A factor below 1 darkens the colour, and channels are clamped
     * only from above.
     */
    public  static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }

    /**
     * Reads the "check_box_preference_vibrate" key, defaulting to false.
     * When it is set, this gives a 5 ms pulse.
     */
    void vibrate () {
        boolean vibrate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_vibrate", Boolean.FALSE);
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists from API 26; older devices use the millisecond overload with
            // the same 5 ms length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(5);
            }
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        }




    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
              }

 @Override
    public void onBackPressed() {
        // If no interstitial has loaded, mInterstitialAd is null and the show call throws; the
        // catch absorbs that, so super.onBackPressed still runs and the activity still closes.
        try{
        mInterstitialAd.show(MainActivity2.this);}
       catch (Exception e){}
        super.onBackPressed();
 }
    /**
     * Passing true shows the seek bar, both image views, the palette button and the banner;
     * passing false makes them INVISIBLE, which keeps their layout space, so the bulb does not
     * shift. The window keeps the fullscreen flag in both cases, and the attributes are reapplied
     * at the end.
     */
    void setSystemUiVisible(boolean visible){
        mSystemUiVisible=visible;
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (mSystemUiVisible) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            seekbar.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            myImageButton.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            seekbar.setVisibility(View.INVISIBLE);
            imageView1.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            myImageButton.setVisibility(View.INVISIBLE);
            mAdView.setVisibility(View.INVISIBLE);
        }
        window.setAttributes(layoutParams);
    }


/////admob consent///////////////////////////////
    private void checkAdConsent() {

        // Asks the consent SDK for the user's status and loads the banner to match: PERSONALIZED
        // gives a personalised request, while NON_PERSONALIZED and UNKNOWN give non-personalised
        // ones. If the lookup fails, no banner is requested.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // User's consent status successfully updated.

                if (consentStatus.name().equalsIgnoreCase("PERSONALIZED")) {

                    loadAds(true);

                }
                if (consentStatus.name().equalsIgnoreCase("NON_PERSONALIZED")) {

                    loadAds(false);

                }
                if (consentStatus.name().equalsIgnoreCase("UNKNOWN")) {

                    loadAds(false);

                }

                Log.d(LOG_TAG, "onConsentInfoUpdated, Consent Status = " + consentStatus.name());

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

                // User's consent status failed to update.

            }

        });
    }

    /**
     * Records the choice in mShowPersonlAds, then loads the banner; the non-personalised path
     * attaches an AdMob extras bundle with npa set to "1", which tells AdMob to serve
     * non-personalised ads.
     */
    private void loadAds(Boolean showPersonlAds) {

        mShowPersonlAds = showPersonlAds;

        mAdView = findViewById(R.id.adView_main2);

        if (mShowPersonlAds) {

            AdRequest adRequest = new AdRequest.Builder()

                    .build();

            mAdView.loadAd(adRequest);

        } else {

            Bundle extras = new Bundle();

            extras.putString("npa", "1");

            AdRequest adRequest = new AdRequest.Builder()

                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)

                    .build();

            mAdView.loadAd(adRequest);

        }

    }
///////////interstitial///////////////////////////////


    private void checkAdConsent_Interstitial() {
        // Uses the same status-to-request mapping as checkAdConsent, but starts an interstitial
        // load instead of a banner; a failed lookup leaves mInterstitialAd null.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // User's consent status successfully updated.
                if (consentStatus.name().equalsIgnoreCase("PERSONALIZED")) {
                    loadAdsInterstitial(true);
                }
                if (consentStatus.name().equalsIgnoreCase("NON_PERSONALIZED")) {
                    loadAdsInterstitial(false);
                }
                if (consentStatus.name().equalsIgnoreCase("UNKNOWN")) {
                    loadAdsInterstitial(false);
                }
                Log.d(LOG_TAG, "onConsentInfoUpdated, Consent Status = " + consentStatus.name());
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Loads one interstitial for the ad unit id in R.string.fullSCreen, either personalised or
     * with npa set to "1". Success stores the ad in mInterstitialAd and failure clears it, so when
     * several loads run, the callback that finishes last decides the field.
     */
    private void loadAdsInterstitial(Boolean showPersonlAds) {
        if (showPersonlAds) {
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .build();
            InterstitialAd.load(this, getResources().getString(R.string.fullSCreen), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;

                    Log.i("AllInOneCompress", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    Log.i("AllInOneCompress", loadAdError.getMessage());
                    mInterstitialAd = null;
                }
            });
        }else{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            InterstitialAd.load(this, getResources().getString(R.string.fullSCreen), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;

                    Log.i("AllInOneCompress", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    Log.i("AllInOneCompress", loadAdError.getMessage());
                    mInterstitialAd = null;
                }
            });
        }
    }
}
