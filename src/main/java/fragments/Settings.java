/*
 * Builds the settings screen: language choice, login, registration and profile update,
 * delivery-address management with a map picker, a hotel-guest form and an about page.
 * onCreateView loads the saved User and GeneralObject through Tools.loadObj and wires every click
 * listener. Server calls are anonymous subclasses of request tasks; their onPostExecute hands a
 * returned User to finishUserData, which stores it and refreshes the buttons. The address dialogs
 * chain from initAddressesDialog to the add or modify dialog and then to the map dialog. Two
 * background geocoding tasks fill the shared fields lat, lon, foundAddress, postalString, city,
 * region and correct, which checkAddress, submitAddress and modifyAddress then read.
 */
package fragments;

import activities.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quick.and.easy.demo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import list.adapters.AddressesAdapter;
import list.adapters.LanguageAdapter;

import objects.FontUtils;
import objects.GeneralObject;
import objects.Language;
import objects.Params;
import objects.User;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.AddAddress;
import requests.CheckAddress;
import requests.LanguagePushUpdate;
import requests.Login;
import requests.ModifyAddress;
import requests.RegisterUser;
import requests.UpdateUserData;

import utilities.Tools;

/**
 * Implements OnItemClickListener so the list in the addresses dialog reports a tapped row back to
 * this fragment's onItemClick, which selects that address.
 */
public class Settings extends Fragment implements OnItemClickListener{
	
	private TextView loginBtn,registerBtn,logoutUser,languages,addressesBt;
	/**
	 * Created in initAddressesDialog. submitAddress and modifyAddress call notifyDataSetChanged on
	 * it after the server accepts a change, so the open list shows the updated User addresses.
	 */
	AddressesAdapter adapter;
	private RelativeLayout registerRl,settingsRl, tableRl;
	private ListView languageList;
	/**
	 * Starts as an empty instance and is replaced by the object saved under "generalObject"; its
	 * StartObj language list feeds the language picker.
	 */
	private GeneralObject genObject=new GeneralObject();
	private EditText usname,pass,password,repassword,userName,first_name,last_name,email,mobile_phone,phone, tableNumberEditText;
	private TextView titleUpdateRegister, titletable;
	private Button closeRegPopup,closeLoginPopup,submitUserData, submitLgn, submitTableNumber;
	private SharedPreferences myPrefs;
	private ImageView closePopupTable;
	/**
	 * Password typed during this session's login, registration or update. finishUserData copies it
	 * into the returned User before saving, and later requests read it back through
	 * user.getPassword().
	 */
	private String passwordStr=null;
	/**
	 * Null means nobody is logged in. Many branches below, including the button labels,
	 * enableButtons and submitUserData, switch on this.
	 */
	private User user=null;
	/**
	 * One shared progress dialog that every server request shows in onPreExecute and dismisses in
	 * onPostExecute.
	 */
	private ProgressDialog dlog;
	private TextView about;
	private ScrollView scroll;
	private Context context;

	Editor prefsEditor;
	
	private int languageId;
	
	SharedPreferences storePrefs;

	
	/**
	 * Parsed from the business_type string resource. A value of 1 turns on hotel mode in initMode;
	 * 0 shows the logout and addresses controls once a user is loaded.
	 */
	int businessType;
		
	/**
	 * Kept in fields so that task callbacks and other dialogs can dismiss them later, for example
	 * checkAddress closing addressDialog on success.
	 */
	Dialog addressesDialog, addressDialog, addAddressDialog;
	EditText addressInDialog;
	GoogleMap map;
	
	/**
	 * The currently chosen coordinate. It starts from store_prefs and is then overwritten by a map
	 * tap, by a forward-geocode result or by the address being modified. checkAddress,
	 * submitAddress and modifyAddress read it.
	 */
	double lon=0,lat=0;
	/**
	 * Filled by the geocode parsers from the postal_code component. It is reset to empty only when
	 * the reverse lookup fails to parse.
	 */
	public String postalString="";
	String addressText="";
	/**
	 * True only after the most recent geocode lookup found an address. The map dialog's OK button
	 * refuses to continue while it is false.
	 */
	boolean correct=false;
	ProgressDialog prog;
	/**
	 * tmpaddress holds the search text, captured on the UI thread before the forward lookup.
	 * foundAddress holds the formatted address of the first geocode result; an empty value means
	 * the reverse lookup found nothing.
	 */
	String tmpaddress="",foundAddress="";
	/**
	 * Address components from the reverse lookup. city and region are also sent with new and
	 * modified addresses; streetNum starts as "0" until a street_number component is seen.
	 */
	String city="", region="", street="", streetNum="0";
	
	/**
	 * Two-letter locale code, read from "selected_lang". It is passed as the language parameter of
	 * geocode requests and chooses which about page to load.
	 */
	String selectedLocale;
	
	private View settingsView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		settingsView= inflater.inflate(R.layout.fragment_settings, container, false);
		// The business_type resource must hold an integer string, or parseInt throws and the
		// screen fails to build.
		businessType=Integer.parseInt(getActivity().getString(R.string.business_type));
		// Runs before the account views are looked up. In hotel mode it hides login, register,
		// logout and addresses, although the listeners below are still attached.
		initMode(settingsView);
		context=getActivity();
		
		// Coordinates are stored as floats and default to 0 when nothing has been saved.
		storePrefs=getActivity().getSharedPreferences("store_prefs", Context.MODE_PRIVATE);
		lat=storePrefs.getFloat("lat", 0);
		lon=storePrefs.getFloat("lon", 0);
		
		prog=new ProgressDialog(getActivity());
		
		scroll=(ScrollView)settingsView.findViewById(R.id.scroll);
		about=(TextView)settingsView.findViewById(R.id.about);
		titletable=(TextView)settingsView.findViewById(R.id.title_table);
		logoutUser=(TextView)settingsView.findViewById(R.id.logoutUser);
		addressesBt=(TextView)settingsView.findViewById(R.id.addresses);
		loginBtn=(TextView)settingsView.findViewById(R.id.logInBtn);
		registerBtn=(TextView)settingsView.findViewById(R.id.registerBtn);
		settingsRl=(RelativeLayout)settingsView.findViewById(R.id.settingsRl);
		registerRl=(RelativeLayout)settingsView.findViewById(R.id.registerRl);
		languages=(TextView)settingsView.findViewById(R.id.languages);
		languageList=(ListView)settingsView.findViewById(R.id.languageList);
		tableRl=(RelativeLayout)settingsView.findViewById(R.id.tableRl);
		submitTableNumber=(Button)settingsView.findViewById(R.id.submitTableNumber);
		tableNumberEditText=(EditText)settingsView.findViewById(R.id.tableNumberEditText);
			closePopupTable=(ImageView)settingsView.findViewById(R.id.closePopupTable);
		
