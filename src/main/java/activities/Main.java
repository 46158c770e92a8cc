/*
 * Hosts the app's single screen: a bottom bar of five image buttons that swaps fragments into one
 * content area, plus the loading dialog and the start-up network flow. onCreate sets up push,
 * crash reporting, preferences, the dialog and the fragment instances. Every onResume then runs
 * checkLocation, which checks location services and, on Android M and later, permissions, then
 * calls downloadStartObj. That method clears old files, fetches the start data with GetStartData,
 * saves it as "generalObject", logs in with the generated credentials, shows the default fragment
 * and updates the push language. The methods share currentFragment, user, GenObject, the two
 * preference stores and the dialog dlog.
 */
package activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.google.android.gms.maps.model.LatLng;
import com.onesignal.OneSignal;
import com.quick.and.easy.demo.R;
import com.squareup.picasso.Picasso;

import fragments.Favorites;
import fragments.Map;
import fragments.Orders;
import fragments.Profile;
import fragments.Settings;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import list.adapters.LanguageAdapter;

import objects.Address;
import objects.GeneralObject;
import objects.Params;
import objects.StartObject;
import objects.User;

import requests.GetStartData;
import requests.LanguagePushUpdate;
import requests.Login;
import requests.SendNotificationId;

import utilities.AppController;
import utilities.Tools;

public class Main extends AppCompatActivity {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    Button closeOffer;
    /**
     * Shows a full-screen image that the start data names; Picasso loads it, and a tap or a
     * 5-second timer hides it.
     */
    public ImageView fullScreenView;
    /**
     * Request code that checkPermissions passes to PermissionUtil when it asks for the five
     * permissions at once.
     */
    private static final int REQUEST_CODE_ALL = 3;
    private static final String TAG = "MainActivity";

    BroadcastReceiver mBroadcastReceiver;
    SharedPreferences storePrefs;
    private BroadcastReceiver mReceiver;
    /**
     * Set only when checkPermissions has to ask; onRequestPermissionsResult forwards the result to
     * it.
     */
    private PermissionUtil.PermissionRequestObject mAllPermissionRequest;
    /**
     * Shared loading dialog: each network task shows it in onPreExecute, and the task's result
     * handler or startDefaultFragment dismisses it.
     */
    private ProgressDialog dlog;
    /**
     * Fragment most recently chosen for the content area; reload creates a new instance of the
     * same type.
     */
    private Fragment currentFragment = null;
    /**
     * Holds the StartObject from GetStartData. showLng and the login result read its language
     * list, so they need the start data to have arrived.
     */
    private GeneralObject GenObject = new GeneralObject();
    /**
     * Preference store "myPrefs_p", which holds the language choice, firstOpen, last_open, the
     * one-time "clear" flag and the push flags.
     */
    private SharedPreferences myPrefs;
    private ImageView mapBtn, profileBtn, favoritesBtn, orderBtn, settingsBtn, mainImg;
    /**
     * One instance of each screen is kept and reused; after a login, startDefaultFragment swaps
     * profile for a new Profile.
     */
    private Fragment map, profile, favorites, orders, settings;
    private LatLng userPosition = null;
    public int addressId = 0;
    /**
     * Filled by getMac from WifiInfo and sent with the start-data request.
     */
    public String macAddress = "";
    /**
     * Read from R.string.business_type. Only 0 and 1 have branches: 1 gets the hotel background
     * and logs in without waiting for push ids.
     */
    public int businessType;
    /**
     * The current start-data task; the dialog's Cancel button cancels it, and the full-screen step
     * reads its image from it.
     */
    public GetStartData gsd;
    ArrayList<Address> addressArrayList;
    private SharedPreferences.Editor prefsEditor;
    NetworkImageView offerImg;
    FrameLayout offerLayout;
    /**
     * (-1,-1) stands for no known position; getLocation returns it whenever it has no fix.
     */
    LatLng location = new LatLng(-1,-1);
    /**
     * Taken from the launching intent's "notification_id" extra; stays 0 when absent, and
     * sendNotificationId runs only when it is above 0.
     */
    int notificationId = 0;
    /**
     * OneSignal user id, set in idsAvailable just before the login for business type 0.
     */
    public String hwId="";
    /**
     * App version from the package info; it stays 0 if the lookup fails. Sent to GetStartData,
     * which can answer "bad version".
     */
    int versionCode=0;
    /**
     * Logged-in user, read from the saved "User" object and replaced after each login; null means
     * no saved user.
     */
    User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push is set up first. Notifications that arrive while the app is in the foreground are
        // shown in the notification area rather than in an in-app alert.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();


