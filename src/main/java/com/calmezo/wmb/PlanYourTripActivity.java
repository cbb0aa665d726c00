/*
 * Runs a transit trip planner screen made of a Google map, start and end address fields, a date
 * and time picker, and up to four alternative routes. onCreate loads the fare settings and intent
 * extras and fills the fields, reverse geocoding the start point when no start address is passed.
 * It then requests the map asynchronously, and onMapReady sets it up around stopLatLon. The route
 * button starts a ProgressTask, which sends both field texts and the chosen departure time to
 * DirectionsAPI with this activity as listener. onDirectionsAvailable or onDirectionsNotAvailable
 * then builds the A to D route buttons, draws polylines and closes the shared progress dialog.
 * Favourite state is held in isTripFav, tripId and the orig addresses, and lasts only while the
 * fields still match the saved pair.
 */
package com.calmezo.wmb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calmezo.wmb.adapter.DirectionsAdapter;
import com.calmezo.wmb.model.FareData;
import com.calmezo.wmb.model.FavoriteTrip;
import com.calmezo.wmb.model.RouteInfo;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.DateTimeHandler;
import com.calmezo.wmb.util.Utility;
import com.calmezo.wmb.util.google.DirectionsAPI;
import com.calmezo.wmb.util.local.LegAbstract;
import com.calmezo.wmb.util.local.ParserAbstract.IDirectionsListener;
import com.calmezo.wmb.util.local.ParserAbstract.Mode;
import com.calmezo.wmb.util.local.RouteAbstract;
import com.calmezo.wmb.util.local.StepAbstract;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own map listener for marker clicks, info-window clicks, drags and long presses once
 * setUpMap registers them. It is also the directions callback that ProgressTask hands to
 * DirectionsAPI.
 */
