/*
 * Shows the store's categories in a list, choosing which location to load them for before
 * downloading. onCreateView first loads the cached GeneralObject and language, then picks a route.
 * With no saved user it either opens the map (no substore chosen) or downloads for the substore.
 * With a saved user it uses the address id held on Main, asks the user to pick an address, or
 * takes the only one. Every route builds a fresh DownloadCategoryData and then calls Start(); its
 * onPostExecute either sends the user to settings on "bad address" or stores, saves and lists the
 * categories.
 */
package fragments;

import activities.Main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quick.and.easy.demo.R;

import java.io.File;
import java.util.LinkedList;

import list.adapters.CategoryAddressesAdapter;
import list.adapters.ProfileAdapter;

import objects.Category;
import objects.ExtraObjectCategory;
import objects.GeneralObject;
import objects.User;

import requests.DownloadCategoryData;

import utilities.Tools;

public class Profile extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Replaced by the cached object in onCreateView; the download callbacks and the photo thread
	 * all read and update this one instance.
	 */
	private GeneralObject GenObject = new GeneralObject();
	private ExtraObjectCategory extraObj;
	private User user = null;
	/**
	 * languageId comes from prefs, falling back to the first language of the cached start object,
	 * and is passed to every download.
	 */
	private int languageId, screenHeight, screenwidth;
	private ProgressDialog dlog;
	private SharedPreferences myPrefs;
	SharedPreferences storePrefs;
	private Context context;
	private DownloadCategoryData catData;
	private ListView profileLv;
	private AlertDialog dialogConnection;
	private View profileView;
	private Thread thrd;
	/**
	 * Built by initAddressesDialog and dismissed on pause, before a new one is built, and after
	 * any download finishes.
	 */
	Dialog addressesDialog;
	CategoryAddressesAdapter adapter;
	@SuppressLint("HandlerLeak")
	// Handlers
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProfileAdapter pa = new ProfileAdapter(context, R.layout.category,
					GenObject, getFragmentManager());
			profileLv.setAdapter(pa);
			dlog.hide();
			super.handleMessage(msg);
		}
	};

	// ********************************************************************************************************************
	// Methods
	// ********************************************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		profileView = inflater.inflate(R.layout.fragment_profile, container,
                false);
		
		// Holds substore_id; -1 means no substore has been chosen yet.
		storePrefs =getActivity().getSharedPreferences("store_prefs", Context.MODE_PRIVATE);
		
		context = profileView.getContext();
		// One non-cancellable progress dialog shared by every download and by the address adapter,
		// so only code paths close it.
		dlog = new ProgressDialog(getActivity());
		dlog.setIndeterminate(true);
		dlog.setMessage("Loading...");
		dlog.setCancelable(false);
		dlog.setCanceledOnTouchOutside(false);
		dlog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.delivery_animation));
		profileLv = (ListView) profileView.findViewById(R.id.profileLv);

		myPrefs = getActivity().getSharedPreferences("myPrefs_p",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenwidth = displaymetrics.widthPixels;

		// Any failure is only printed; languageId then keeps its default 0 and the language is not
		// pushed to Params.
		try{
			GenObject = (GeneralObject) Tools.loadObj(context, "generalObject");
			languageId = myPrefs.getInt("languagId", GenObject.getStartObj()
					.getLng().get(0).getLangId());
			prefsEditor.commit();

			objects.Params.setLangId(languageId);
		}catch(Exception e){
			e.printStackTrace();
		}

		try {
			// A failed load leaves user null, which is treated as an unregistered user.
			user = (User) Tools.loadObj(context, "User");

		} catch (Exception e) {
			Log.e("setting.class", e + "");
		}
		if (user == null) {
			//user is not registered
			if(storePrefs.getInt("substore_id", -1)==-1){ // substore not selected
				((Main)getActivity()).enableMap();
			} else {
			
			
				 // With no saved address the download is sent 0 for both coordinates.
				 catData = new DownloadCategoryData(
					objects.Params.getBaseLink(),
					Integer.parseInt(getString(R.string.store_id)), languageId,
					storePrefs.getInt("substore_id", -1), 0, 0,context) {
				
				@Override
				protected void onPreExecute() {					
					dlog.show();
				}
	
				// result is either a String or the category list; "bad address" shows a toast and
				// opens settings, any other string leaves the list unchanged.
				protected void onPostExecute(Object result) {
					dlog.hide();
					if(addressesDialog!=null){
						addressesDialog.dismiss();
					}
					if(result instanceof String){
						if(result.equals("bad address")){
							Toast.makeText(getActivity(),
									getString(R.string.bad_address),
									Toast.LENGTH_SHORT).show();
							((Main)getActivity()).enableSettings();
						}
					} else {
						// The cast relies on every non-String result being a LinkedList of
						// Category.
						GenObject.setCategories((LinkedList<Category>) result);
		
						try {
							Tools.saveObj(GenObject, context, "generalObject");
		
							ProfileAdapter pa = new ProfileAdapter(context,
									R.layout.category, GenObject,
									getFragmentManager());
							profileLv.setAdapter(pa);
		
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			
			
			// Start executes catData, so it must come after the assignment above.
			Start();
			}
		} else {
			//user is registered
			
			
			
				if(((Main)getActivity()).addressId==0){
					// addressId 0 means none chosen: more than one address asks the user, none
					// warns and opens settings, exactly one is taken and stored on Main.
					if(user.getAddresses().size()>1){						
						initAddressesDialog();
					} else if(user.getAddresses().size()==0){
						Toast.makeText(getActivity(), getString(R.string.address_warning), Toast.LENGTH_SHORT).show();
						((Main)getActivity()).enableSettings();
					} else {
						((Main)getActivity()).addressId = user.getAddresses().get(0).getId();
						// Longitude and latitude of the single address are narrowed to float for
						// the request.
						catData = new DownloadCategoryData(objects.Params.getBaseLink(),  Integer.parseInt(getString(R.string.store_id)), languageId, storePrefs.getInt("substore_id", -1), (float)user.getAddresses().get(0).getLon(), (float)user.getAddresses().get(0).getLat(),context) {
						
						@Override
						protected void onPreExecute() {					
							dlog.show();
						}
						
						protected void onPostExecute(Object result) {
							dlog.hide();
							if(addressesDialog!=null){
								addressesDialog.dismiss();
							}
							if(result instanceof String){
								if(result.equals("bad address")){
									Toast.makeText(getActivity(),
											getString(R.string.bad_address),
											Toast.LENGTH_SHORT).show();
									((Main)getActivity()).enableSettings();
								}
							} else {
								GenObject.setCategories((LinkedList<Category>) result);
								
								try {
									Tools.saveObj(GenObject, context, "generalObject");
									
									ProfileAdapter pa = new ProfileAdapter(context,R.layout.category,GenObject,getFragmentManager());
									profileLv.setAdapter(pa);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
					};
					Start();
				}
				} else {
					// A stored id that matches none of the user's addresses makes the user pick
					// again.
					if(user.findAddressById(((Main)getActivity()).addressId)==null){
						initAddressesDialog();
					} else {
						catData = new DownloadCategoryData(objects.Params.getBaseLink(),  Integer.parseInt(getString(R.string.store_id)), languageId, storePrefs.getInt("substore_id", -1), (float)user.findAddressById(((Main)getActivity()).addressId).getLon(), (float)user.findAddressById(((Main)getActivity()).addressId).getLat(),context) {
							
							@Override
							protected void onPreExecute() {					
								dlog.show();
							}
							
							protected void onPostExecute(Object result) {
								dlog.hide();
								if(addressesDialog!=null){
									addressesDialog.dismiss();
								}
								if(result instanceof String){
									if(result.equals("bad address")){
										Toast.makeText(getActivity(),
												getString(R.string.bad_address),
												Toast.LENGTH_SHORT).show();
										((Main)getActivity()).enableSettings();
									}
								} else {
									GenObject.setCategories((LinkedList<Category>) result);

									// Unlike the other routes, the list is shown before saving, so
									// a failed save still leaves the categories visible.
									ProfileAdapter pa = new ProfileAdapter(context,R.layout.category,GenObject,getFragmentManager());
									profileLv.setAdapter(pa);
									try {
										Tools.saveObj(GenObject, context, "generalObject");

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
						};
						Start();
					}
				}
		}

		return profileView;
	}
	
	@Override
	public void onPause() {
		// The address dialog cannot be cancelled by the user, so it is closed here;
		// initAddressesDialog builds a new one when needed.
		if(addressesDialog!=null){
			addressesDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// A download still running would otherwise answer a fragment that has left its activity.
		if(catData!=null){
			// The running download is cancelled so its callbacks do not reach this torn-down view.
			catData.cancel(true);
		}
		// dismiss rather than hide releases the dialog's window along with the view.
		dlog.dismiss();
		super.onDestroyView();
	}
	
	public void initAddressesDialog(){
		// Closing any earlier dialog first keeps only one address picker open.
		if(addressesDialog!=null){
			addressesDialog.dismiss();
		}
		addressesDialog = new Dialog(getActivity());
		addressesDialog.setContentView(R.layout.dialog_category_addresses);
		addressesDialog.setCanceledOnTouchOutside(false);
		addressesDialog.setCancelable(false);
		addressesDialog.setTitle(getString(R.string.select_address));
		
		ListView list = (ListView)addressesDialog.findViewById(R.id.list);
		// The adapter receives the shared progress dialog along with the user.
		adapter = new CategoryAddressesAdapter(getActivity(), user,dlog);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		addressesDialog.show();
		// Width is set after show(); multiplying before dividing keeps integer math exact, e.g.
		// 1080 px gives 1080*9/10 = 972.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels * 9/10;
		addressesDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position is used directly as an index into user.getAddresses(), and the chosen id is
		// kept on Main for later visits.
		if(user!=null){
			
			((Main)getActivity()).addressId = user.getAddresses().get(position).getId();
			// The chosen address's coordinates feed a fresh download, which also dismisses the
			// picker when it finishes.
			catData = new DownloadCategoryData(objects.Params.getBaseLink(),
					Integer.parseInt(getString(R.string.store_id)), languageId, storePrefs.getInt("substore_id", -1), (float)user.getAddresses().get(position).getLon(), (float)user.getAddresses().get(position).getLat(),context) {
				
				@Override
				protected void onPreExecute() {					
					dlog.show();
				}
	
				protected void onPostExecute(Object result) {
					dlog.hide();
					if(addressesDialog!=null){
						addressesDialog.dismiss();
					}
					if(result instanceof String){
						if(result.equals("bad address")){
							Toast.makeText(getActivity(),
									getString(R.string.bad_address),
									Toast.LENGTH_SHORT).show();
							((Main)getActivity()).enableSettings();
						}
					} else {
						GenObject.setCategories((LinkedList<Category>) result);
		
						try {
							Tools.saveObj(GenObject, context, "generalObject");
		
							ProfileAdapter pa = new ProfileAdapter(context,
									R.layout.category, GenObject,
									getFragmentManager());
							profileLv.setAdapter(pa);
		
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			
			
			Start();
		}
		
	}

	// *****************************Downloading part starts
	// here************************************************
	public void Start() {
		// When offline only a toast appears; catData is not executed and the progress dialog stays
		// hidden.
		if (Tools.isOnline(context)) {
			// Each route builds a new catData before calling here, so every call executes a
			// freshly built download.
			catData.execute();
		
		} else {

			Toast.makeText(getActivity(), getString(R.string.error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void DownloadCategoryPhotos() {
		// For each category, looks for <dir>/<folder>/<store_id>/<category_id>.jpg and downloads
		// the image only when that file is absent; category 7 maps to 7.jpg.
		thrd = new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {
					for (int i = 0; i < GenObject.getCategories().size(); i++) {
						File im = new File(Tools.get_directory(context) + "/"
								+ objects.Params.getFolder() + "/"
								+ Integer.parseInt(getString(R.string.store_id)),
								GenObject.getCategories().get(i)
										.getCategory_id() + ".jpg");
						if (!im.exists()) {
							Tools.download_img(GenObject.getCategories().get(i)
									.getImage(), String.valueOf(GenObject.getCategories()
									.get(i).getCategory_id()), Tools
									.get_directory(context), objects.Params
									.getFolder()
									+ "/"
									+ Integer.parseInt(getString(R.string.store_id)));
						}
					}
				} catch (Exception e) {
					// An exception stops the remaining downloads, but the handler is still
					// messaged below so the list is rebuilt.
					e.printStackTrace();
				}

				try {
					// Hands control back to messageHandler, which builds the adapter and hides the
					// progress dialog.
					messageHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Offline, neither the thread starts nor the dialog shows.
		if (Tools.isOnline(context)) {
			thrd.start();
			// Shown only if not already visible, since a download may have opened it.
			if (!dlog.isShowing()) {
				dlog.show();
			}
		}
	}
}