        fullScreenView = (ImageView) findViewById(R.id.full_screen_view);

        // Path is base directory / folder / store id. The id goes through parseInt, so "007"
        // becomes "7", and a non-numeric id throws here.
        writeNoMediaFile(Tools.get_directory(getBaseContext()) + "/" + Params.getFolder() + "/" + Integer
                        .parseInt(getString(R.string.store_id)));
        Fabric.with(this, new Crashlytics());




        try {
            // If the lookup fails, versionCode keeps its default of 0.
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        location = getLocation();


        businessType = Integer.parseInt(getString(R.string.business_type));
        getMac();
        addressArrayList = new ArrayList<Address>();
        // Every view lookup after this point finds its view in the main layout.
        setContentView(R.layout.main);

        // The offer banner appears only when banner_enabled is exactly "1". The image is fetched
        // by store id through the Volley image loader, and the close button hides the whole frame.
        if(getString(R.string.banner_enabled).equals("1")) {
            offerLayout = (FrameLayout) findViewById(R.id.offer);
            offerLayout.setVisibility(View.VISIBLE);
            offerImg = (NetworkImageView) findViewById(R.id.offer_img);
            offerLayout = (FrameLayout) findViewById(R.id.offer);
            closeOffer = (Button) findViewById(R.id.close_offer);
            offerImg.setImageUrl("http://live.example/qae/offers/" + getString
                            (R.string.store_id) + ".png",
                    AppController.getInstance().getImageLoader());
            closeOffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerLayout.setVisibility(View.GONE);
                }
            });
        }


        if(businessType==1)
        {
            RelativeLayout br = (RelativeLayout) findViewById(R.id.mainrl);
            br.setBackgroundResource(R.drawable.hotel_bg);
        }


        // Back and outside touches cannot close the dialog, so only the Cancel button added below,
        // or code, dismisses it.
        dlog = new ProgressDialog(this);
        dlog.setIndeterminate(true);
        dlog.setMessage("Loading...");
        dlog.setCancelable(false);
        dlog.setCanceledOnTouchOutside(false);
        Drawable d = getResources().getDrawable(R.drawable.delivery_animation);
        dlog.setIndeterminateDrawable(d);
        myPrefs = this.getSharedPreferences("myPrefs_p", MODE_PRIVATE);
        prefsEditor = myPrefs.edit();

        Intent intent = getIntent();
        // Read the extra once, and only for a fresh launch.
        if (intent.hasExtra("notification_id")) {

            int flags = getIntent().getFlags();

            // ignore the extra when the activity is relaunched from recents
            if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                Bundle b = intent.getExtras();

                notificationId = b.getInt("notification_id");
            }
        }

        if (notificationId > 0)
            sendNotificationId();


        // finish() does not stop onCreate; the rest of setup still runs before the activity
        // closes.
        if (!Tools.checkGooglePlayServiceAvailability(this, -1)) {
            Toast.makeText(this, getString(R.string.no_google_play), Toast.LENGTH_SHORT).show();
            finish();
        }
        storePrefs = getSharedPreferences("store_prefs", Context.MODE_PRIVATE);
        // The saved language name becomes the locale; with no saved name, "Ελληνικά" gives "el".
        setLocale(myPrefs.getString("languagName", "Ελληνικά"));
        // -5 marks a missing key, so firstOpen is written once, in seconds since the epoch;
        // deleteFiles also overwrites it.
        if (myPrefs.getLong("firstOpen", -5) == -5) {
            prefsEditor.putLong("firstOpen", new Date().getTime() / 1000);
            prefsEditor.commit();
        }
        // If loading fails, the error is logged and user stays null.
        try {
            user = (User) Tools.loadObj(this, "User");
        } catch (Exception e) {
            Log.e("setting.class", "" + e);

        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainrl);


        profileBtn = (ImageView) findViewById(R.id.profile);
        mapBtn = (ImageView) findViewById(R.id.map);
        favoritesBtn = (ImageView) findViewById(R.id.favorites);
        orderBtn = (ImageView) findViewById(R.id.order);
        settingsBtn = (ImageView) findViewById(R.id.settings);
        mainImg = (ImageView) findViewById(R.id.mainImg);
        profile = new Profile();
        map = new Map();
        favorites = new Favorites();
        orders = new Orders();
        settings = new Settings();
        // Profile is current until a button or startDefaultFragment changes it.
        currentFragment = profile;


        // Within this class, dlog is first shown by gsd's onPreExecute, so gsd is already assigned
        // whenever Cancel can be pressed.
        DialogInterface.OnClickListener cancelBtn = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                gsd.cancel(true);
                dlog.dismiss();
            }
        };
        dlog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", cancelBtn);

        enableButtons();

    }



           /**
            * Returns false when external storage is not mounted or when anything throws, and true
            * otherwise, including when .nomedia already exists. It writes a one-byte file and does
            * not create the directory, so a missing directory makes FileOutputStream throw and the
            * result false.
            */
           public boolean writeNoMediaFile(String directoryPath) {
               boolean result = true;

               String state = Environment.getExternalStorageState();
               boolean mExternalStorageWriteable = Environment.MEDIA_MOUNTED.equals(state);

               try {
                   if (mExternalStorageWriteable) {
                       File noMediaFile = new File(directoryPath, ".nomedia");

                                      if (!noMediaFile.exists()) {
                            FileOutputStream outputStream = new FileOutputStream(
                                   noMediaFile);

                           outputStream.write(0);
                   outputStream.close();
            }
                   } else {
                               result = false;
                           }
               } catch (Exception e) {

                       result = false;
                  }

             return result;
           }

    /**
     * Attaches imgListener to all five bar buttons; disableButtons removes it, so taps are then
     * ignored while the icons stay.
     */
    public void enableButtons() {
        profileBtn.setOnClickListener(imgListener);
        mapBtn.setOnClickListener(imgListener);
        favoritesBtn.setOnClickListener(imgListener);
        orderBtn.setOnClickListener(imgListener);
        settingsBtn.setOnClickListener(imgListener);
    }

    public void disableButtons() {
        profileBtn.setOnClickListener(null);
        mapBtn.setOnClickListener(null);
        favoritesBtn.setOnClickListener(null);
        orderBtn.setOnClickListener(null);
        settingsBtn.setOnClickListener(null);
    }

    /**
     * Reloads the saved user on every tap. A user with no addresses is always sent to Settings.
     * With no user, only Profile is blocked, and only until a substore is stored. Otherwise the
     * tapped icon is highlighted and its fragment is shown.
     */
    final View.OnClickListener imgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                user = (User) Tools.loadObj(Main.this, "User");
            } catch (Exception e) {
                Log.e("setting.class", "" + e);
            }
            if (user != null) {

                if (user.getAddresses().size() == 0) {
                    Toast.makeText(Main.this, getString(R.string.address_warning), Toast.LENGTH_SHORT).show();
                    enableSettings();
                    return;
                }


            }
            else {
                // -1 means no substore has been stored; downloadStartObj stores one automatically
                // when exactly one exists.
                if (storePrefs.getInt("substore_id", -1) == -1 && v == profileBtn) {
                    Toast.makeText(Main.this, getString(R.string.select_substore), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            resetImageIcons(v);
            if (v == profileBtn) {
                currentFragment = profile;
                profileBtn.setImageResource(R.drawable.profilep);
            } else if (v == mapBtn) {
                currentFragment = map;
                mapBtn.setImageResource(R.drawable.mapp);
            } else if (v == favoritesBtn) {
                currentFragment = favorites;
                favoritesBtn.setImageResource(R.drawable.favoritesp);
            } else if (v == orderBtn) {
                currentFragment = orders;
                orderBtn.setImageResource(R.drawable.ordersp);
            } else if (v == settingsBtn) {
                currentFragment = settings;
                settingsBtn.setImageResource(R.drawable.settingsp);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Tapping the screen already shown changes only the icons; replace runs only for a
            // fragment that is not added.
            if (!currentFragment.isAdded()) {
                fragmentTransaction.replace(R.id.content_layout, currentFragment).commitAllowingStateLoss();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the start-data download and login can run again each time
        // the activity returns.
        checkLocation();


        clearVolleyCache();
        // The refresh comes after checkLocation, so a download started there uses the location
        // from onCreate or from the previous resume.
        location  = getLocation();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Stores whatever WifiInfo reports as the MAC address into macAddress.
     */
    public void getMac() {
        WifiManager wimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wimanager.getConnectionInfo();
        macAddress = winfo.getMacAddress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later calls to getIntent return this intent, but the notification check in onCreate does
        // not run again for it.
        setIntent(intent);
    }



    /**
     * Clears Volley's cache at most once an hour: 60 * 1000 * 60 = 3,600,000 ms. On first use
     * last_open is 0, so the cache is cleared and the time recorded; a call 30 minutes later does
     * nothing.
     */
    public void clearVolleyCache() {
        long now = Calendar.getInstance().getTimeInMillis();
        long last = myPrefs.getLong("last_open", 0);
        if (now - last > 60 * 1000 * 60) {
            SharedPreferences.Editor prefs_editor = myPrefs.edit();
            prefs_editor.putLong("last_open", now);
            prefs_editor.commit();
            AppController.getInstance().getRequestQueue().getCache().clear();
        }
    }

    /**
     * Runs its body once per install, guarded by the "clear" flag. It saves a null User, deletes
     * the store folder, and recreates it with an empty .nomedia. The flag is committed before the
     * work, so an exception inside is not retried.
     */
    public void clear() {
        boolean cleared = myPrefs.getBoolean("clear", false);
        if (!cleared) {
            prefsEditor.putBoolean("clear", true);
            prefsEditor.commit();

            try {
                Tools.saveObj(null, this, "User");
                File dir = new File(Tools.get_directory(getBaseContext()) + "/" + Params.getFolder() + "/" + Integer
                        .parseInt(getString(R.string.store_id)));
                deleteRecursive(dir);
                String NOMEDIA_FILE = ".nomedia";
                dir.mkdirs();
                File noMedia = new File(dir, NOMEDIA_FILE);
                if (!noMedia.exists()) {
                    try {
                        noMedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void deleteRecursive(File fileOrDirectory) {
        // Depth-first, children before the parent, because File.delete cannot remove a directory
        // that still has entries.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * Highlights Settings, resets the other icons and commits a slide transition; state loss is
     * allowed because callers may run after the state is saved.
     */
    public void enableSettings() {

        currentFragment = settings;
        settingsBtn.setImageResource(R.drawable.settingsp);

        profileBtn.setImageResource(R.drawable.profile);
        mapBtn.setImageResource(R.drawable.map);
        orderBtn.setImageResource(R.drawable.orders);
        favoritesBtn.setImageResource(R.drawable.favorites);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        fragmentTransaction.replace(R.id.content_layout, currentFragment).commitAllowingStateLoss();

    }

    /**
     * Changes only currentFragment and the icons, with no transaction; callers commit the fragment
     * themselves.
     */
    public void enableProfile() {

        currentFragment = profile;
        profileBtn.setImageResource(R.drawable.profilep);
        favoritesBtn.setImageResource(R.drawable.favorites);
        mapBtn.setImageResource(R.drawable.map);
        orderBtn.setImageResource(R.drawable.orders);
        settingsBtn.setImageResource(R.drawable.settings);
    }

    /**
     * Like enableSettings but for the map, highlighting its icon and committing the same slide
     * transition.
     */
    public void enableMap() {
        currentFragment = map;
        profileBtn.setImageResource(R.drawable.profile);
        mapBtn.setImageResource(R.drawable.mapp);
        favoritesBtn.setImageResource(R.drawable.favorites);
        orderBtn.setImageResource(R.drawable.orders);
        settingsBtn.setImageResource(R.drawable.settings);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_layout, currentFragment).commitAllowingStateLoss();
    }


    /**
     * Resets all five icons to their unselected images; the caller then highlights one.
     */
    public void resetImageIcons(View v) {
        profileBtn.setImageResource(R.drawable.profile);
        mapBtn.setImageResource(R.drawable.map);
        favoritesBtn.setImageResource(R.drawable.favorites);
        orderBtn.setImageResource(R.drawable.orders);
        settingsBtn.setImageResource(R.drawable.settings);
    }

    /**
     * Order matters: clear recreates the store folder when it runs, and deleteFiles then judges
     * that folder's age before the download refills it.
     */
    private void downloadStartObj() {
        clear();
        deleteFiles();
        gsd = new GetStartData(getBaseContext(), Params.getBaseLink(), Integer.parseInt(getString(R.string.store_id)), macAddress, location, versionCode) {
            @Override
            protected void onPreExecute() {
                dlog.show();
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only "bad_location" and "bad version" close the activity. Any other String skips
                // saving and login but still reaches the full-screen image step below.
                if(result instanceof  String)
                {
                    if(result.equals("bad_location"))
                    {
                        Toast.makeText(Main.this, getString(R.string.location_error), Toast.LENGTH_LONG).show();
                        dlog.dismiss();
                        finish();
                    }
                    else if(result.equals("bad version"))
                    {
                        Toast.makeText(Main.this, getString(R.string.bad_version), Toast.LENGTH_LONG).show();
                        dlog.dismiss();
                        finish();
                    }
                }
                else {
                    GenObject.setStartObj((StartObject) result);
                    try
                    {
                        mainImg.setImageDrawable(Tools.getImage(Tools.get_directory(getBaseContext()) + "/" + Params.getFolder() + "/" + Integer.parseInt(getString(R.string.store_id)) + "/" + "main.jpg", getBaseContext().getResources()));
                    } catch (Exception e) {
                        Log.e("exc", "" + e);
                    }
                    // Must be saved before logIn runs, because the login result loads
                    // "generalObject" to find the default language.
                    Tools.saveObj(GenObject, getBaseContext(), "generalObject");
                    try {
                        // With exactly one substore it is selected automatically; with more, the
                        // user must pick one before Profile opens.
                        if (GenObject.getStartObj().getSubStores().size() == 1) {
                            SharedPreferences.Editor editor = storePrefs.edit();

                            editor.putInt("substore_id", GenObject.getStartObj().getSubStores().get(0).getSubstore_id());

                            editor.commit();
                        }
                        if(GenObject.getStartObj().getStore().isPushEnabled()) {
                            prefsEditor.putBoolean("push_enabled", true);
                            prefsEditor.commit();

                        }

                        // Type 0 shows a screen at once and logs in only after OneSignal reports
                        // ids, so hwId is set first. Type 1 logs in straight away. Either way the
                        // login result calls startDefaultFragment again with the new user.
                        if(businessType==0) {
                            startDefaultFragment();
                            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                                @Override
                                public void idsAvailable(String userId, String registrationId) {
                                    hwId = userId;
                                    logIn(GenObject.getStartObj().getGeneratedUser(), GenObject.getStartObj().getGeneratedPass());

                                }
                            });
                        }
                        else if(businessType==1)
                        {
                            logIn(GenObject.getStartObj().getGeneratedUser(), GenObject.getStartObj().getGeneratedPass());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }



                fullScreenView = (ImageView) findViewById(R.id.full_screen_view);

                // Runs for every result, including the error strings, after the branches above.
                Picasso.with(getApplication()).load(gsd.getImage_full_screen()).fit().into(fullScreenView);
                fullScreenView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        fullScreenView.setVisibility(View.GONE);
                    }
                });

                // Hides the image after 5000 ms even if it was never tapped.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fullScreenView.setVisibility(View.GONE);

                    }
                }, 5000);

            }
        };
        // Offline, only an error toast appears; the task does not run and dlog is not shown.
        if (Tools.isOnline(getBaseContext())) {

            gsd.execute();


        } else
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();


    }

    /**
     * Picks the first screen. Type 0 uses the map when there is no user and no substore, Settings
     * when the user has no addresses, and Profile otherwise. Type 1 always uses Profile. Every
     * path dismisses the loading dialog. It runs when the start data or the login arrive, which
     * may be after the activity's state was saved, so its commits allow state loss.
     */
    private void startDefaultFragment() {

        if (businessType == 0) {
            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;
            // -1 means no substore has been chosen yet.
            int substore_id = storePrefs.getInt("substore_id", -1);

            if (user == null) {
                if (substore_id == -1) {
                    enableMap();


                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = map;
                    fragmentTransaction.replace(R.id.content_layout, currentFragment).commitAllowingStateLoss();
                    dlog.dismiss();
                } else {
                    // Only the profile icon is set here; the other icons keep whatever they showed
                    // before.
                    profileBtn.setImageResource(R.drawable.profilep);

                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = profile;
                    fragmentTransaction.replace(R.id.content_layout, currentFragment).commitAllowingStateLoss();
                    dlog.dismiss();
                }

            } else {
                if (user.getAddresses().size() == 0) {
                    Toast.makeText(this, getString(R.string.address_warning), Toast.LENGTH_SHORT).show();
                    enableSettings();
                    dlog.dismiss();
                    return;
                }
                enableProfile();


                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // A new Profile: the one shown before the login is not created again by replace, and only
                // its creation picks the user's address (addressId) and that address's categories.
                currentFragment = profile = new Profile();
                fragmentTransaction.replace(R.id.content_layout, currentFragment).commitAllowingStateLoss();
                dlog.dismiss();
            }
        }

        else if(businessType==1)
        {


            profileBtn.setImageResource(R.drawable.profilep);


            FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                currentFragment = profile;
                fragmentTransaction.replace(R.id.content_layout, currentFragment).commitAllowingStateLoss();
                dlog.dismiss();
            }

        }


    /**
     * Maps six names to language codes, and any other name gives "en"; for example "Deutsch" gives
     * "de". It updates the default locale and the base context's resources. Views that already
     * exist keep their text, which is why showLng calls reload afterwards.
     */
    private void setLocale(String lang) {

        String loc = "en";
        if (lang.equals("Русский"))
            loc = "ru";
        else if (lang.equals("Deutsch"))
            loc = "de";
        else if (lang.equals("Ελληνικά"))
            loc = "el";
        else if (lang.equals("Español"))
            loc = "es";
        else if (lang.equals("Français"))
            loc = "fr";
        else if (lang.equals("Italiano"))
            loc = "it";
        Locale myLocale = new Locale(loc);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Does not recurse into subdirectories named "thumbs", and calls plain delete on them instead.
     * If such a directory is not empty, it and its parent remain. Returns whether path itself was
     * deleted, and false when path did not exist.
     */
    public static boolean delete(File path) {
        if (path.exists()) {
            File files[] = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && !(files[i].getName().equals("thumbs"))) {
                    delete(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Only online. It deletes the store folder when it was last modified more than 3600 s ago, and
     * resets firstOpen. For example, 3700 s gives a delete and 3000 s keeps it. A missing folder
     * reports 0 as its modification time and so counts as old.
     */
    private void deleteFiles() {

        if (Tools.isOnline(getBaseContext())) {
            File dir = new File(Tools.get_directory(getBaseContext()) + "/" + Params.getFolder() + "/" + Integer
                    .parseInt(getString(R.string.store_id)));
            Date lastModDate = new Date(dir.lastModified());
            File mFolder = new File(Tools.get_directory(getBaseContext()) + "/" + Params.getFolder() + "/" + Integer
                    .parseInt(getString(R.string.store_id)) + "/");
            Date now = new Date();
            if (((now.getTime()) / 1000 - (lastModDate.getTime()) / 1000) > 3600) {
                prefsEditor.putLong("firstOpen", new Date().getTime() / 1000);
                prefsEditor.commit();
                delete(mFolder);

            }
        }
    }

    /**
     * Builds the title list from the saved start data. Picking an entry stores languagId, index
     * and languagName, sets the request language and locale, then recreates the current screen.
     */
    public void showLng(View v) {
        final String[] lngArray = new String[GenObject.getStartObj().getLng().size()];
        for (int i = 0; i < GenObject.getStartObj().getLng().size(); i++) {
            lngArray[i] = GenObject.getStartObj().getLng().get(i).getTitle();
        }
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.lngdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ListView langList = (ListView) dialog.findViewById(R.id.languageList);
        LanguageAdapter adapter = new LanguageAdapter(this, R.layout.language_list_item, lngArray);
        langList.setAdapter(adapter);
        langList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                prefsEditor.putInt("languagId", GenObject.getStartObj().getLng().get(position).getLangId());
                prefsEditor.putInt("index", position);
                prefsEditor.putString("languagName", GenObject.getStartObj().getLng().get(position).getTitle());
                prefsEditor.commit();
                Params.setLangId(GenObject.getStartObj().getLng().get(position).getLangId());
                setLocale(GenObject.getStartObj().getLng().get(position).getTitle());

                reload();
            }
        });
        dialog.show();
    }

    /**
     * Creates a new instance of the current fragment's type so that it inflates under the new
     * locale. If no type matches, an empty Fragment is used. This commit does not allow state
     * loss, unlike the others in this activity.
     */
    private void reload() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment temp = new Fragment();
        if (currentFragment instanceof Profile)
            temp = new Profile();
        else if (currentFragment instanceof Map)
            temp = new Map();
        else if (currentFragment instanceof Favorites)
            temp = new Favorites();
        else if (currentFragment instanceof Orders)
            temp = new Orders();
        else if (currentFragment instanceof Settings)
            temp = new Settings();

        fragmentTransaction.replace(R.id.content_layout, temp).commit();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.leave_app));
        // Leaving requires confirmation; OK runs the default back handling.
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Main.super.onBackPressed();
            }
        });
        // Cancel only closes the dialog, and the activity stays open.
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();


    }

    /**
     * On KitKat and later it reads LOCATION_MODE. If that setting is missing, the mode stays 0,
     * which equals LOCATION_MODE_OFF, so the result is false. Earlier versions count location as
     * enabled when the allowed-providers string is not empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);

            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }


    /**
     * When location is off, the dialog either opens the location settings screen, where returning
     * triggers onResume and this check again, or closes the activity. Below M, permissions are
     * granted at install, so the download starts directly.
     */
    public void checkLocation() {
        if (!isLocationEnabled(this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.no_location));
            dialog.setPositiveButton(getString(R.string.location_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);

                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            dialog.show();
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();


            } else {
                enableProfile();
                downloadStartObj();
            }
        }


    }


    /**
     * Reports the notification id from the launching intent. The result is ignored and no dialog
     * is shown; offline, it only shows a toast.
     */
    private void sendNotificationId() {
        SendNotificationId task = new SendNotificationId(this, Params.getBaseLink(), notificationId) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };

        if (Tools.isOnline(this)) {
            task.execute();
        } else
            Toast.makeText(this, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
    }





    public void checkPermissions() {
        // Downloads only when all five permissions are already granted; otherwise it asks for all
        // five and waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Main.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Main.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
        {
            downloadStartObj();
        } else {
            mAllPermissionRequest = PermissionUtil.with(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS)
                    .ask(REQUEST_CODE_ALL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mAllPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = true;

        // A single denial closes the activity. An empty grantResults array contains no denial, so
        // it counts as granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                isGranted = false;
        }
        if (isGranted) {
            downloadStartObj();
        } else finish();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }





    /**
     * A null result leaves the state unchanged. Otherwise the user is saved and kept, the default
     * screen is picked again, and the push language is sent.
     */
    private void logIn(String usname, String pass) {
        Login lgn = new Login(this, Params.getBaseLink(), pass, usname, Integer.parseInt(getString(R.string.store_id)), 1) {
            @Override
            protected void onPreExecute() {
                dlog.show();
            }

            @Override
            protected void onPostExecute(Object result) {
                dlog.dismiss();
                if (result != null) {
                    User usr = (User) result;

                    Tools.saveObj(usr,Main.this,"User");
                    user = usr;
                    GeneralObject gen = (GeneralObject) Tools.loadObj(Main.this,"generalObject");
                    startDefaultFragment();
                    // The push language is the user's chosen one, else the first language in the
                    // saved start data. This needs the "generalObject" saved earlier by downloadStartObj.
                    updatePushLanguage(myPrefs.getInt("languagId", gen.getStartObj().getLng().get(0).getLangId()));
                }
                super.onPostExecute(result);
            }
        };

        if (Tools.isOnline(this)) {
            lgn.execute();
        } else
            Toast.makeText(this, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the current user's credentials, so it needs user to be set. Only the result "success"
     * records push_inited.
     */
    public void updatePushLanguage(int langId) {
        LanguagePushUpdate task = new LanguagePushUpdate(this, Params.getBaseLink(), langId, user.getUsername(), user.getPassword()) {
            @Override
            protected void onPreExecute() {
                dlog.show();
            }

            @Override
            protected void onPostExecute(Object result) {
                dlog.dismiss();

                if (result.equals("success")) {
                    prefsEditor.putBoolean("push_inited",true);
                    prefsEditor.commit();
                }
                super.onPostExecute(result);
            }
        };

        if (Tools.isOnline(this)) {
            task.execute();
        } else
            Toast.makeText(this, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs both location permissions. It uses the network provider's last known fix; a null fix
     * makes getLatitude throw, which is caught, so the result is (-1,-1), the same as without
     * permission.
     */
    private LatLng getLocation()
    {
        LocationManager locationManager= (LocationManager)getBaseContext().getSystemService(Context.LOCATION_SERVICE);

        LatLng glatlng=null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.
                        ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            Location cur_location=  locationManager.getLastKnownLocation(LocationManager.
                    NETWORK_PROVIDER);
            glatlng =new LatLng(-1,-1);
            try {
                glatlng = new LatLng(cur_location.getLatitude(), cur_location.getLongitude());

            } catch (NullPointerException e) {


            }
        }

        if (glatlng==null)
            glatlng = new LatLng(-1, -1);
        return glatlng;
    }

}