public class PlanYourTripActivity extends Activity implements
		OnMarkerClickListener, OnInfoWindowClickListener, OnMarkerDragListener,
		OnMapLongClickListener, IDirectionsListener, OnMapReadyCallback {

	private GoogleMap mMap; // Set once the map is ready.
	/**
	 * Static, so its value outlives a single activity instance. onCreate replaces the default
	 * point with this trip's start point. Camera centering, the first start pin, reverse geocoding
	 * of the start and the bounce animation all read it.
	 */
	private static LatLng stopLatLon = new LatLng(37.540725, -77.436048);

	/**
	 * Static as well; onCreate sets it from the passed start coordinates or from
	 * GlobalState.currentLocation.
	 */
	private static LatLng currentLatLon;
	/**
	 * onMarkerClick runs the bounce animation only for a marker equal to this one.
	 */
	private Marker mPerth;
	/**
	 * onMarkerDrag writes the dragged marker's position into this view.
	 */
	private TextView mTopText;

	private ImageButton mPickDate;

	/**
	 * mMonth is zero-based as in Calendar; updateDate adds one when it builds the text.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private int mHour;
	private int mMinute;

	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	private EditText startAddressTextView;
	private EditText endAddressTextView;
	private ListView listView;

	private ImageButton saveRouteDetailsButton;
	private ImageButton shareButton;

	private DbImpl datasource;
	private Marker endAddressMarker;
	private Marker startAddressMarker;

	/**
	 * Markers keyed by integer. MapTask removes every one of them from the map but leaves the
	 * entries in this map.
	 */
	private HashMap<Integer, Marker> visibleMarkers = new HashMap<Integer, Marker>();
	/**
	 * Rows for the directions list. generateRouteInfo replaces it with a fresh list each time, so
	 * the adapter built in populateListView holds the rows of that call.
	 */
	private List<RouteInfo> routeInfoList = new ArrayList<RouteInfo>();

	/**
	 * Maps a route index (0 to 3, the same as the A to D button ids) to its route;
	 * populateListView reads the entry for clickedIndex. Each new result overwrites entries by
	 * index and none are removed, so a shorter result leaves older routes at the higher indexes.
	 */
	private Map<Integer, RouteAbstract> routeMap = new HashMap<Integer, RouteAbstract>();
	/**
	 * Polylines drawn by addRouteLines. onMapLongClick removes them from the map and empties this
	 * list when it replaces a start or end marker.
	 */
	private List<Polyline> currentPolylinesList = new ArrayList<Polyline>();

	/**
	 * Stays true until the route button is first pressed; onDirectionsNotAvailable shows its alert
	 * and closes the dialog only once this is false.
	 */
	private Boolean firstTime = true;

	/**
	 * Copy of the latest routes. Route button handlers index into it by button id.
	 */
	List<RouteAbstract> generateRouteList = null;
	/**
	 * Shared progress dialog. Each ProgressTask or LoadProgressTask constructor replaces it, and
	 * the directions callbacks dismiss it, so those callbacks need a task to have created it
	 * first.
	 */
	private ProgressDialog dialog;

	/**
	 * Set to the index of the last button created in onDirectionsAvailable and to the id of each
	 * clicked route button.
	 */
	private Integer indexCounter = null;

	/**
	 * Selected route index. It goes back to 0 (route A) on each new result, and populateListView
	 * uses it to choose the route to list.
	 */
	private int clickedIndex = 0;
	/**
	 * When true, the next press of the favourite button deletes row tripId instead of asking for a
	 * name.
	 */
	private Boolean isTripFav = false;
	/**
	 * Comes from the intent, where Bundle.getLong gives 0 if the key is absent, or from
	 * makeTripFav after a save.
	 */
	private Long tripId;
	/**
	 * Values passed in the intent. They seed the two fields and are what the share screen
	 * receives, not the edited field text.
	 */
	private String startAddress;
	private String endAddress;

	// Added to compare text changes
	private String origStartAddress;
	private String origEndAddress;

	/**
	 * Coordinates stored with a new favourite. They are set when setupStartAddressTextView
	 * geocodes the start from stopLatLon or when a long press picks the start; otherwise they stay
	 * 0.0.
	 */
	private double startAddressLat;
	private double startAddressLon;

	/**
	 * Start coordinates as text from the intent. onCreate parses them whenever a start address is
	 * passed, so both must then be present and numeric.
	 */
	private String startLatitude;
	private String startLongitude;

	/**
	 * Number of bus steps in the route that generateRouteInfo last listed.
	 */
	private int busCounter = 0;

	private double savings = 0;

	/**
	 * Driving cost of the last leg drawn by addRouteLines, worked out from the fare settings
	 * below.
	 */
	private double tripCost = 0;
	/**
	 * Fare settings read from the database in onCreate. All four stay 0 unless every value passes
	 * Utility.validate.
	 */
	private double fare = 0;

	private double mpgAvg = 0;
	private double fuelAvg = 0;

	private double reimbursement = 0;

	/**
	 * Cuts x to numberofDecimals places toward zero: floor is used for positive values and ceiling
	 * for zero or negative ones. Going through String.valueOf makes BigDecimal start from the
	 * printed decimal rather than the exact binary double. With two places, 2.789 gives 2.78 and
	 * -2.789 gives -2.78.
	 */
	private static BigDecimal truncateDecimal(double x, int numberofDecimals) {
		if (x > 0) {
			return new BigDecimal(String.valueOf(x)).setScale(numberofDecimals,
					BigDecimal.ROUND_FLOOR);
		} else {
			return new BigDecimal(String.valueOf(x)).setScale(numberofDecimals,
					BigDecimal.ROUND_CEILING);
		}
	}

	/**
	 * Latest directions task. A new one is built for each route request because an AsyncTask
	 * instance can execute only once.
	 */
	private ProgressTask pt;

	/**
	 * Adds the green start pin and keeps it in startAddressMarker so a long press can replace it.
	 * mMap must already be set by onMapReady.
	 */
	private void addStartAddressMarkerToMap(Double startAddressLat,
			Double startAddressLong) {

		startAddressMarker = mMap
				.addMarker(new MarkerOptions()
						.position(new LatLng(startAddressLat, startAddressLong))
						.title("")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pingreen)));

	}

	/**
	 * Adds the purple end pin and keeps it in endAddressMarker so a long press can replace it.
	 * mMap must already be set.
	 */
	private void addEndAddressMarkerToMap(Double endAddressLat,
			Double endAddressLong) {

		endAddressMarker = mMap.addMarker(new MarkerOptions()
				.position(new LatLng(endAddressLat, endAddressLong)).title("")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpurple)));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.tripplanner);
		datasource = new DbImpl(this);
		// A null row, or any value that fails validation, leaves fare, mpgAvg, fuelAvg and
		// reimbursement at 0.
		FareData fareData = datasource.getFareData();

		if (fareData != null && Utility.validate(fareData.getFare())
				&& Utility.validate(fareData.getMpgAvg())
				&& Utility.validate(fareData.getFuelAvg())
				&& Utility.validate(fareData.getReimbursement())) {

			fare = Double.parseDouble(fareData.getFare());
			mpgAvg = Double.parseDouble(fareData.getMpgAvg());
			fuelAvg = Double.parseDouble(fareData.getFuelAvg());
			reimbursement = Double.parseDouble(fareData.getReimbursement());
		}

		// Without extras every intent value stays null, so the start address is later taken from
		// the current location and the favourite check is skipped.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			startAddress = extras.getString("startAddress");
			endAddress = extras.getString("endAddress");

			origStartAddress = extras.getString("startAddress");
			origEndAddress = extras.getString("endAddress");

			startLatitude = extras.getString("startLatitude");
			startLongitude = extras.getString("startLongitude");
			tripId = extras.getLong("tripId");
			System.out.println("tripId " + tripId);
		}
		System.out.println("startAddress ::::: " + startAddress);
		System.out.println("endAddress ::::: " + endAddress);

        // Use the passed start position if there is a start address,
        // otherwise default to the user's current location
        if((startAddress!=null)&&(startAddress.length()>0)) {
            System.out.println("startLatitude 1 " +startLatitude);
            // A passed start address requires startLatitude and startLongitude in the extras;
            // parseDouble throws if either is missing.
            currentLatLon = new LatLng(Double.parseDouble(startLatitude),
                    Double.parseDouble(startLongitude));
        } else {
            // With no start address, GlobalState.currentLocation must already be set or this line
            // throws.
            currentLatLon = new LatLng(GlobalState.currentLocation.latitude, GlobalState.currentLocation.longitude);
        }


        // Both branches above build a LatLng, so stopLatLon becomes this trip's start point here.
        // This happens before setupStartAddressTextView and the asynchronous setUpMap read it.
        if (currentLatLon != null) {
            System.out.println("stopLatLon 3 "+stopLatLon);
            System.out.println("currentLatLon  3"+currentLatLon);

            stopLatLon = currentLatLon;
            System.out.println("stopLatLon 4 "+stopLatLon);
        }

		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Request the map from the MapFragment.
			((MapFragment) getFragmentManager().findFragmentById(R.id.mapview))
					.getMapAsync(this);
		}

		// Map back arrow to go back to search page
		ImageButton backButton = ((ImageButton) findViewById(R.id.backbutton));
		backButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		backButton.setImageResource(R.drawable.left_arrow_thick);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the search layout by showing the address panel and hiding the route
				// row, swap row, directions list and distance text. This is the reverse of what
				// onDirectionsAvailable shows.
				addGlobalLayoutListener();
				// Re-enable top level layout
				((LinearLayout) findViewById(R.id.qlayout))
						.setVisibility(View.VISIBLE);

				// Hide route buttons layout
				((LinearLayout) findViewById(R.id.bottomView))
						.setVisibility(View.GONE);

				// Hide swap button view layout
				((LinearLayout) findViewById(R.id.middleView))
						.setVisibility(View.GONE);

				// Hide list view layout
				((LinearLayout) findViewById(R.id.dirView))
						.setVisibility(View.GONE);

				// Remove distance text
				((TextView) findViewById(R.id.distancetext))
						.setVisibility(View.GONE);
			}
		});

		// Set the top image text for (Trip Planner)
		TextView topTextView = (TextView) findViewById(R.id.text2);
		Typeface cf = Typeface.createFromAsset(getAssets(),
				"fonts/GOTHICI.TTF");
		topTextView.setTypeface(cf, Typeface.BOLD);
		topTextView.setText(Html.fromHtml("<big>T</big>rip <big>P</big>lanner"));

		// Map routelist button to show directions list
		ImageButton routelistbtn = ((ImageButton) findViewById(R.id.listroutebutton));
		routelistbtn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		routelistbtn.setImageResource(R.drawable.ic_details);
		routelistbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("listView.getVisibility()......................."
						+ listView.getVisibility());
				listView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Toggles the directions list. Showing it rebuilds the rows for the selected
				// route, so a route must already be in routeMap.
				if (listView.getVisibility() == View.VISIBLE) {
					listView.setVisibility(View.GONE);
				} else {
					((LinearLayout) findViewById(R.id.dirView))
							.setVisibility(View.VISIBLE);
					populateListView();
					listView.setVisibility(View.VISIBLE);
				}
			}
		});

		saveRouteDetailsButton = ((ImageButton) findViewById(R.id.saveroutebutton));
		saveRouteDetailsButton
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		shareButton = ((ImageButton) findViewById(R.id.shareroutebutton));
		shareButton
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		shareButton.setImageResource(R.drawable.ic_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PlanYourTripActivity.this,
						ShareActivity.class);
				// Passes the addresses from the intent, not the current field text, together with
				// the type trip.
				i.putExtra("startAddress", startAddress);
				i.putExtra("endAddress", endAddress);
				i.putExtra("type", "trip");
				startActivity(i);
			}
		});

		// checkTripFav runs only when both addresses came in the intent; otherwise isTripFav stays
		// false.
		if (startAddress != null & endAddress != null) {
			isTripFav = datasource.checkTripFav(startAddress, endAddress);
		}
		System.out.println("isTripFav " + isTripFav);

		// The icon always starts as not-favourite, even when isTripFav is true.
		// onDirectionsAvailable sets it to match after the first route result.
		saveRouteDetailsButton.setImageResource(R.drawable.ic_unfavorite);
		saveRouteDetailsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("clicked save");
				System.out.println("isTripFav " + isTripFav);
				// If the trip is not yet a favourite, a dialog asks for a name and then saves the
				// current field texts with startAddressLat and startAddressLon. Otherwise row
				// tripId is deleted.
				if (!isTripFav) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							v.getContext());
					TextView title = new TextView(v.getContext());
					title.setText("Please Enter A Name");
					title.setPadding(10, 10, 10, 10);
					title.setGravity(Gravity.CENTER);
					title.setTextColor(Color.WHITE);
					title.setTextSize(20);
					builder.setCustomTitle(title);
					final EditText input = new EditText(v.getContext());

					builder.setView(input);

					// Set up the buttons
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int i) {

									String triptext = input.getText()
											.toString().trim();
									FavoriteTrip favT = new FavoriteTrip();
									favT.setStartAddress(startAddressTextView.getText().toString());
									favT.setEndAddress(endAddressTextView.getText().toString());
									System.out.println("before making fav "+stopLatLon.latitude);
									favT.setStartLat(Double.valueOf(startAddressLat).toString());
									favT.setStartLon(Double.valueOf(startAddressLon).toString());

									// A blank name falls back to Favorite Trip; only a name that
									// was actually typed is shown in a toast.
									if ((triptext != null)
											&& (triptext.trim().length() > 0)) {
										favT.setTripName(triptext);
										Toast.makeText(getApplicationContext(),
												triptext, Toast.LENGTH_SHORT)
												.show();
									} else {
										favT.setTripName("Favorite Trip");
									}
									saveRouteDetailsButton
											.setImageResource(R.drawable.ic_favorite);
									// The id returned by makeTripFav is kept so a later press
									// deletes this same row.
									tripId = datasource.makeTripFav(favT);
									isTripFav = true;
									// The saved addresses stay a favourite when the route is asked for again
									origStartAddress = favT.getStartAddress();
									origEndAddress = favT.getEndAddress();
								}
							});
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show();
				} else {
					saveRouteDetailsButton
							.setImageResource(R.drawable.ic_unfavorite);
					// isTripFav is true only after checkTripFav ran with intent extras, which also
					// set tripId, or after a save, so tripId is set here.
					datasource.makeTripUnFav(tripId.toString());
					isTripFav = false;
				}
			}
		});

		// Disable the route buttons for now
		((LinearLayout) findViewById(R.id.bottomView)).setVisibility(View.GONE);

		// Disable the swap button view layout
		((LinearLayout) findViewById(R.id.middleView))
				.setVisibility(View.GONE);

		// Disable the list view layout
		((LinearLayout) findViewById(R.id.dirView)).setVisibility(View.GONE);

		// Disable the distance text
		((TextView) findViewById(R.id.distancetext)).setVisibility(View.GONE);

		// Map swap address button to swap the start & end address
		ImageButton swapaddrbtn = ((ImageButton) findViewById(R.id.swapaddress));
		swapaddrbtn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		swapaddrbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				swapAddress();
			}
		});

		startAddressTextView = ((EditText) findViewById(R.id.startaddress));

		// Both fields share this one drawable, and each setup call sets the same bounds on it.
		Drawable clearIcon = getResources().getDrawable(R.drawable.delete);
		setupStartAddressTextView(clearIcon, startAddress);

		endAddressTextView = ((EditText) findViewById(R.id.endaddress));
		// The end field gets focus first, so a long press on the map sets the end point unless the
		// user moves focus to the start field.
		endAddressTextView.requestFocus();
		setupEndAddressTextView(clearIcon, endAddress);

		Button routeButton = (Button) findViewById(R.id.getroute);
		routeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// firstTime flips here so a no-routes answer shows an alert from now on. Without
				// connectivity nothing else happens. With both fields filled, a fresh ProgressTask
				// asks for directions; otherwise an alert asks for both addresses.
				firstTime = false;
				if (Utility.checkInternet(PlanYourTripActivity.this)) {
					startAddressTextView = (EditText) findViewById(R.id.startaddress);
					endAddressTextView = (EditText) findViewById(R.id.endaddress);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard through the start field's window token; both fields are
					// in the same window.
					imm.hideSoftInputFromWindow(
							startAddressTextView.getWindowToken(), 0);
					if (startAddressTextView.getText().length() != 0
							&& endAddressTextView.getText().length() != 0) {
						addGlobalLayoutListener();
						System.out.println(selectedDate + " ------ " + selectedTime);
						pt = new ProgressTask(PlanYourTripActivity.this);
						pt.execute();

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PlanYourTripActivity.this);
						TextView title = new TextView(PlanYourTripActivity.this);
						title.setText("Alert");
						title.setPadding(10, 10, 10, 10);
						title.setGravity(Gravity.CENTER);
						title.setTextColor(Color.WHITE);
						title.setTextSize(20);
						builder.setCustomTitle(title);
						TextView msg = new TextView(PlanYourTripActivity.this);
						msg.setText("Please Check Your Start & End Address");
						msg.setPadding(10, 10, 10, 10);
						msg.setGravity(Gravity.CENTER);
						msg.setTextColor(Color.WHITE);
						msg.setTextSize(18);
						builder.setView(msg);

						AlertDialog alertDialog = builder.create();
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								"OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										return;
									}
								});
						alertDialog.setCancelable(false);
						alertDialog.show();
					}
				}

			}
		});
		routeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the click listener still fires.
				return false;
			}
		});

		listView = (ListView) findViewById(R.id.dirlist);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleRow = inflater.inflate(R.layout.title_list_row, null);
		// The header row takes list position 0, so the adapter's rows start at position 1.
		listView.addHeaderView(titleRow);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.black)));
		listView.setDividerHeight(1);
		listView.setVisibility(View.GONE);

		// get the current date
		final Calendar c = Calendar.getInstance();
		// The date picker opens on today's date. mHour and mMinute are read from the clock again
		// each time createTimePicker runs.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		mPickDate = (ImageButton) findViewById(R.id.getdatetime);
		mPickDate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPickDate.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("Creating new time picker 111111111");
				// Shows the time dialog first and the date dialog second, so the date dialog
				// appears on top. Each dialog's listener stores its own choice separately.
				createTimePicker();
				createDatePicker();
			}
		});

		addGlobalLayoutListener();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// getMapAsync delivers the map only after onCreate has set stopLatLon, which setUpMap then
		// uses for the camera and the start pin.
		mMap = map;
		setUpMap();
	}

	/**
	 * Registers a one-shot listener that calls resetMyPositionButton after the map view's next
	 * layout pass and then removes itself. It is called on create, on back and on each route
	 * request.
	 */
	private void addGlobalLayoutListener() {

		final View mapView = getFragmentManager()
				.findFragmentById(R.id.mapview).getView();
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						ViewTreeObserver obs = mapView.getViewTreeObserver();
						findViewById(R.id.rsViewChildLayout1);
						resetMyPositionButton(R.id.fbViewChildLayout2);
						// Only handle the first layout pass
						obs.removeGlobalOnLayoutListener(this);
					}
				});

	}

	/**
	 * Wires the start field. A clear icon on the right edge shows only while the field has text,
	 * and tapping that icon empties the field. When no start address is passed, the field is
	 * filled by reverse geocoding stopLatLon. The startAddress parameter hides the field of the
	 * same name, so the geocoded text does not change that field.
	 */
	@SuppressWarnings("deprecation")
	private void setupStartAddressTextView(final Drawable image,
										   String startAddress) {
		startAddressTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Slot 2 of the compound drawables is the right-hand one. It is null while the
				// field is empty, which the touch handler below checks first.
				startAddressTextView
						.setCompoundDrawables(
								null,
								null,
								startAddressTextView.getText().toString()
										.equals("") ? null : image, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		image.setBounds(0, 0, image.getIntrinsicWidth(),
				image.getIntrinsicHeight());
		startAddressTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (startAddressTextView.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// Only a finger lifted inside the icon's strip on the right clears the text. For
				// example, with width 600, right padding 10 and an icon 48 wide, any x above 542
				// clears it. Returning false lets the field still handle the touch as usual.
				if (event.getX() > startAddressTextView.getWidth()
						- startAddressTextView.getPaddingRight()
						- image.getIntrinsicWidth()) {
					startAddressTextView.setText("");
				}

				return false;
			}
		});

		if (startAddress == null || startAddress.length() <= 0) {
			System.out.println("before reverse geocoding "+stopLatLon);
			// Records the geocoded point so a favourite saved later has coordinates for this
			// start.
			startAddressLat = stopLatLon.latitude;
			startAddressLon = stopLatLon.longitude;
			startAddress = reverseGeoCode(stopLatLon);
		}

		// An empty geocoding result leaves the field text as laid out.
		if (startAddress != null && startAddress.length() > 0) {
			startAddressTextView.setText(startAddress);
		}

	}

	/**
	 * Uses the same clear-icon wiring as the start field. The end field has no geocoding fallback
	 * and is filled only from a passed end address.
	 */
	@SuppressWarnings("deprecation")
	private void setupEndAddressTextView(final Drawable image,
										 String endAddress) {
		endAddressTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				endAddressTextView.setCompoundDrawables(
						null,
						null,
						endAddressTextView.getText().toString().equals("") ? null
								: image, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		image.setBounds(0, 0, image.getIntrinsicWidth(),
				image.getIntrinsicHeight());
		endAddressTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (endAddressTextView.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				if (event.getX() > endAddressTextView.getWidth()
						- endAddressTextView.getPaddingRight()
						- image.getIntrinsicWidth()) {
					endAddressTextView.setText("");
				}

				return false;
			}
		});

		if (endAddress != null && endAddress.length() > 0) {
			endAddressTextView.setText(endAddress);
		}
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// Sets whichever address field has focus from the pressed point. With no connectivity, or
		// with neither field focused, nothing happens.
		if (Utility.checkInternet(PlanYourTripActivity.this)) {
			System.out.println("onmaplongclick ");
			if (startAddressTextView.isFocused()) {
				// Replacing an existing start marker also removes all drawn route lines and
				// empties currentPolylinesList. With no previous marker, the lines stay.
				if (startAddressMarker != null) {
					System.out.println("Removing STart addres marker");
					startAddressMarker.remove();
					if (currentPolylinesList.size() > 0) {
						for (int i = 0; i < currentPolylinesList.size(); i++) {
							currentPolylinesList.get(i).remove();
						}
						currentPolylinesList.clear();
					}
				}
				// Only this start branch records coordinates for favourites; the end branch keeps
				// none.
				startAddressLat = point.latitude;
				startAddressLon = point.longitude;
				System.out.println("point being saved"+startAddressLat+" "+startAddressLon);
				String address = reverseGeoCode(point);
				if (address != null && address.length() > 0) {
					startAddressTextView.setText(address);
				} else {
					// Without a geocoded address, the raw coordinates joined by a comma become the
					// field text, and that text is what DirectionsAPI receives later.
					startAddressTextView.setText(point.latitude + ","
							+ point.longitude);
				}
				startAddressMarker = mMap.addMarker(new MarkerOptions()
						.title("")
						.position(point)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pingreen)));
			} else if (endAddressTextView.isFocused()) {
				if (endAddressMarker != null) {
					endAddressMarker.remove();
					if (currentPolylinesList.size() > 0) {
						for (int i = 0; i < currentPolylinesList.size(); i++) {
							System.out.println("Removing Polyline");
							currentPolylinesList.get(i).remove();
						}
						currentPolylinesList.clear();
					}
				}
				String address = reverseGeoCode(point);
				if (address != null && address.length() > 0) {
					endAddressTextView.setText(address);
				} else {
					endAddressTextView.setText(point.latitude + ","
							+ point.longitude);
				}
				endAddressMarker = mMap.addMarker(new MarkerOptions()
						.title("")
						.position(point)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pinpurple)));
			}
		}
	}

	// Reverse Geocode
	private String reverseGeoCode(LatLng latlon) {
		// Empty result returned on IOException or when no address is found; callers treat an empty
		// string as no address.
		String reverseGeoAddress = "";
		Geocoder geocoder = new Geocoder(this);
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocation(latlon.latitude,
					latlon.longitude, 1);
			Address address = (addresses.isEmpty() ? null : addresses.get(0));
			if (address != null) {
				reverseGeoAddress = String.format(
						"%s, %s",
						// If there's a street address, add it
						address.getMaxAddressLineIndex() >= 0
								&& Utility.validate(address.getAddressLine(0)) ? address
								.getAddressLine(0) : "",
						// Locality is usually a city
						Utility.validate(address.getLocality()) ? address
								.getLocality() : "");
				System.out.println("reversegeocoding to string"
						+ reverseGeoAddress);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return reverseGeoAddress;

	}

	/**
	 * Builds a Set Time dialog with a Today/Tomorrow spinner and a Leave At/Arrive By spinner; the
	 * OK button only dismisses it.
	 */
	private void createCustomDialog() {
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.customdialog);
		dialog.setTitle("Set Time");

		// Looks up the platform title view by android.R.id.title to enlarge its text.
		TextView tv = (TextView) dialog.findViewById(android.R.id.title);
		tv.setTextSize(22);

		Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner1);

		List<String> daysList = new ArrayList<String>();
		daysList.add("Today");
		daysList.add("Tomorrow");
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, daysList);

		// Drop down layout style - list view with radio button
		dataAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner1.setAdapter(dataAdapter1);

		Spinner spinner2 = (Spinner) dialog.findViewById(R.id.spinner2);

		List<String> timesList = new ArrayList<String>();
		timesList.add("Leave At");
		timesList.add("Arrive By");
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, timesList);

		// Drop down layout style - list view with radio button
		dataAdapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner2.setAdapter(dataAdapter2);

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Always starts from the current clock, not from a time chosen earlier. The false argument
	 * selects 12-hour display.
	 */
	private void createTimePicker() {
		System.out.println("Creating Time picker");
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// Create time picker dialog
		TimePickerDialog tpd = new TimePickerDialog(this, mTimeSetListener,
				mHour, mMinute, false);

		tpd.setCanceledOnTouchOutside(false);
		tpd.show();

	}

	private void createDatePicker() {
		System.out.println("CREATING DATE PICKERs");
		// Opens on the last chosen date, because mYear, mMonth and mDay keep the last pick.
		DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,
				mYear, mMonth, mDay);
		dpd.setCanceledOnTouchOutside(false);
		dpd.show();

	}

	// the call back received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// Stores the pick and rebuilds selectedDate; monthOfYear is zero-based.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}
	};

	// the call back received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			System.out.println("on time set");
			// Stores the 24-hour pick and rebuilds selectedTime.
			mHour = hour;
			mMinute = minute;
			updatetime();
		}
	};

	/**
	 * Both stay null until the user picks. ProgressTask joins them into the departure time and
	 * treats null as empty.
	 */
	String selectedDate;
	String selectedTime;

	private void updateDate() {

		// For example, month index 2 and day 5 give "3/5/", then the year and a trailing space.
		// The space separates the date from the time when ProgressTask appends selectedTime.
		selectedDate = (mMonth + 1) + "/" + mDay + "/" + mYear + " ";

	}

	public void updatetime() {
		// Gives 24-hour HH:mm text; hour 9 and minute 5 give 09:05.
		selectedTime = pad(mHour) + ":" + pad(mMinute);

	}

	/**
	 * Zero-pads to two digits, so 7 becomes 07; values of 10 or more pass through unchanged.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	public void onDirectionsAvailable(List<RouteAbstract> routesList, Mode mode) {
		// Rebuilds the result screen: the favourite icon, up to four route buttons and route A's
		// lines, and finally the progress dialog is closed.
		String newStart = startAddressTextView.getText().toString();
		String newEnd = endAddressTextView.getText().toString();

		// Check if the trip is set as fav and check if the of locations are
		// same as the original's
		if (!isTripFav || newStart == null
				|| newEnd == null
				|| !(newStart.equals(origStartAddress) && newEnd
				.equals(origEndAddress))) {
			// A change to either field since the favourite was loaded or saved drops favourite
			// status on screen only. The database row is left as it is.
			isTripFav = false;
			saveRouteDetailsButton.setImageResource(R.drawable.ic_unfavorite);
		} else {
			System.out.println("startAddress " + newStart);
			System.out.println("origStartAddress " + origStartAddress);
			System.out.println("endAddress " + newEnd);
			System.out.println("origEndAddress " + origEndAddress);
			saveRouteDetailsButton.setImageResource(R.drawable.ic_favorite);
		}

		// A fresh copy is made so the click handlers index into this result's routes.
		generateRouteList = new ArrayList<RouteAbstract>();
		// Make the route details buttons visible again
		((ImageButton) findViewById(R.id.listroutebutton))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.qlayout)).setVisibility(View.GONE);

		generateRouteList.addAll(routesList);

		// hides the route ImageButtons
		ViewGroup layout = removeRouteButtons();

		// Show the routes buttons on the top and the swap button
		((LinearLayout) findViewById(R.id.bottomView))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.middleView))
				.setVisibility(View.VISIBLE);

		// Only 4 routes (A, B, C, D) are supported have the number of records
		// generated at that max
		int routeSize = generateRouteList.size() > 4 ? 4 : generateRouteList
				.size();
		// Route A is selected again, for the directions list too
		clickedIndex = 0;

		// Create ImageButtons
		for (int i = 0; i < routeSize; i++) {

			// Button ids 0 to 3 double as route indexes, so the click handler reads its route back
			// from v.getId(). For example, five routes give buttons A to D for indexes 0 to 3, and
			// the fifth route gets no button.
			routeMap.put(i, generateRouteList.get(i));

			indexCounter = i;
			ImageButton b = new ImageButton(this);

			b.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (i == 0) {
				b.setImageResource(R.drawable.ic_a_selected);
			}
			if (i == 1) {
				b.setImageResource(R.drawable.ic_b);
			}
			if (i == 2) {
				b.setImageResource(R.drawable.ic_c);
			}
			if (i == 3) {
				b.setImageResource(R.drawable.ic_d);
			}
			b.setId(i);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			b.setLayoutParams(params);
			// Each result appends new buttons. Earlier ones were only hidden by
			// removeRouteButtons, so hidden buttons with the same ids stay in the layout.
			layout.addView(b);

			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("clicked................" + v.getId());
					indexCounter = v.getId();
					clickedIndex = v.getId();
					int btnId = v.getId();
					// resetRouteButtons first restores every plain letter icon, including those of
					// hidden older buttons, and then this button gets its selected icon.
					resetRouteButtons();
					ImageButton b = (ImageButton) v;
					if (btnId == 0) {
						b.setImageResource(R.drawable.ic_a_selected);
					}
					if (btnId == 1) {
						b.setImageResource(R.drawable.ic_b_selected);
					}
					if (btnId == 2) {
						b.setImageResource(R.drawable.ic_c_selected);
					}
					if (btnId == 3) {
						b.setImageResource(R.drawable.ic_d_selected);
					}

					// Redraws only the chosen route. The list is rebuilt only if it is already
					// showing.
					addRouteLines(generateRouteList.get(v.getId()));
					if (listView.getVisibility() == View.VISIBLE) {
						populateListView();
					}
				}

			});
			b.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

		}

		// Put the route lines and the directions for the route (route A)
		if (generateRouteList.size() > 0) {
			// Route A is drawn by default. With an empty list no lines are drawn and no route
			// buttons are added.
			addRouteLines(generateRouteList.get(0));
		}

		// Dismiss the dialog
		if (dialog.isShowing())
			try {
				// The dialog must already exist from a ProgressTask; any failure to dismiss it is
				// ignored.
				dialog.dismiss();
			} catch (Exception e) {
			}
	}

	private void populateListView() {
		// Relies on clickedIndex having an entry in routeMap; a null route makes generateRouteInfo
		// throw.
		generateRouteInfo(routeMap.get(clickedIndex));

		listView.setAdapter(new DirectionsAdapter(this, routeInfoList));
	}

	/**
	 * Flattens the steps of every leg into one RouteInfo per step, in order. Transit steps get the
	 * vehicle name, plus " : " and the number when the number is valid, along with the
	 * instructions, vehicle type and times. Other steps that have a mode take the mode as title,
	 * plus instructions and duration. A step with no mode still adds an empty row.
	 */
	private void generateRouteInfo(RouteAbstract entry) {
		routeInfoList = new ArrayList<RouteInfo>();
		busCounter = 0;
		for (LegAbstract leg : entry.getLegs()) {

			for (StepAbstract step : leg.getSteps()) {
				System.out.println("** step html_instructions "
						+ step.getInstructions());
				System.out.println("** step.getTravelmode() : "
						+ step.getTravelmode());

				if (step.getTravelmode() != null
						&& step.getTravelmode().equalsIgnoreCase(Mode.TRANSIT.toString())
						&& step.getTransitDetails() != null
						&& step.getTransitDetails().getVehicleType() != null
						&& step.getTransitDetails().getVehicleType()
						.equalsIgnoreCase("BUS")) {
					System.out.println("************** vn : "
							+ step.getTransitDetails().getVehicleName());
					System.out.println("************** vy : "
							+ step.getTransitDetails().getVehicleType());
					// Counts only transit steps whose vehicle type is BUS, compared without regard
					// to case.
					busCounter++;
				}
				RouteInfo routeInfo = new RouteInfo();
				routeInfo.setTravelmode(step.getTravelmode());

				if (routeInfo.getTravelmode() != null
						&& routeInfo.getTravelmode().equalsIgnoreCase(
						Mode.TRANSIT.toString())) {
					// Once the mode is TRANSIT, this branch expects getTransitDetails to be
					// non-null.
					if (Utility.validate(step.getTransitDetails().getVehicleNumber())) {
						routeInfo.setTitle(step.getTransitDetails()
								.getVehicleName()
								+ " : "
								+ step.getTransitDetails().getVehicleNumber());
						System.out
								.println("** 1step.getTransitDetails().getVehicleType() : "
										+ step.getTransitDetails()
										.getVehicleName());
					} else {
						routeInfo.setTitle(step.getTransitDetails()
								.getVehicleName());
						System.out
								.println("** 2step.getTransitDetails().getVehicleType() : "
										+ step.getTransitDetails()
										.getVehicleName());
					}
					routeInfo.setDescription(step.getInstructions());
					routeInfo.setTransitType(step.getTransitDetails()
							.getVehicleType());
					routeInfo.setArrivalTime(step.getTransitDetails().getArrivalTime());
					routeInfo.setDepartureTime(step.getTransitDetails().getDepartureTime());
				} else {

					if (routeInfo.getTravelmode() != null) {
						routeInfo.setTitle(routeInfo.getTravelmode());
						routeInfo.setDescription(step.getInstructions());
						routeInfo.setDuration(step.getDuration());
					}
				}

				routeInfoList.add(routeInfo);

			}

		}
	}

	/**
	 * Hides every ImageButton in the route row except the list and back buttons, then returns the
	 * row so new buttons can be added to it.
	 */
	private ViewGroup removeRouteButtons() {
		ViewGroup layout = (ViewGroup) findViewById(R.id.routeButtonsView);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof ImageButton && v.getId() != R.id.listroutebutton) {
				if (v.getId() != R.id.backbutton) {
					v.setVisibility(View.GONE);
				}

			}
		}
		return layout;

	}

	/**
	 * Sets each route button back to its plain letter icon by id 0 to 3; buttons with other ids
	 * keep their image.
	 */
	private ViewGroup resetRouteButtons() {
		ViewGroup layout = (ViewGroup) findViewById(R.id.routeButtonsView);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof ImageButton && v.getId() != R.id.listroutebutton) {
				if (v.getId() != R.id.backbutton) {
					ImageButton btn = (ImageButton) v;
					System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXX " + v.getId());

					int btnId = v.getId();
					if (btnId == 0) {
						btn.setImageResource(R.drawable.ic_a);
					}
					if (btnId == 1) {
						btn.setImageResource(R.drawable.ic_b);
					}
					if (btnId == 2) {
						btn.setImageResource(R.drawable.ic_c);
					}
					if (btnId == 3) {
						btn.setImageResource(R.drawable.ic_d);
					}
				}

			}
		}
		return layout;

	}

	/**
	 * Swap the addresses
	 */
	private void swapAddress() {
		// Swaps only the text. Markers, stored start coordinates and drawn lines stay as they
		// were.
		startAddressTextView = (EditText) findViewById(R.id.startaddress);
		endAddressTextView = (EditText) findViewById(R.id.endaddress);

		String temp = startAddressTextView.getText().toString();
		startAddressTextView.setText(endAddressTextView.getText().toString());
		endAddressTextView.setText(temp);
	}

	private void setCurrentAddress() {
		GlobalState gs = ((GlobalState) getApplication());
		System.out.println("gs.getLat() : " + gs.getLat());
		System.out.println("gs.getLon() : " + gs.getLon());
		// Writes GlobalState's coordinates as "lat,lon" into whichever field has focus; with
		// neither focused it does nothing.
		if (startAddressTextView.isFocused()) {
			startAddressTextView.setText(gs.getLat().toString() + ","
					+ gs.getLon().toString());
		} else if (endAddressTextView.isFocused()) {
			endAddressTextView.setText(gs.getLat().toString() + ","
					+ gs.getLon().toString());
		}
	}

	@Override
	public void onDirectionsNotAvailable() {
		System.out.println("onDirectionsNotAvailable..............");
		// Before the first route press nothing happens, including no dialog dismissal. After that,
		// the whole map is cleared, markers included, the route buttons are hidden, an alert is
		// shown and the progress dialog is closed.
		if (!firstTime) {
			mMap.clear();
			removeRouteButtons();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			TextView title = new TextView(this);
			title.setText("Alert");
			title.setPadding(10, 10, 10, 10);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.WHITE);
			title.setTextSize(20);
			builder.setCustomTitle(title);
			TextView msg = new TextView(this);
			msg.setText("No Routes Found. Please Check Your Start & End Address");
			msg.setPadding(10, 10, 10, 10);
			msg.setGravity(Gravity.CENTER);
			msg.setTextColor(Color.WHITE);
			msg.setTextSize(18);
			builder.setView(msg);

			AlertDialog alertDialog = builder.create();
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			alertDialog.setCancelable(false);
			alertDialog.show();

			if (dialog.isShowing())
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
		}
	}

	private void initializeCustomTitleBar() {
		// Locks the screen to portrait. It then uses reflection on the platform's internal R$id
		// class to find the title container and remove its padding; any failure in that lookup
		// only prints the stack trace.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			int id = ((Integer) Class.forName("com.android.internal.R$id")
					.getField("title_container").get(null)).intValue();
			ViewGroup vg = (ViewGroup) getWindow().findViewById(id);
			vg.setPadding(0, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// Ignores the request and result codes and only plays the slide transition.
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	public OnCameraChangeListener getCameraChangeListener() {
		return new OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// Only logs the zoom level of each camera change.
				System.out.println("Zoom::::::::::::::: " + position.zoom);
			}
		};
	}

	private boolean checkPermission() {
		// Returns true only for fine location; coarse location alone does not count.
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}

	}

	private void askPermission() {
		// The request code 10987 must match the one checked in onRequestPermissionsResult.
		final int MY_PERMISSIONS_REQUEST_LOCATION = 10987;
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				MY_PERMISSIONS_REQUEST_LOCATION);
	}

	private void setUpMap() {
		System.out.println("SETTING UP MAPPPPPPPPPPPPPPPPPP");
		// Hides the zoom controls and toolbar, registers the listeners, centers on stopLatLon at
		// zoom 12 with a start pin, and then turns on the my-location layer or asks for
		// permission.
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.setOnCameraChangeListener(getCameraChangeListener());
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerDragListener(this);

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				stopLatLon, 12));
		addStartAddressMarkerToMap(stopLatLon.latitude,
				stopLatLon.longitude);

		// Enable / Disable zooming controls
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnMapLongClickListener(this);

		// Enters this branch only when both permissions are denied. checkPermission then returns
		// false here, so this always leads to asking for permission; the other branch, with a
		// permission granted, shows the my-location layer.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (checkPermission()) {
				mMap.setMyLocationEnabled(true);
			} else {
				askPermission();
			}
		} else {
			mMap.setMyLocationEnabled(true);

			// With permission granted, a one-shot layout listener centers the camera again once
			// the map view has its final size.
			final View mapView = getFragmentManager()
					.findFragmentById(R.id.mapview).getView();
			if (mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								LatLngBounds bounds = new LatLngBounds.Builder()
										.include(stopLatLon).build();
								// The removal method was renamed at Jelly Bean, so the call is
								// chosen by platform version before the listener removes itself.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									mapView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									mapView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
								System.out.println("Moving Camera " +String.valueOf(stopLatLon));
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngZoom(stopLatLon, 12));
							}
						});
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		final int MY_PERMISSIONS_REQUEST_LOCATION = 10987;
		System.out.println("ReqCodeXXX " + requestCode);
		// Only the first result is checked, which is the single fine-location permission that was
		// requested. When granted, the my-location layer is turned on; mMap is already set because
		// the request comes from setUpMap.
		if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (checkPermission()) {
					mMap.setMyLocationEnabled(true);
				}
			}
		}

	}

	private void resetMyPositionButton(int viewId) {
	}

	/**
	 * Draw the route lines if route available
	 */
	private void addRouteLines(RouteAbstract routeAbstract) {

		// Clears the whole map first, so earlier lines and both markers are gone before this route
		// is drawn. Markers are added again for each leg below.
		List<LegAbstract> legs = routeAbstract.getLegs();
		mMap.clear();
		TextView tv = (TextView) findViewById(R.id.distancetext);
		tv.setVisibility(View.VISIBLE);
		Float previousLatitude = null;
		Float previousLongitude = null;

		Float prevDist = null;
		// A step whose mode matches none of the cases below keeps the color of the step before it.
		int color = R.color.purple;

		for (LegAbstract leg : legs) {
			// With several legs, the text ends up showing only the last leg.
			tv.setText("Distance: " + leg.getDistance() + "      Time: "
					+ leg.getDuration());

			String tripDist = leg.getDistance();
			try {
				// Commas are stripped and the text before the first space is taken. For example,
				// "12.5 mi" with mpgAvg 25, fuelAvg 3 and reimbursement 0.5 gives 12.5/25*3 +
				// 12.5*0.5 = 1.5 + 6.25 = 7.75. Text with no space throws inside substring, the
				// error is ignored and tripCost keeps its old value.
				tripDist = tripDist.replaceAll(",", "");
				String tripDistance = tripDist.substring(0,
						tripDist.indexOf(" "));
				tripCost = ((Double.parseDouble(tripDistance) / mpgAvg) * fuelAvg)
						+ (Double.parseDouble(tripDistance) * reimbursement);
			} catch (Exception e) {
			}

			for (StepAbstract step : leg.getSteps()) {

				List<LatLng> geoPoints = step.getGeoPoints();
				List<LatLng> points = new ArrayList<LatLng>();
				LatLng[] legsArray = new LatLng[0];

				// Add transit directions transit colors
				if (step.getTravelmode() != null
						&& step.getTravelmode().equalsIgnoreCase("WALKING")) {
					color = Color.GRAY;
				} else if (step.getTravelmode() != null
						&& step.getTravelmode().equalsIgnoreCase("DRIVING")) {
					color = getResources().getColor(R.color.darkpurple);
				} else if (step.getTravelmode() != null
						&& step.getTravelmode().equalsIgnoreCase("TRANSIT")) {
					if (step.getTransitDetails() != null
							&& step.getTransitDetails().getVehicleType() != null
							&& step.getTransitDetails().getVehicleType()
							.equalsIgnoreCase("subway")) {
						// Subway steps use their line color text when it passes validation, else
						// red; parseColor throws on color text it cannot read. Other transit steps
						// use light purple.
						color = Utility.validate(step.getTransitDetails().getColor()) ? Color
								.parseColor(step.getTransitDetails().getColor())
								: Color.RED;
					} else {
						color = getResources().getColor(R.color.lightpurple);
					}

				}

				LatLng p;
				for (int lp = 0; lp < geoPoints.size(); lp++) {
					LatLng poi = geoPoints.get(lp);

					p = new LatLng(poi.latitude, poi.longitude);
					// previousLatitude and previousLongitude carry over across steps and legs, so
					// distances join the end of one step to the start of the next.
					if (previousLatitude != null && previousLongitude != null) {

						float tempDist = Utility.distFrom(previousLatitude,
								previousLongitude, (float) poi.latitude,
								(float) poi.longitude);
						previousLatitude = (float) poi.latitude;
						previousLongitude = (float) poi.longitude;
						// prevDist != tempDist unboxes and compares the values. A point is kept
						// exactly only when its distance from the previous point differs from the
						// distance before that; otherwise it is moved 0.00001 degrees north. The
						// second point of the route has no prevDist yet, so it is always moved; a
						// third point at a different distance is kept as it is.
						if (prevDist != null && prevDist != tempDist) {
							points.add(p);
						} else {
							points.add(new LatLng(poi.latitude + 0.00001,
									poi.longitude));
						}
						prevDist = tempDist;
					} else {
						previousLatitude = (float) poi.latitude;
						previousLongitude = (float) poi.longitude;
						points.add(p);
					}

				}

				// The empty array lets toArray allocate one of the right size. Geodesic segments
				// follow great circles.
				PolylineOptions polylineOptions = new PolylineOptions()
						.add(points.toArray(legsArray)).width(10).color(color)
						.geodesic(true);
				Polyline polyline = mMap.addPolyline(polylineOptions);
				currentPolylinesList.add(polyline);
			}

			// The camera moves to each leg's start at zoom 12, so the last leg decides the final
			// view; pins mark that leg's start and end.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							leg.getStartLocation().getLocation().latitude,
							leg.getStartLocation().getLocation().longitude),
					12));
			addStartAddressMarkerToMap(leg.getStartLocation().getLocation().latitude,
					leg.getStartLocation().getLocation().longitude);
			addEndAddressMarkerToMap(leg.getEndLocation().getLocation().latitude,
					leg.getEndLocation().getLocation().longitude);

		}

	}

	/**
	 * Fetches directions off the UI thread while a progress dialog is shown. Results come back
	 * through the listener callbacks, which dismiss the dialog, and not through onPostExecute.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

		List<Message> titles;
		private Activity activity;
		private Context context;

		public ProgressTask(Activity activity) {
			this.activity = activity;
			context = activity;
			// Replaces the activity's shared dialog, so the callbacks close this task's dialog.
			dialog = new ProgressDialog(context);
		}

		/**
		 * Shows a progress dialog while the directions are loading.
		 */
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Only queries the dialog; closing it is left to the directions callbacks.
			dialog.isShowing();
		}

		@Override
		protected Boolean doInBackground(final String... args) {

			try {

				List<LatLng> waypoints = new ArrayList<LatLng>();

				StringBuilder sb = new StringBuilder();
				// Joins date and time, for example the date text with its trailing space followed
				// by 09:05. With no picks the text is empty and the current time is used, and a
				// null parse result also falls back to now.
				sb.append((selectedDate != null ? selectedDate : ""));
				sb.append(selectedTime != null ? selectedTime : "");

				Date date = null;
				if (sb.toString().length() > 0)
					date = DateTimeHandler.getDateFromString(sb.toString(),
							"MM/dd/yyyy HH:mm");
				else
					date = new Date();
				if (date == null)
					date = new Date();
				long startTimeMillis = date.getTime();
				DirectionsAPI directionsApi = new DirectionsAPI();

				// Passes an empty waypoint list, transit mode, the current field texts and the
				// start time in milliseconds; this activity receives the result.
				directionsApi.getDirectionsThruWaypoints(waypoints,
						Mode.TRANSIT, startAddressTextView
								.getText().toString(), endAddressTextView
								.getText().toString(), startTimeMillis,
						PlanYourTripActivity.this);

				// true only means that no exception was thrown; whether routes exist is reported
				// through the callbacks.
				return true;
			} catch (Exception e) {
				Log.e("tag", "error", e);
				return false;
			}
		}

	}

	/**
	 * Its background step does no work. onPostExecute centers the map on stopLatLon at zoom 12,
	 * adds a start pin, registers the long-press listener again and closes the shared dialog, so
	 * mMap must already be set.
	 */
	private class LoadProgressTask extends AsyncTask<String, Void, Boolean> {

		List<Message> titles;
		private Activity activity;
		private Context context;

		public LoadProgressTask(Activity activity) {
			this.activity = activity;
			context = activity;
			dialog = new ProgressDialog(context);
		}

		/**
		 * Shows a progress dialog while loading.
		 */
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			System.out.println("On camera move 2 "+ stopLatLon);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					stopLatLon, 12));
			addStartAddressMarkerToMap(stopLatLon.latitude,
					stopLatLon.longitude);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.setOnMapLongClickListener(PlanYourTripActivity.this);
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}

			}
		}

		@Override
		protected Boolean doInBackground(final String... args) {

			try {
				return true;
			} catch (Exception e) {
				Log.e("tag", "error", e);
				return false;
			}
		}

	}

	public boolean onMarkerClick(final Marker marker) {

		// This causes the mPerth marker to bounce into position when it is
		// clicked.
		if (marker.equals(mPerth)) {
			// Animates the marker from a point above stopLatLon down onto it over 1500 ms,
			// stepping frames with a Handler on the thread that handles the click.
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			Projection proj = mMap.getProjection();
			// The start point is stopLatLon's screen position moved 100 pixels up and converted
			// back to map coordinates.
			Point startPoint = proj.toScreenLocation(stopLatLon);
			startPoint.offset(0, -100);
			final LatLng startLatLng = proj.fromScreenLocation(startPoint);
			final long duration = 1500;

			final Interpolator interpolator = new BounceInterpolator();
			handler.post(new Runnable() {
				@Override
				public void run() {
					long elapsed = SystemClock.uptimeMillis() - start;
					// The elapsed fraction goes through BounceInterpolator, so t rises toward 1
					// with bounces. At t = 0 the marker is at startLatLng and at t = 1 it is at
					// stopLatLon; at 750 ms the input fraction is 0.5.
					float t = interpolator.getInterpolation((float) elapsed
							/ duration);
					double lng = t * stopLatLon.longitude + (1 - t)
							* startLatLng.longitude;
					double lat = t * stopLatLon.latitude + (1 - t)
							* startLatLng.latitude;
					marker.setPosition(new LatLng(lat, lng));
					// Frames are posted every 16 ms until t reaches 1.
					if (t < 1.0) {
						// Post again 16ms later.
						handler.postDelayed(this, 16);
					}
				}
			});
		}
		// We return false to indicate that we have not consumed the event and
		// that we wish
		// for the default behavior to occur (which is for the camera to move
		// such that the
		// marker is centered and for the marker's info window to open, if it
		// has one).
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	// Marker listeners
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		// Shows the marker's current position on every drag step.
		mTopText.setText("onMarkerDrag.  Current Position: "
				+ marker.getPosition());
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	/**
	 * Renders a marker's title in white and its snippet as plain text into inflated layouts,
	 * writing empty text when either is null. Because getInfoWindow returns a view, the map uses
	 * that view as the whole info window.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {

		/**
		 * Both views are inflated once per adapter and reused for every marker, so render
		 * overwrites both text views each time.
		 */
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		private final View mContents = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		private void render(Marker marker, View view) {

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				// Spannable string allows us to edit the formatting of the text.
				SpannableString titleText = new SpannableString(title);
				titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
						titleText.length(), 0);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null) {
				SpannableString snippetText = new SpannableString(snippet);

				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}
	}

	/**
	 * Its background step does no work. On completion it removes every marker in visibleMarkers
	 * from the map, but the entries remain in visibleMarkers.
	 */
	private class MapTask extends AsyncTask<String, Void, Boolean> {
		public MapTask(Activity activity) {

		}

		@Override
		protected void onPostExecute(Boolean success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (Map.Entry<Integer, Marker> entry : visibleMarkers
							.entrySet()) {
						Marker marker = entry.getValue();

						marker.remove();
					}
				}
			});
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {

				return true;
			} catch (Exception e) {
				Log.e("tag", "error", e);
				return false;
			}
		}

	}

}