		final TextView languageTxt=(TextView)settingsView.findViewById(R.id.languageTxt);
		final TextView accountTxt=(TextView)settingsView.findViewById(R.id.accountTxt);
		
		// myPrefs holds the language keys languagId, index, languagName and selected_lang, plus
		// the push_inited flag.
		myPrefs = getActivity().getSharedPreferences("myPrefs_p", getActivity().MODE_PRIVATE);
		prefsEditor= myPrefs.edit();
		
		LayoutInflater infl=getLayoutInflater(savedInstanceState);
		
		// setLocale uses prefsEditor and context, which is why both are assigned above. The
		// default title maps to "el" in setLocale.
		setLocale(myPrefs.getString("languagName","Ελληνικά"));
		
		// Read after setLocale has just written "selected_lang", so it matches the language
		// applied above.
		selectedLocale=myPrefs.getString("selected_lang", "el");
		
		dlog=new ProgressDialog(getActivity());
		dlog.setIndeterminate(true);
		dlog.setMessage("Loading...");
		dlog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.delivery_animation));
		
		// A missing or unreadable saved user is only logged; user stays null and the screen starts
		// in logged-out mode.
		try{
			user=(User) Tools.loadObj(context, "User");
		}catch(Exception e){
			Log.e("setting.class",""+e);
		}

		// The second button's label depends on isEmployee: 0 offers a profile change, 1 a table
		// number and 2 a room number. Other values keep the layout's text.
		if(user!=null){
			loginBtn.setText(getResources().getString(R.string.userAccount)+" "+user.getFirst_name()+" "+user.getLast_name());
			if(user.getIsEmployee()==0){
				registerBtn.setText(getResources().getString(R.string.changeData));
			}else if(user.getIsEmployee()==1){
				registerBtn.setText(getResources().getString(R.string.tableNumber));
			}else if(user.getIsEmployee()==2){
				registerBtn.setText(getResources().getString(R.string.roomnumber));
			}
			// Only business type 0 shows logout and addresses. It also disables the login button,
			// because a user is already loaded.
			if(businessType==0){
				logoutUser.setVisibility(View.VISIBLE);
				addressesBt.setVisibility(View.VISIBLE);
				loginBtn.setEnabled(false);				
			}
		}
		
		try{
			genObject=(GeneralObject) Tools.loadObj(context, "generalObject");			
		}catch(Exception e){
			Log.e("genobject setting.class",""+e);
		}
		
		try{
			// The first language in the list is the default id. If genObject has no language list,
			// the exception is logged and languageId stays 0.
			languageId=myPrefs.getInt("languagId", genObject.getStartObj().getLng().get(0).getLangId());
		}catch(Exception e){
			Log.e("genobject setting.class",""+e);
		}
				
		// Scrolls to the top because the language list is an overlay placed at the top of the
		// screen.
		languages.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scroll.fullScroll(View.FOCUS_UP);
				languageList.setVisibility(View.VISIBLE);
			}
		});
		
		// The titles array is built in the same order as getLng(), so a list position in
		// onItemClick indexes the same Language object.
		String[] lngArray=new String[genObject.getStartObj().getLng().size()];	
		for (int i = 0; i < genObject.getStartObj().getLng().size(); i++) {
			lngArray[i]=genObject.getStartObj().getLng().get(i).getTitle();				
		}
		
		LanguageAdapter adapter=new LanguageAdapter(context, R.layout.language_list_item, lngArray );		
		languageList.setAdapter(adapter);		
		
		languages.setText(myPrefs.getString("languagName", "Ελληνικά"));
		
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Stores the chosen language's id, position and title, sets Params' language id,
			// re-labels the visible texts and switches the app locale. It then rebuilds the
			// fragment. For a logged-in user it also tells the server which language to use for
			// push messages.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final int itemPosition = position;
				languageList.setVisibility(View.INVISIBLE);			
				
				prefsEditor.putInt("languagId", genObject.getStartObj().getLng().get(itemPosition).getLangId());
				prefsEditor.putInt("index", itemPosition);
				prefsEditor.putString("languagName", genObject.getStartObj().getLng().get(itemPosition).getTitle());
				prefsEditor.commit();
				
				Params.setLangId(genObject.getStartObj().getLng().get(itemPosition).getLangId());
				
				languages.setText(genObject.getStartObj().getLng().get(itemPosition).getTitle());
				
				languageTxt.setText(getResources().getString(R.string.language));
				accountTxt.setText(getResources().getString(R.string.account));
				
				// Relabels the logged-out buttons. It is skipped when logged in, because those
				// labels show the user's name and role.
				if(user==null){
					logoutUser.setText(getResources().getString(R.string.logout));
					loginBtn.setText(getResources().getString(R.string.login));
					registerBtn.setText(getResources().getString(R.string.register));
					submitUserData.setText(getResources().getString(R.string.register));
				}
				
				// setLocale maps the title to a locale code. A title it does not recognize falls
				// back to "en".
				setLocale(genObject.getStartObj().getLng().get(itemPosition).getTitle());
				
				// Replaces this fragment with a new Settings instance, so every view is inflated
				// again with strings from the new locale.
				reload();
				if(user!=null){
					updatePushLanguage(genObject.getStartObj().getLng().get(itemPosition).getLangId());
				}
			}
		});
		

		// The login and user-update layouts are inflated into the overlay containers settingsRl
		// and registerRl. This must happen before the findViewById calls below, which search
		// settingsView for their fields.
		View child1 = infl.inflate(R.layout.dialog_login, settingsRl, false);
	    settingsRl.addView(child1);
		
		View child=infl.inflate(R.layout.dialog_user_update, registerRl, false);
		registerRl.addView(child);	 
		
		password=(EditText)settingsView.findViewById(R.id.password);
		repassword=(EditText)settingsView.findViewById(R.id.repassword);
		userName=(EditText)settingsView.findViewById(R.id.username);
		first_name=(EditText)settingsView.findViewById(R.id.name);
		last_name=(EditText)settingsView.findViewById(R.id.lastname);
		email=(EditText)settingsView.findViewById(R.id.email);
		mobile_phone=(EditText)settingsView.findViewById(R.id.mobilePhone);
		phone=(EditText)settingsView.findViewById(R.id.phone);
		
		usname=(EditText)settingsView.findViewById(R.id.usernameLgn);
		pass=(EditText)settingsView.findViewById(R.id.passwordLgn);
		
		titleUpdateRegister=(TextView)settingsView.findViewById(R.id.titleUpdateRegister);
		
		closeRegPopup=(Button)settingsView.findViewById(R.id.closeRegPopup);
		closeLoginPopup=(Button)settingsView.findViewById(R.id.closeLoginPopup);
		submitUserData=(Button)settingsView.findViewById(R.id.submitUserData);
		submitLgn=(Button)settingsView.findViewById(R.id.submitLgn);
		
		if(user==null){
			submitUserData.setText(getResources().getString(R.string.register));
		}
		// Logging out saves null under the "User" key, so the next onCreateView also starts logged
		// out. It hides the address controls and re-enables login.
		logoutUser.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				addressesBt.setVisibility(View.GONE);
				logoutUser.setVisibility(View.GONE);
				loginBtn.setText(getResources().getString(R.string.login));
				registerBtn.setText(getResources().getString(R.string.register));	
				loginBtn.setEnabled(true);
				Tools.saveObj(null, context, "User");	
				user=null;
				submitUserData.setText(getResources().getString(R.string.register));
			}
		});
		
		closeRegPopup.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				registerRl.setVisibility(View.INVISIBLE);
				enableButtons();
			}
		});
		
		submitUserData.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				submitUserData();
			}
		});
		
		// When the stored mobile number is empty, zeros are put into the field and into the User,
		// because checkFields rejects an empty mobile field. The table overlay is then hidden and
		// submitUserData runs.
		submitTableNumber.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(user.getMobile_phone().length()==0){
					mobile_phone.setText("0000000000");	
					user.setMobile_phone("00000000");
				}else{
					mobile_phone.setText(user.getMobile_phone());	
				}
				
				tableRl.setVisibility(View.INVISIBLE);
				submitUserData();				
				enableButtons();
				
			}
		});
		
		closePopupTable.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enableButtons();
				tableRl.setVisibility(View.INVISIBLE);
				
			}
		});
		
		// Opens the login overlay with cleared fields. disableButtons keeps the other entries
		// inert until the overlay is closed or finishUserData re-enables them.
		loginBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				settingsRl.setVisibility(View.VISIBLE);				
				usname.setText("");
				pass.setText("");				
				disableButtons();
			}
		});
		
		about.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showAbout();
				
			}
		});
		
		// Shows the register/update overlay. For employee types 1 and 2, it shows the table/room
		// overlay instead.
		registerBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				disableButtons();
				registerRl.setVisibility(View.VISIBLE);
				
	    		// When user is null, getIsEmployee throws a NullPointerException. It is caught and
	    		// logged, so logged-out users go on to the registration form.
	    		try{
	    			if(user.getIsEmployee()==1 || user.getIsEmployee()==2){
	    				registerRl.setVisibility(View.INVISIBLE);
	    			}
	    		}catch(Exception e){
	    			Log.i("Error 392 line settings",""+e);
	    		}
	    		
				// A new account gets an empty, fully editable form. An existing account gets its
				// fields prefilled, with email and username locked because the update request
				// reuses the stored username.
				if(user==null){
					titleUpdateRegister.setText(getResources().getString(R.string.create));
					submitUserData.setText(getResources().getString(R.string.create));
					
					email.setText("");
					phone.setText("");
					password.setText("");
					repassword.setText("");
					userName.setText("");
					first_name.setText("");
					last_name.setText("");
					mobile_phone.setText("");
					email.setEnabled(true);
					userName.setEnabled(true);	
				}else{
					titleUpdateRegister.setText(getResources().getString(R.string.update));
					submitUserData.setText(getResources().getString(R.string.update));
					
					email.setText(user.getEmail());
					phone.setText(user.getPhone());
					password.setText("");
					repassword.setText("");
					userName.setText(user.getUsername());
					first_name.setText(user.getFirst_name());
					last_name.setText(user.getLast_name());
					mobile_phone.setText(user.getMobile_phone());
					email.setEnabled(false);
					userName.setEnabled(false);
				}
				
				
				// The same null-user exception is caught here, so only employees of type 1 or 2
				// get the table/room overlay, and their logout is disabled while it is open.
				try {
					if(user.getIsEmployee()==1){
						titletable.setText(getResources().getString(R.string.tableNumber));
						tableRl.setVisibility(View.VISIBLE);	
						logoutUser.setEnabled(false);
					}
					if(user.getIsEmployee()==2){
						titletable.setText(getResources().getString(R.string.roomnumber));
						tableRl.setVisibility(View.VISIBLE);	
						logoutUser.setEnabled(false);
					}
				} catch (Exception e) {
					Log.i("Error 434 line settings",""+e);
				}
				
			}
		});
		
		submitLgn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				disableButtons();
				// Both username and password must be non-empty before the login request is sent.
				// Otherwise a toast is shown.
				if(usname.getText().length()>0 && pass.getText().length()>0){
					logIn(usname.getText().toString(), pass.getText().toString());					
				}else{
					Toast.makeText(context, getResources().getString(R.string.errorAllFileds), Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
		closeLoginPopup.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				settingsRl.setVisibility(View.INVISIBLE);
				enableButtons();
			}
		});
		
		addressesBt.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				initAddressesDialog();					
			}
		});
				
		FontUtils.setCustomFont(settingsView, getActivity().getAssets());
		
		return settingsView;
	}
	
	/**
	 * In hotel mode (business type 1), shows the guest form and hides every account control. It
	 * restores name, last name and room number from hotel_prefs. Save stores them only when all
	 * three are non-empty, showing the all_fields toast otherwise. Other business types leave the
	 * view untouched.
	 */
	public void initMode(View view){
		if(businessType==1){
			view.findViewById(R.id.hotel_dialog).setVisibility(View.VISIBLE);
			final SharedPreferences hotelPrefs=getActivity().getSharedPreferences("hotel_prefs", Context.MODE_PRIVATE);
			view.findViewById(R.id.logInBtn).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.registerBtn).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.accountTxt).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.logoutUser).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.addresses).setVisibility(View.INVISIBLE);
			
			final EditText hotelName=(EditText) view.findViewById(R.id.hotel_name);
			final EditText hotelLastName=(EditText) view.findViewById(R.id.hotel_lastname);
			final EditText hotelRoomNumber=(EditText) view.findViewById(R.id.hotel_room_number);
			
			hotelName.getText().clear();
			hotelLastName.getText().clear();
			hotelRoomNumber.getText().clear();
			
			hotelName.setText(hotelPrefs.getString("hotel_name", ""));
			hotelLastName.setText(hotelPrefs.getString("hotel_lastname", ""));
			hotelRoomNumber.setText(hotelPrefs.getString("hotel_room_number", ""));
			
			Button saveHotel=(Button) view.findViewById(R.id.save_hotel);
			
			saveHotel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(hotelName.getText().toString().equals(""))
							Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
					else if(hotelLastName.getText().toString().equals(""))
						Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
					else if(hotelRoomNumber.getText().toString().equals(""))
						Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
					else{
						Editor editor=hotelPrefs.edit();
						editor.putString("hotel_name", hotelName.getText().toString());
						editor.putString("hotel_lastname", hotelLastName.getText().toString());
						editor.putString("hotel_room_number", hotelRoomNumber.getText().toString());
						editor.commit();
						Toast.makeText(getActivity(), getString(R.string.save_complete), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}


	/**
	 * MapsInitializer runs before the map dialog can create a MapView. A failure is printed, so
	 * the settings screen still opens.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		try {
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Forward geocoding. The address is URL-encoded as UTF-8 and posted to
	 * Params.getGeocodeLink(), and the response lines are joined into one string. This blocks on
	 * the network, so within this class it runs only from
	 * findLocationByAddressTask.doInBackground.
	 */
	public JSONObject getLocationInfo(String address){
		StringBuilder sb = new StringBuilder();
		try{
			String s=URLEncoder.encode(address, "UTF-8");
			// For example, "Main St 5" is encoded as "Main+St+5", so the query ends with
			// "address=Main+St+5&sensor=false&language=el".
			HttpPost httppost = new HttpPost(Params.getGeocodeLink()+"address="+s+"&sensor=false&language="+selectedLocale);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response=client.execute(httppost);
			HttpEntity entity=response.getEntity();
			InputStream stream = entity.getContent();
			InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");

			BufferedReader br = new BufferedReader(inputStreamReader);
			String line;
			while((line = br.readLine()) != null){
				sb.append(line);
			}
		}catch(ClientProtocolException e){	
			
		}catch(IOException e){
			
		}catch(Exception e){			
			e.printStackTrace();
		}

		// If the request failed, sb is empty and parsing it throws JSONException, so an empty
		// JSONObject is returned. getAddrByWeb then finds no "results" and returns null.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject=new JSONObject(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;		
	}

	/**
	 * Reverse geocoding of a point. For example, (37.98, 23.73) becomes "latlng=37.98,23.73". It
	 * is called from findLocationByLatLonTask.doInBackground.
	 */
	public JSONObject getLocationInfo(LatLng point){
		StringBuilder stringBuilder = new StringBuilder();

		try {

			HttpPost httppost = new HttpPost(Params.getGeocodeLink()+"latlng=" + point.latitude
					+ "," + point.longitude + "&sensor=false&language="+selectedLocale);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");

			BufferedReader br = new BufferedReader(inputStreamReader);
			String line;
			while((line = br.readLine()) != null){
				stringBuilder.append(line);
			}
		}catch(ClientProtocolException e){

		}catch(IOException e){

		}

		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject=new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;		
	}

	/**
	 * Reads the first result of a reverse-geocode response. It puts formatted_address into
	 * foundAddress and walks address_components, dispatching on each component's first type. city
	 * and region are cleared first. Any JSON error, including an empty results array, sets
	 * foundAddress and postalString to "", which the task treats as "no address found".
	 */
	private void getAddrByWebFromLatLon(JSONObject jsonObject) {

		city="";
		region="";
		try {
			JSONArray array = (JSONArray)jsonObject.get("results");
			try {
				String name = array.getJSONObject(0).getString("formatted_address");
				foundAddress=name;
				Address addr = new Address(Locale.getDefault());
				addr.setLatitude(lat);
				addr.setLongitude(lon);
				addr.setAddressLine(0, name != null ? name : "");

	            JSONArray components=array.getJSONObject(0).getJSONArray("address_components");
	            for (int i = 0; i < components.length(); i++) {
	                String type=((JSONObject)components.get(i)).getJSONArray("types").getString(0);
	                if(type.equals("postal_code")){
	                	postalString=((JSONObject)components.get(i)).getString("short_name");	
	                }else if(type.equals("administrative_area_level_3")){
	                	city=((JSONObject)components.get(i)).getString("short_name");
	                }else if(type.equals("locality")){
	                	region=((JSONObject)components.get(i)).getString("short_name");
	                }else if(type.equals("administrative_area_level_5") && region.equals("")){
	                	region=((JSONObject)components.get(i)).getString("short_name");
	                }else if(type.equals("route")){
	            		street=((JSONObject)components.get(i)).getString("short_name");
	            	}else if(type.equals("street_number")){
	            		// short_name may parse as an Integer or a String, and both become text.
	            		// Any other value leaves streetNum unchanged.
	            		if(((JSONObject)components.get(i)).get("short_name") instanceof Integer){
	            			streetNum=String.valueOf(((JSONObject)components.get(i)).getInt("short_name"));
	            		}else if(((JSONObject)components.get(i)).get("short_name") instanceof String){	
	            			streetNum=((JSONObject)components.get(i)).getString("short_name");	            			
	            		}	            		
	            	}
	            }				

			} catch (JSONException e) {		
				foundAddress="";
				postalString="";
				e.printStackTrace();
			} 
		} catch (JSONException e) {
			foundAddress="";
			postalString="";
			e.printStackTrace();
		}
	}

	/**
	 * Reads a forward-geocode response. It takes the first result's geometry location and
	 * formatted address, and parses postal code, city and region as in the reverse parser. city
	 * and region are not cleared first here. The Address is added to res only if every step
	 * succeeded, so an empty res ends in IndexOutOfBoundsException and a null return.
	 */
	private LatLng getAddrByWeb(JSONObject jsonObject) {

		List<Address> res=new ArrayList<Address>();		
		try {
			JSONArray array = (JSONArray)jsonObject.get("results");
			// These locals shadow the lat and lon fields. The fields change only when
			// findLocationByAddressTask copies the returned LatLng.
			Double lon  = new Double(0);
			Double lat  = new Double(0);
			try {
				lon = array.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				lat = array.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

				String name = array.getJSONObject(0).getString("formatted_address");
				foundAddress=name;
				Address addr = new Address(Locale.getDefault());
				addr.setLatitude(lat);
				addr.setLongitude(lon);
				addr.setAddressLine(0, name != null ? name : "");
				JSONArray components=array.getJSONObject(0).getJSONArray("address_components");
	            for (int i = 0; i < components.length(); i++) {
	                String type=((JSONObject)components.get(i)).getJSONArray("types").getString(0);
	                if(type.equals("postal_code")){
	                	postalString=((JSONObject)components.get(i)).getString("short_name");	
	                }else if(type.equals("administrative_area_level_3")){
	                	city=((JSONObject)components.get(i)).getString("short_name");
	                }else if(type.equals("locality")){
	                	region=((JSONObject)components.get(i)).getString("short_name");
	                }else if(type.equals("administrative_area_level_5") && region.equals("")){
	                	region=((JSONObject)components.get(i)).getString("short_name");
	                }
	            }				
				res.add(addr);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		LatLng latLng;
		try{
			latLng=new LatLng(res.get(0).getLatitude(), res.get(0).getLongitude());	
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			latLng=null;
		}

		return latLng;	

	}
	
	/**
	 * Builds the map dialog for picking an address. The MapView sits inside a Dialog, so onCreate
	 * and onResume are forwarded by hand. A map tap runs a reverse lookup, and the find button
	 * runs a forward lookup of the typed text. OK is accepted only after a successful lookup, and
	 * then checkAddress asks the server whether the point is served.
	 */
	public void initAddressdDialog(Bundle savedInstanceState, final TextView address, final TextView postal){
		addressDialog=new Dialog(getActivity());
		addressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_address, null);
		FontUtils.setCustomFont(view, getActivity().getAssets());
		addressDialog.setContentView(view);
		
		MapView mapView=(MapView) addressDialog.findViewById(R.id.address_map);
		
		addressInDialog=(EditText) addressDialog.findViewById(R.id.address_edittext);
		
		Button ok=(Button) addressDialog.findViewById(R.id.ok);
		Button cancel=(Button) addressDialog.findViewById(R.id.cancel);
		Button findOnMap=(Button) addressDialog.findViewById(R.id.find_on_map);
		
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		
		map=mapView.getMap();
		addressInDialog.setSelected(true);
			
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addressDialog.dismiss();				
			}
		});
		
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!correct){
					Toast.makeText(getActivity(), getString(R.string.no_address), Toast.LENGTH_SHORT).show();
				}else{
					checkAddress(lon, lat,address,postal);
					
				}
			}
		});
		
		// A tap clears the previous marker so only one is shown. It stores the point in lat and
		// lon before starting the task, because doInBackground reads those fields.
		map.setOnMapClickListener(new OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				map.clear();
				map.addMarker(new MarkerOptions().position(point));
				try{
					lon=point.longitude;
					lat=point.latitude;

					findLocationByLatLonTask task=new findLocationByLatLonTask();
					task.execute();

					
				
				}catch(Exception e){
					lon=0;
					lat=0;
					addressText="";
					correct=false;
					e.printStackTrace();
				}
				
			}
		});
		
		findOnMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findLocationByAddressTask task=new findLocationByAddressTask();
				task.execute();
				
			}
		});
		
		// getLocation returns (-1,-1) when permission or a last known position is missing, so the
		// camera then centres on that point at zoom 12.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(getLocation(), 12));  
		
		addressDialog.show();
		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		int width=metrics.widthPixels;
		
		// The dialog gets 90% of the screen width; a 1080-pixel-wide screen gives 9*1080/10 = 972
		// pixels.
		addressDialog.getWindow().setLayout(9*width/10, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Sends the lon and lat fields and the store_id resource to the server. On "success", it
	 * copies foundAddress and postalString into the caller's address and postal views and closes
	 * the map dialog. Any other result shows the no_service toast. When offline, nothing is sent
	 * and a retry toast is shown.
	 */
	public void checkAddress(double longitude,double latitude,final TextView address,final TextView postal){
		CheckAddress check=new CheckAddress(Params.getBaseLink(), lon, lat, Integer.parseInt(getString(R.string.store_id))) {
			
			@Override
			protected void onPreExecute() {
				dlog.show();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				if(result.equals("success")){
					address.setText(foundAddress);
					postal.setText(postalString);
					tmpaddress=addressInDialog.getText().toString();
					addressDialog.dismiss();
				}else{
					Toast.makeText(getActivity(), getString(R.string.no_service), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		};
		check.setContext(context);
		if(Tools.isOnline(context)){
			check.execute();
		}else{
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Returns the network provider's last known position only when both fine and coarse location
	 * permissions are granted. Otherwise, or when no position is known (a null location throws and
	 * is caught), it returns (-1,-1).
	 */
	private LatLng getLocation() {  

	    LocationManager locationManager = (LocationManager)getActivity().getBaseContext().getSystemService(Context.LOCATION_SERVICE);  
	    LatLng latLng;	   
	    
	    if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
	    	
	    	Location location =locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    	
		    latLng=new LatLng(-1,-1);
		    
		    try{
		    	latLng=new LatLng(location.getLatitude(),location.getLongitude());  
		    }catch(NullPointerException e){
		    	
		    } 
		    
	    }else{
	    	
	    	latLng=new LatLng(-1,-1);
	    }
	    
	    return latLng;  
	}
	
	/**
	 * Lists the user's saved addresses. The adapter receives the user, the shared progress dialog
	 * and this fragment, and taps on a row go to onItemClick. The add row opens the add-address
	 * dialog only when Tools.isOnline reports a connection.
	 */
	public void initAddressesDialog(){
		
		addressesDialog=new Dialog(getActivity());
		addressesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_addresses, null);
		FontUtils.setCustomFont(view, getActivity().getAssets());
		addressesDialog.setContentView(view);
		
		LinearLayout addLayout=(LinearLayout) addressesDialog.findViewById(R.id.add_layout);
		Button cancel=(Button) addressesDialog.findViewById(R.id.cancel);
		ListView list=(ListView) addressesDialog.findViewById(R.id.list);
		
		adapter=new AddressesAdapter(getActivity(), user, dlog, this);		
		list.setAdapter(adapter);	
		list.setOnItemClickListener(this);
		
		addLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(Tools.isOnline(getActivity())){
					initAddAddressDialog();					
				}
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addressesDialog.dismiss();				
			}
		});
		
		addressesDialog.show();
		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		int width=metrics.widthPixels;
		
		addressesDialog.getWindow().setLayout(9*width/10, LayoutParams.WRAP_CONTENT);		
	}
	
	/**
	 * Form for a new address. Tapping the address text opens the map dialog, which writes the
	 * checked address and postal code back into these views. Submit requires every field. It then
	 * sends the city, region, lon and lat fields left by the most recent lookup.
	 */
	public void initAddAddressDialog(){
		
		addAddressDialog=new Dialog(getActivity());
		
		View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_address_update, null);
		FontUtils.setCustomFont(view, getActivity().getAssets());
		addAddressDialog.setContentView(view);
		addAddressDialog.setTitle(getString(R.string.create_address));
		
		final TextView address=(TextView) addAddressDialog.findViewById(R.id.address);
		final TextView postal=(TextView) addAddressDialog.findViewById(R.id.postal);
		final EditText floor=(EditText) addAddressDialog.findViewById(R.id.floor);
		final EditText bell=(EditText) addAddressDialog.findViewById(R.id.bellname);
		final EditText friendly=(EditText) addAddressDialog.findViewById(R.id.friendly);
		Button close=(Button) addAddressDialog.findViewById(R.id.close);
		Button submit=(Button) addAddressDialog.findViewById(R.id.create_address);
		
		address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getArguments() serves as the MapView's saved state. It may be null, which
				// MapView.onCreate accepts as no saved state.
				initAddressdDialog(getArguments(),address,postal);				
			}
		});
		
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAddressDialog.dismiss();				
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(address.getText().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(postal.getText().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(floor.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(bell.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(friendly.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else{
					submitAddress(address.getText().toString(), postal.getText().toString(), 
							floor.getText().toString(), bell.getText().toString(), friendly.getText().toString(),
							city, region, lon, lat);					
				}
				
			}
		});
		
		addAddressDialog.show();
		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		int width=metrics.widthPixels;
		
		addAddressDialog.getWindow().setLayout(9*width/10, LayoutParams.WRAP_CONTENT);		
	}
	
	/**
	 * Reuses the add-address layout for editing. The city, region, lon and lat fields are seeded
	 * from the existing address, so submitting without picking a new point keeps the original
	 * location. The request carries the original id so the server updates that record.
	 */
	public void initModifyAddressDialog(final objects.Address addressObj){
		
		addAddressDialog=new Dialog(getActivity());
		
		View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_address_update, null);
		FontUtils.setCustomFont(view, getActivity().getAssets());
		addAddressDialog.setContentView(view);
		addAddressDialog.setTitle(getString(R.string.create_address));
		
		final TextView address=(TextView) addAddressDialog.findViewById(R.id.address);
		final TextView postal=(TextView) addAddressDialog.findViewById(R.id.postal);
		final EditText floor=(EditText) addAddressDialog.findViewById(R.id.floor);
		final EditText bell=(EditText) addAddressDialog.findViewById(R.id.bellname);
		final EditText friendly=(EditText) addAddressDialog.findViewById(R.id.friendly);
		
		address.setText(addressObj.getName());
		postal.setText(addressObj.getPostal());
		floor.setText(addressObj.getFloorNumber());
		bell.setText(addressObj.getBellName());
		friendly.setText(addressObj.getFriendlyName());
		
		city=addressObj.getCity();
		region=addressObj.getRegion();
		lon=addressObj.getLon();
		lat=addressObj.getLat();
		
		Button close=(Button) addAddressDialog.findViewById(R.id.close);
		Button submit=(Button) addAddressDialog.findViewById(R.id.create_address);
		
		submit.setText(getString(R.string.update));
		
		address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initAddressdDialog(getArguments(),address,postal);				
			}
		});
		
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAddressDialog.dismiss();				
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(address.getText().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(postal.getText().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(floor.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(bell.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else if(friendly.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
				}else{
					modifyAddress(new objects.Address(addressObj.getId(), address.getText().toString(), friendly.getText().toString(), 
							postal.getText().toString(), bell.getText().toString(), floor.getText().toString(), city, region, lon, lat));
				}
				
			}
		});
		
		addAddressDialog.show();
		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		int width=metrics.widthPixels;
		
		addAddressDialog.getWindow().setLayout(9*width/10, LayoutParams.WRAP_CONTENT);		
	}
	
	/**
	 * Sends the edited address with the user's stored credentials and store id. An Address result
	 * replaces the old entry in the User, which is saved, and then the list is refreshed and the
	 * form closed. Any other result is shown as toast text.
	 */
	private void modifyAddress(objects.Address address){
		
		ModifyAddress task=new ModifyAddress(getActivity(), Params.getBaseLink(), address,
				user.getUsername(), user.getPassword(), Integer.parseInt(getString(R.string.store_id))) {
			
			@Override
			protected void onPreExecute() {
				dlog.show();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				if(result instanceof objects.Address){
					user.updateAddress((objects.Address) result);
					Tools.saveObj(user, context, "User");
					
					adapter.notifyDataSetChanged();
					
					addAddressDialog.dismiss();
					
					Toast.makeText(getActivity(), getString(R.string.address_modify_success), Toast.LENGTH_SHORT).show();

				}else{
					Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		} ;
		if(Tools.isOnline(context)){
			task.execute();
			
		}else{
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Creates an address on the server with the user's id and credentials. An Address result is
	 * appended to the User, which is saved, and the list is refreshed.
	 */
	private void submitAddress(String address, String postal, 
			String floor, String bell, String friendly,
			String city, String region, double lon, double lat){
		AddAddress task=new AddAddress(getActivity(), Params.getBaseLink(), 
				user.getUserId(), address, 
				postal, floor, 
				bell, friendly,
				city, region, lon, 
				lat, user.getUsername(), user.getPassword(),
				Integer.parseInt(getString(R.string.store_id))) {
			
			@Override
			protected void onPreExecute() {
				dlog.show();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				if(result instanceof objects.Address){
					user.addAddress((objects.Address) result);
					Tools.saveObj(user, context, "User");
					
					adapter.notifyDataSetChanged();
					
					// The first address the user gets becomes the selected delivery address in
					// Main without an explicit pick.
					if(user.getAddresses().size()==1){
						((Main)getActivity()).addressId=user.getAddresses().get(0).getId();
					}
					
					addAddressDialog.dismiss();
					
					Toast.makeText(getActivity(), getString(R.string.address_submit_success), Toast.LENGTH_SHORT).show();
					
				}
				super.onPostExecute(result);
			}
		} ;
		if(Tools.isOnline(context)){
			task.execute();			
		}else{
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Registers a new account after checkFields(1) passes. RegisterUser is given repassword, which
	 * checkFields has already required to equal password. The saved user is cleared before the
	 * result is checked. A returned User is then finished and its push language set, and any other
	 * result is shown as a toast.
	 */
	private void registerUser(String email,String phone,final String password,String repassword,String userName,String first_name,String last_name,String mobile_phone){
		if(checkFields(1)){
			RegisterUser regUser=new RegisterUser(Params.getBaseLink(), repassword, userName, first_name, 
					last_name, email, mobile_phone, phone,Integer.parseInt(getString(R.string.store_id))){
				@Override
				protected void onPreExecute() {
					dlog.show();
				}
				@Override
				protected void onPostExecute(Object result) {
					dlog.dismiss();
					Tools.saveObj(null, context, "User");
					if(result instanceof User){		
						passwordStr=password;
						finishUserData((User)result);
						updatePushLanguage(languageId);
					}else{
						Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}
			};
			regUser.setContext(context);
			if(Tools.isOnline(context)){
				regUser.execute();
			}else{
				Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Validates the user form and shows one toast for the first failing rule. ch 1 (registration)
	 * requires six fields, including both passwords; ch 2 (update) requires username, names and
	 * mobile. The later checks run in this order: passwords must match, neither may be empty, and
	 * the email must contain "@" and ".". For example, password "abc" with repassword "abd" gives
	 * the errorPass toast and false, and email "a@b" fails with wrong_email.
	 */
	public boolean checkFields(int ch){
		boolean b = false;
		int[] fld=null;
		int[] fields={
			password.getText().length(),
			repassword.getText().length(),
			userName.getText().length(),
			first_name.getText().length(),
			last_name.getText().length(),
			mobile_phone.getText().length()
		};
		
		int[] fields2={
				userName.getText().length(),
				first_name.getText().length(),
				last_name.getText().length(),
				mobile_phone.getText().length()
		};
		
		if(ch==1){
			fld=fields;
		}else if(ch==2){
			fld=fields2;
		}
		
		boolean flag=false;
		
		// Stops at the first zero length, which sets flag so the all-fields error is shown.
		for(int i=0;i<fld.length;i++){
			if(fld[i]==0 || flag){
				flag=true;
				break;
			}			
		}
		
		if(flag){
			Toast.makeText(context, getResources().getText(R.string.errorAllFileds), Toast.LENGTH_SHORT).show();
		}else if(!password.getText().toString().equals(repassword.getText().toString()) && !flag){
			Toast.makeText(context, getResources().getText(R.string.errorPass), Toast.LENGTH_SHORT).show();
		}else if(password.getText().toString().equals("") || repassword.getText().toString().equals("")){
			Toast.makeText(context, getResources().getText(R.string.errorAllFileds), Toast.LENGTH_SHORT).show();
		}else if(!email.getText().toString().contains("@") || !email.getText().toString().contains(".")){
			Toast.makeText(context, getResources().getText(R.string.wrong_email), Toast.LENGTH_SHORT).show();
		}else{
			b = true;			
		}		
		
		return b;	
	}	
	
	public void errorDialog(int r){
		new AlertDialog.Builder(context)
		.setTitle(getResources().getString(R.string.error))
		.setMessage(getResources().getString(r))
		.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Sends the credentials with the store id and a fixed 0 argument. When the result arrives, the
	 * soft keyboard is hidden using whatever view has focus. A non-null result is cast to User and
	 * finished, then the form button is relabelled to update and the push language is sent. A null
	 * result means wrong credentials.
	 */
	private void logIn(String usname,final String pass){
		
		Login lgn=new Login(context, Params.getBaseLink(),pass, usname,Integer.parseInt(getString(R.string.store_id)),0) {
			@Override
			protected void onPreExecute() {
				dlog.show();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss(); 
				
				View view = getActivity().getCurrentFocus();
				if (view != null) {
				    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				if(result!=null){
					passwordStr=pass;
					finishUserData((User)result);
					submitUserData.setText(getResources().getString(R.string.update));
					
					updatePushLanguage(languageId);
				
				}else{
					Toast.makeText(context, getResources().getText(R.string.errorPassOrUsname), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		};
		
		if(Tools.isOnline(context)){
			lgn.execute();			
		}else{
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Updates the profile after checkFields(2) passes, sending the new password together with the
	 * stored old one. An empty new password leaves passwordStr as it was before finishUserData
	 * copies it into the returned User.
	 */
	private void updateData(String phone,final String password,String oldPassword,String userName,String first_name,String last_name,String mobile_phone){
		if(checkFields(2)){
			UpdateUserData updateUser=new UpdateUserData(Params.getBaseLink(), password, userName, oldPassword, first_name, 
					last_name, mobile_phone, phone,getActivity()){
				@Override
				protected void onPreExecute() {
					dlog.show();
				}
				
				@Override
				protected void onPostExecute(Object result) {
					dlog.dismiss();
					
					if(result!=null){
										
						if(password.length()>0){
							passwordStr=password;
						}
						finishUserData((User)result);
						
					}else{
						Toast.makeText(context, getResources().getText(R.string.errorPassOrUsname), Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}
			};
			
			if(Tools.isOnline(context)){
				updateUser.execute();				
			}else{
				Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void disableButtons(){
		loginBtn.setEnabled(false);
		registerBtn.setEnabled(false);
		languages.setEnabled(false);
	}
	
	/**
	 * The login button comes back only when logged out. After a login it stays disabled, because
	 * the user is already loaded.
	 */
	private void enableButtons(){
		if(user== null){
			loginBtn.setEnabled(true);
		}
		logoutUser.setEnabled(true);
		registerBtn.setEnabled(true);
		languages.setEnabled(true);
	}

	/**
	 * The order matters here: the User must get passwordStr before it is saved, because later
	 * address and push requests read the password from the saved User. Both overlays are then
	 * hidden and the labels set as in onCreateView.
	 */
	private void finishUserData(User usr){
		user=usr;
		user.setPassword(passwordStr);
		Tools.saveObj(user, context, "User");
		
		registerRl.setVisibility(View.INVISIBLE);
		settingsRl.setVisibility(View.INVISIBLE);
		
		loginBtn.setText(getResources().getString(R.string.userAccount)+" "+usr.getFirst_name()+" "+usr.getLast_name());
		if(user.getIsEmployee()==0){
			registerBtn.setText(getResources().getString(R.string.changeData));
		}else if(user.getIsEmployee()==1){
			registerBtn.setText(getResources().getString(R.string.tableNumber));
		}else if(user.getIsEmployee()==2){
			registerBtn.setText(getResources().getString(R.string.roomnumber));
		}
		logoutUser.setVisibility(View.VISIBLE);
		addressesBt.setVisibility(View.VISIBLE);
		enableButtons();
		
	}
	
	/**
	 * Linear search. An id missing from the list returns 0, the same as the first language.
	 */
	private int getLanguageIndexById(int id,LinkedList<Language> language){
		for(int i=0;i<language.size();i++){
			if(id==language.get(i).getLangId()){			    	
				return i;
			}			
		}
		return 0;
	}
	
	/**
	 * Maps a language title to a locale code, for example "Deutsch" to "de", falling back to "en".
	 * It stores the code as "selected_lang", sets it as the JVM default and updates the resources'
	 * configuration, so strings loaded afterwards use it.
	 */
	private void setLocale(String language){
		String localeCode="en";
		if(language.equals("Русский")){
			localeCode="ru";
		}else if(language.equals("Deutsch")){
			localeCode="de";
		}else if(language.equals("Ελληνικά")){
			localeCode="el";
		}else if(language.equals("Español")){
			localeCode="es";
		}else if(language.equals("Français")){
			localeCode="fr";
		}else if(language.equals("Italiano")){
			localeCode="it";
		}
		prefsEditor.putString("selected_lang", localeCode);
		prefsEditor.commit();
		Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);     
        Configuration config = new Configuration();       
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());	  		
	}
	
	/**
	 * Replaces the content_layout container with a fresh Settings, whose onCreateView re-reads
	 * prefs and inflates views under the new locale.
	 */
	private void reload(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_layout,new Settings()).commit();
	}

	/**
	 * A logged-out user registers. A regular user (isEmployee 0) updates their profile, with the
	 * stored password as the old password. Employee types 1 and 2 send no request from here.
	 */
	private void submitUserData(){
		if(user==null){									
			registerUser(email.getText().toString(), phone.getText().toString(), 
					password.getText().toString(),repassword.getText().toString(),
					userName.getText().toString(), first_name.getText().toString(), 
					last_name.getText().toString(), mobile_phone.getText().toString());
		}else{
			if(user.getIsEmployee()==0){//user
				updateData(phone.getText().toString(),password.getText().toString(), 
						user.getPassword(),user.getUsername(), first_name.getText().toString(),
						last_name.getText().toString(), mobile_phone.getText().toString());
			}else if(user.getIsEmployee()==1){//table
				
			}else if(user.getIsEmployee()==2){//room
				
			}
		}
	}

	/**
	 * The list position is used directly as an index into user.getAddresses(), and that address's
	 * id becomes Main's selected address.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((Main)getActivity()).addressId=user.getAddresses().get(position).getId();
		addressesDialog.dismiss();
		
		Toast.makeText(getActivity(), getString(R.string.address_select_success), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Tells the server which language this user's push messages should use, with the stored
	 * credentials. Only a "success" result sets push_inited in myPrefs.
	 */
	public void updatePushLanguage(int langId){
		LanguagePushUpdate task=new LanguagePushUpdate(context, Params.getBaseLink(), langId, user.getUsername(), user.getPassword()) {
			
			@Override
			protected void onPreExecute() {	
				dlog.show();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				if(result.equals("success")){
					prefsEditor.putBoolean("push_inited", true);
					prefsEditor.commit();
				}
				super.onPostExecute(result);
			}
		};
		
		if(Tools.isOnline(context)){
			task.execute();
		}else{
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
		}		
	}
	
	public void showAbout(){
		final Dialog dialog=new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_about);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Button ok=(Button) dialog.findViewById(R.id.ok);
		WebView webView=(WebView) dialog.findViewById(R.id.webview);
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		// Only "el" selects the Greek terms page; every other locale code gets the English one.
		// The dialog takes 90% of both screen dimensions.
		if(selectedLocale.equals("el")){
			webView.loadUrl("http://terms.example/qae/v1.2/json.asp?action=terms_el");	
		}else{
			webView.loadUrl("http://terms.example/qae/v1.2/json.asp?action=terms_en");	
		}
		
		dialog.show();
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		int width=metrics.widthPixels;
		int height=metrics.heightPixels;
		
		dialog.getWindow().setLayout(9*width/10, 9*height/10);
	}
	
	/**
	 * Reverse lookup for a map tap. doInBackground reads the lat and lon fields set just before
	 * execute. An empty results array makes the parser throw, which clears foundAddress, so
	 * onPostExecute sets correct to false. Otherwise it fills the dialog's text box.
	 */
	private class findLocationByLatLonTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			getAddrByWebFromLatLon(getLocationInfo(new LatLng(lat, lon)));
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			prog.dismiss();

			if(foundAddress.equals("")){
				Toast.makeText(getActivity(), getString(R.string.no_address), Toast.LENGTH_SHORT).show();
				correct=false;
			}else{
				correct=true;
				addressInDialog.setText(foundAddress);
			}
		}
	}
	
	/**
	 * Forward lookup of the typed address. The text is read in onPreExecute because doInBackground
	 * runs off the UI thread and must not touch views. On success, lat and lon take the result,
	 * and the map shows a single marker with the camera zoomed to 15.
	 */
	private class findLocationByAddressTask extends AsyncTask<Void, Void, LatLng>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tmpaddress=addressInDialog.getText().toString();
			prog.show();
		}

		@Override
		protected LatLng doInBackground(Void... params) {
			
			return getAddrByWeb(getLocationInfo(tmpaddress));
		}
		
		@Override
		protected void onPostExecute(LatLng result) {
			prog.dismiss();
			if(result==null){
				Toast.makeText(getActivity(), getString(R.string.no_address), Toast.LENGTH_SHORT).show();
				correct=false;
			}else{
				correct=true;
				lon=result.longitude;
				lat=result.latitude;
				addressText=addressInDialog.getText().toString();
				
				map.clear();
				map.addMarker(new MarkerOptions().position(result));								
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(result, 15));  
				
			}
		}
	}

}
