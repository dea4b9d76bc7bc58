/*
 * Implements a two-field unit converter whose rate table is scraped from a web page, saved in
 * SharedPreferences and parsed back into arrays. On start, a connected device runs PageTask to
 * download and save the table and CheckAsyncTask to compare version strings; offline, the saved
 * RATE string is parsed directly. sendRequest parses RATE on a worker thread into unitNames and
 * rates, then posts msg 1, and every later UI change goes through short-lived threads that post
 * numbered messages to handler on the UI thread. The grid keypad, the two spinners and the text
 * watchers all read the shared focus, tableIndex, fromUnit and toUnit fields to decide which field
 * is the source and which rate cell applies.
 */
package enl.com.exchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends Activity {
	/**
	 * Names of the rate tables. Index j of unitNames and rates belongs to tables[j], and the
	 * length also marks the gallery position that shows the share panel instead of a table.
	 */
	private String[] tables={"exchange_rate"};
	/**
	 * Row labels for the scraped table, one for each group of nine cells. PageTask writes
	 * country[count/9 - 1] as each group's Unit, so count 9 gives index 0 and count 90 gives index
	 * 9, which uses all ten entries.
	 */
	private String[] country={"美元","台幣","英鎊","加幣","日圓","瑞郎","馬克","歐元","澳幣","人民幣"};
	/**
	 * Keypad images in grid order. The position clicked in mOnClickListener picks the key's
	 * action, and GridAdapter hides position 7.
	 */
	private int[] mKeyImages={R.drawable.n_7,R.drawable.n_8,R.drawable.n_9,R.drawable.ac,R.drawable.n_4,R.drawable.n_5
			,R.drawable.n_6,R.drawable.ac,R.drawable.n_1,R.drawable.n_2,R.drawable.n_3,R.drawable.back,R.drawable.add,R.drawable.n_0,R.drawable.point};
	private int[] mTableImages={R.drawable.f_10};
	private GridView grid;
	private Button btnInfo;
	private UpdateManager mUpdateManager;
	private WindowManager windowManager;
	private Display display;
	private TextView tvNum;
	private SimpleDateFormat sDateFormat;
	private String date;
	private int screenWidth;
	private int screenHeight;
	private BigDecimal rounded;

	/**
	 * 广告条
	 */
	private AdView mAdView;
	private NetworkInfo ni;
	private ConnectivityManager cm;
	private TextView tvInfo;

	private String[] sarr;
	private JsonReader reader;
	/**
	 * PageTask appends each group's JSON fragment to json. Because the field starts as null, the
	 * first append produces a leading "null" text, and doInBackground strips it before the result
	 * is saved.
	 */
	String json;
	String json1;
	/**
	 * Together these select the cell rates[tableIndex][fromUnit][toUnit] read by msg 3; msg 5
	 * reads the transposed cell. Gallery and spinner callbacks set them on the UI thread.
	 */
	private int tableIndex=0,fromUnit=0,toUnit=0;
	private String[] city;
	private String[][] unitNames;
	private String[][][] rates;
	private ArrayAdapter fromAdapter,toAdapter;
	private TextView record;
	private RelativeLayout unit,share;
	private View strut;
	private EditText Done,Done1;
	private Button btnShare;
	/**
	 * 0 when Done is the source field and 1 when Done1 is. The touch listeners set it, and the
	 * keypad, the watchers and the spinner listeners use it to choose which field is typed into
	 * and which direction is converted.
	 */
	private int focus=0;
	private PageTask task;
	private Gallery gallery;
	private SharedPreferences sp;
	private CheckAsyncTask checkTask;
	private Bitmap mBitmap=null;
	/**
	 * Soft references let the system reclaim these bitmaps under memory pressure, and the getters
	 * decode again when get() returns null. Key images and the table image share the same Integer
	 * keys in this one map.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> mImageCache=null;
	private SoftReference<Bitmap> mSrf=null;
	private ImageAdapter iAdapter=new ImageAdapter(this,this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens inside unit(); the window feature cannot
		// be requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		cm=(ConnectivityManager) getSystemService(MainActivity.CONNECTIVITY_SERVICE);
		// Connectivity is checked once at creation. The branch below decides between downloading a
		// fresh table and using the saved one.
		ni = cm.getActiveNetworkInfo();
		// Views are inflated and looked up first, so both branches can use record, the spinners
		// and the handler safely.
		unit();
		if(ni !=null && ni.isConnected()){
			// PageTask's constructor shows the progress dialog immediately. Its result reaches
			// sendRequest later, through postSendRequest and msg 7.
			task=new PageTask(this);
			task.execute();
			checkTask=new CheckAsyncTask();
			checkTask.execute();
		}else{
			// With no connected network and no cached RATE there is nothing to show, so the update
			// manager is invoked instead.
			if(sp.getString("RATE", "").equals("")){
				mUpdateManager = new UpdateManager(this);
				mUpdateManager.checkUpdateInfo1(this);
			}else{
				if(!sp.getString("RECORD", "").equals("")){
					record.setText("最後更新： "+sp.getString("RECORD", ""));
				}
				// Offline with a saved table, the saved RATE text is parsed directly without
				// fetching anything.
				sendRequest();
			}
		}

	}


	private void unit(){
		setContentView(R.layout.activity_main);
		mAdView = (AdView) this.findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

				// The table image is stored under key 0 so that getTableBitmap below finds it
				// instead of decoding it again.
				mImageCache=new HashMap<Integer, SoftReference<Bitmap>>();
				mBitmap=readBitMap(this,mTableImages[0]);
				mSrf=new SoftReference<Bitmap>(mBitmap);
				mImageCache.put(0, mSrf);
				record=(TextView) findViewById(R.id.record);
				strut=findViewById(R.id.strut);
				// The strut view is sized from the table image's proportions and the screen width
				// before the gallery is set up.
				zoomStrut(getTableBitmap(this,0),screenWidth,screenHeight);
				gallery =(Gallery) findViewById(R.id.gallery1);
				unit=(RelativeLayout) findViewById(R.id.unit);
				share=(RelativeLayout) findViewById(R.id.share);
				share.setVisibility(View.GONE);
				fromSpinner=(Spinner) findViewById(R.id.id_area);
				toSpinner=(Spinner) findViewById(R.id.id_type);
				Done=(EditText)findViewById(R.id.Done);
				Done1=(EditText)findViewById(R.id.Done1);
				// The touch is handled while the input type is TYPE_NULL and the type is restored
				// afterwards, so the field takes the cursor without the soft keyboard opening;
				// digits come from the grid keypad instead. Returning true consumes the event.
				Done.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						focus=0;
						int inType = Done.getInputType();
						Done.setInputType(InputType.TYPE_NULL);
						Done.onTouchEvent(event);
						Done.setInputType(inType);
						return true;
					}
				});
				Done1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						focus=1;
						int inType = Done1.getInputType();
						Done1.setInputType(InputType.TYPE_NULL);
						Done1.onTouchEvent(event);
						Done1.setInputType(inType);
						return true;
					}
				});
				// Each watcher converts only from its own field and only while that field is the
				// source, so a result written into the other field does not start a conversion
				// back.
				Done.addTextChangedListener(new DoneWatcher());
				Done1.addTextChangedListener(new Done1Watcher());
				gallery.setAdapter(iAdapter);
				grid=(GridView) findViewById(R.id.my_grid);
				// GridAdapter draws mKeyImages, and clicks go to mOnClickListener, which edits
				// whichever field focus names.
				grid.setAdapter(new GridAdapter(this));
				grid.setOnItemClickListener(mOnClickListener);
				tvNum=(TextView) findViewById(R.id.tvNum);
				tvNum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Plain-text share through the system chooser; btnShare below sends the
						// identical intent.
						Intent share=new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
					    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						share.putExtra(Intent.EXTRA_SUBJECT, "匯率轉換程式分享");
						share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=enl.com.exchange");
						startActivity(Intent.createChooser(share, "匯率轉換程式分享"));
					}
				});
				btnShare=(Button) findViewById(R.id.btnShare);
				btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent share=new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
					    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						share.putExtra(Intent.EXTRA_SUBJECT, "匯率轉換程式分享");
						share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=enl.com.exchange");
						startActivity(Intent.createChooser(share, "匯率轉換程式分享"));
					}
				});
				tvInfo=(TextView) findViewById(R.id.tvInfo);
				tvInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the store page for this package. If no app handles that URI, the
						// exception is ignored and the tap does nothing.
						try {
							Uri uri = Uri.parse("market://details?id=enl.com.exchange");
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						} catch (ActivityNotFoundException e) {}
					}
				});

				btnInfo=(Button) findViewById(R.id.btnInfo);
				btnInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Uri uri = Uri.parse("market://details?id=enl.com.exchange");
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						} catch (ActivityNotFoundException e) {}
					}
				});
	}
	private Spinner fromSpinner,toSpinner;
	/**
	 * Scales both sides by 0.2 of the screen width over the bitmap width, so the strut is one
	 * fifth of the screen wide and keeps the image's aspect ratio. Example: w 1080 and a 200x100
	 * bitmap give a scale of 1.08 and a 216x108 strut.
	 */
	public void zoomStrut(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth=(float)w/width * 2 / 10;
		float scaleHeight=(float)w/width * 2 / 10;
		ViewGroup.LayoutParams params = strut.getLayoutParams();
		params.width = (int) (width * scaleWidth);
		params.height = (int) (height * scaleHeight);
		strut.setLayoutParams(params);
	}
	/**
	 * Building each BigDecimal from the Double's decimal string avoids binary artefacts in the
	 * product. Example: 0.1 and 3.0 give exactly 0.3 rather than 0.30000000000000004.
	 */
	public static double doubleMul(Double v1, Double v2) {
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * Created as an activity field, so it is bound to the main thread's looper and handleMessage
	 * runs on the UI thread. Codes: 1 data parsed, 2 gallery position chosen, 3 convert Done into
	 * Done1, 4 clear Done1, 5 convert Done1 into Done, 6 clear Done, 7 parse the saved table
	 * again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Data is ready here. Both spinners start on unit names from unitNames[0]. The gallery
			// listeners are attached only now, so msg 2 never indexes unitNames before sendRequest
			// has filled it.
			if(msg.what==1){
				fromAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item,unitNames[0]);
				fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				fromSpinner.setAdapter(fromAdapter);
				fromSpinner.setOnItemSelectedListener(fromSelectListener);
				fromAdapter.notifyDataSetChanged();
				toAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item,unitNames[0]);
				toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				toSpinner.setAdapter(toAdapter);
				toSpinner.setOnItemSelectedListener(toSelectListener);
				toAdapter.notifyDataSetChanged();
				gallery.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							final int position, long id) {
						// Each gallery event starts a thread that waits about 100 ms and then
						// posts msg 2, so the table switch runs in a later UI-thread message
						// rather than inside the callback.
						Thread click = new Thread() {
							public void run() {
								try {
									sleep(100);
								} catch (Exception e) {
								}
								Message message = new Message();
								message.what = 2;
								message.obj=position;
								handler.sendMessage(message);
							}
						};
						click.start();
					}
				});
				gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							final int pos, long id) {
						Thread click = new Thread() {
							public void run() {
								try {
									sleep(100);
								} catch (Exception e) {
								}
								Message message = new Message();
								message.what = 2;
								message.obj=pos;
								handler.sendMessage(message);

							}
						};
						click.start();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}else if(msg.what==2){
				// A gallery position equal to tables.length shows the share panel. Any lower
				// position picks a rate table, resets both unit choices to 0, and clears both
				// fields.
				int position=(Integer)msg.obj;
				if(position!=tables.length){
					share.setVisibility(View.GONE);
					unit.setVisibility(View.VISIBLE);
					tableIndex=position;
					fromAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item,unitNames[position]);
					fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					fromSpinner.setAdapter(fromAdapter);
					fromSpinner.setOnItemSelectedListener(fromSelectListener);
					fromAdapter.notifyDataSetChanged();
					toAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item,unitNames[position]);
					toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					toSpinner.setAdapter(toAdapter);
					toSpinner.setOnItemSelectedListener(toSelectListener);
					toAdapter.notifyDataSetChanged();
					// Zeroing the indices matches the new adapters, which start at position 0.
					fromUnit=0;toUnit=0;
					Done.setText("");
					Done1.setText("");
				}else{
					unit.setVisibility(View.GONE);
					share.setVisibility(View.VISIBLE);
				}
			}else if(msg.what==3){
				System.out.println("1不是空");
					String a=Done.getText().toString();
					Double amount=Double.parseDouble(a);
					// rates[from][to] is a plain number for currencies, but a label naming a
					// conversion for temperatures. isDouble picks the path, and any label goes to
					// temperature_measure. A cell that is neither (such as "--") gives no result.
					if(isDouble(rates[tableIndex][fromUnit][toUnit])){
						Double rate=Double.parseDouble(rates[tableIndex][fromUnit][toUnit]);
						// The product is rounded half-up to 6 places, stripped of trailing zeros
						// and printed without an exponent. Example: 100 × 0.0325 gives 3.250000,
						// then "3.25"; 25 × 4 gives 100.000000, which strips to 1E+2 and prints as
						// "100".
						rounded = new BigDecimal(doubleMul(amount,rate)).setScale(6, BigDecimal.ROUND_HALF_UP);
						Done1.setText(rounded.stripTrailingZeros().toPlainString());
					}else if(temperature_measure(amount,rates[tableIndex][fromUnit][toUnit])!=null){
						rounded= new BigDecimal(temperature_measure(amount,rates[tableIndex][fromUnit][toUnit])).setScale(6, BigDecimal.ROUND_HALF_UP);
						Done1.setText(rounded.stripTrailingZeros().toPlainString());
					}else{
						Done1.setText("");
					}
			}else if(msg.what==4){
				System.out.println("1是空");
				Done1.setText("");
			}else if(msg.what==5){
				System.out.println("2不是空");
					String a=Done1.getText().toString();
					Double amount=Double.parseDouble(a);
					// Indices are swapped against msg 3 because here the second field is the
					// source. rates[tableIndex][toUnit][fromUnit] is the rate from the second
					// spinner's unit to the first's.
					if(isDouble(rates[tableIndex][toUnit][fromUnit])){
						Double rate=Double.parseDouble(rates[tableIndex][toUnit][fromUnit]);
						rounded = new BigDecimal(doubleMul(amount,rate)).setScale(6, BigDecimal.ROUND_HALF_UP);
						Done.setText(rounded.stripTrailingZeros().toPlainString());
					}else if(temperature_measure(amount,rates[tableIndex][toUnit][fromUnit])!=null){
						rounded= new BigDecimal(temperature_measure(amount,rates[tableIndex][toUnit][fromUnit])).setScale(6, BigDecimal.ROUND_HALF_UP);
						Done.setText(rounded.stripTrailingZeros().toPlainString());
					}else{
						Done.setText("");
					}
			}else if(msg.what==6){
				System.out.println("2是空");
				Done.setText("");
			}else if(msg.what==7){
				sendRequest();
			}
		}
	};

	/**
	 * Records the new source unit and then recomputes. With focus 1, a non-empty Done1 is
	 * converted back into Done (msg 5) and an empty one clears Done (msg 6). With focus 0, the
	 * test is on Done1: if it holds a result, Done is converted again (msg 3); if it is empty, msg
	 * 4 clears it.
	 */
	private OnItemSelectedListener fromSelectListener = new OnItemSelectedListener() { 
		@Override
	    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) { 
			fromUnit=position;
			if(!Done1.getText().toString().equals("") && focus==1){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(Done1.getText().toString().equals("") && focus==1){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 6;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(!Done1.getText().toString().equals("") && focus==0){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(Done1.getText().toString().equals("") && focus==0){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 4;
					handler.sendMessage(message);
				}
				};
				click.start();
			}
	    } 
		@Override
	    public void onNothingSelected(AdapterView<?> parent) { 
	    } 
	};
	/**
	 * Records the new target unit and tests Done. With focus 0, a non-empty Done converts into
	 * Done1 (msg 3) and an empty one clears Done1 (msg 4). With focus 1, a non-empty Done gives
	 * msg 5 and an empty one gives msg 6.
	 */
	private OnItemSelectedListener toSelectListener = new OnItemSelectedListener() {
		@Override
	    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			toUnit=position;
			if(!Done.getText().toString().equals("") && focus==0){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(Done.getText().toString().equals("") && focus==0){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 4;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(!Done.getText().toString().equals("") && focus==1){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(Done.getText().toString().equals("") && focus==1){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 6;
					handler.sendMessage(message);
				}
				};
				click.start();
			}
	    } 
		@Override
	    public void onNothingSelected(AdapterView<?> parent) { 
	    } 
	};
	
	/**
	 * Parses the table on a worker thread, writes the shared arrays and then posts msg 1. It is
	 * called from onCreate when offline and from msg 7 after a download, so each call rebuilds the
	 * spinners from the current RATE text.
	 */
	public void sendRequest() {
		Thread getInfo = new Thread() {
			public void run() {
				try {
					sleep(100);
				} catch (Exception e) {
				}
				Message message=new Message();

				// city, unitNames and rates are rebuilt from scratch on every request; city entries
				// are always "".
				city=new String[tables.length];
				unitNames=new String[tables.length][];
				rates=new String[tables.length][][];
				for (int j = 0; j < tables.length; j++) {
					JsonParser parser=new JsonParser();
					InputStream in=getFromAssets(tables[j]);
					
					// With one entry in tables, the last index is always the only one, so the
					// table is always parsed from the cached RATE string. The asset stream is
					// opened but not read here, and is closed after the parse.
					if(j==tables.length-1){
						reader=new JsonReader(new StringReader(sp.getString("RATE", "")));
					}else {
						reader=new JsonReader(new InputStreamReader(in));
					}
					// Expected shape: {"markers":[{"Unit":name,"road":[{"road":rate},…]},…]}.
					// unitNames[j][i] becomes the i-th unit name and rates[j][i][f] the rate from
					// unit i to unit f.
					JsonObject jobj=parser.parse(reader).getAsJsonObject();
					try {
						in.close();
					} catch (Exception e) {
					}
					JsonArray markers=jobj.get("markers").getAsJsonArray();
					city[j]="";
					unitNames[j]=new String[markers.size()];
					rates[j]=new String[markers.size()][];
					for (int i = 0; i < markers.size(); i++) {
						JsonObject  marker=(JsonObject)markers.get(i);
						unitNames[j][i]=marker.get("Unit").getAsString();
						JsonArray roads = marker.get("road").getAsJsonArray();
						rates[j][i]=new String[roads.size()];
						for (int f = 0; f < roads.size(); f++) {
							JsonObject  road=(JsonObject)roads.get(f);
							// Rates stay as text. msg 3 and msg 5 use isDouble to decide whether a
							// cell is a multiplier or a temperature label.
							rates[j][i][f]=road.get("road").getAsString();
						}
					}
				}
				
				message.what=1;
                // The arrays are assigned before this message is posted, so the UI-thread code
                // that handles msg 1 reads fully built tables.
                handler.sendMessage(message);
			}
		};
		getInfo.start();
	}
	
	/**
	 * Returns null when the asset cannot be opened; the failure is only printed. sendRequest's
	 * close() sits in its own try block, so a null stream does not stop the parse.
	 */
	public InputStream getFromAssets(String fileName) { 
        InputStream in = null; 
        try { 
            in = getResources().getAssets().open(fileName); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        return in; 
    } 

	/**
	 * Scales the key image uniformly so its height becomes one eighth of h. Example: h 1920 and a
	 * 240 px tall image give a scale of 1.0; with h 960 the scale is 0.5 and the image becomes 120
	 * px tall. The parameter w does not enter the scale.
	 */
	public static Bitmap zoomKeyBitmap(Bitmap bitmap, int w, int h){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleHeight=(float)(h * 0.5)/4/ height;
		matrix.postScale(scaleHeight, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		return newbmp;
	}
	/**
	 * Returns null for any label other than these six, which lets msg 3 and msg 5 fall through to
	 * clearing the other field. Examples: 0 with the fifth label gives -273.15; 32 with the fourth
	 * gives (32+459.67)×5/9 = 273.15.
	 */
	public Double temperature_measure(Double a,String b){
		Double a1=null;
		if(b.equals("攝氏轉華氏")){
			a1=(a*9)/5+32;
		}else if(b.equals("攝氏轉開氏")){
			a1=a+273.15;
		}else if(b.equals("華氏轉攝氏")){
			a1=(a-32)*5/9;
		}else if(b.equals("華氏轉開氏")){
			a1=((a+459.67)*5)/9;
		}else if(b.equals("開氏轉攝氏")){
			a1=a-273.15;
		}else if(b.equals("開氏轉華氏")){
			a1=((a*9)/5)-459.67;
		}
		return a1;	
	}
	/**
	 * True only if every character is a decimal digit; an empty string returns true because the
	 * loop never runs.
	 */
	public static boolean isNumeric(String str) { 
	    int i = str.length(); 
	    while (--i >= 0) { 
	        if (!Character.isDigit(str.charAt(i))) { 
	            return false; 
	        }
	    }
	    return true; 
	}
	/**
	 * Accepts an optional sign followed by one or more digits and dots, so a lone sign or any text
	 * with other characters counts as a label.
	 */
	public static boolean isDouble(String str) {
		Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]+$");
		return pattern.matcher(str).matches();
	}
	/**
	 * Posts msg 7 after about 100 ms. The handler ignores obj and calls sendRequest, which reads
	 * the table from RATE rather than from result.
	 */
	public void postSendRequest(final String result) {
		Thread getInfo = new Thread() {
			public void run() {
				try {
					sleep(100);
				} catch (Exception e) {
				}
				Message message=new Message();
				message.what=7;
				message.obj=result;
				handler.sendMessage(message);
			}
		};
		getInfo.start();
	}
	/**
	 * Decodes the raw drawable with the purgeable and input-shareable options set, so the decoded
	 * pixels may be released and rebuilt by the system.
	 */
	private static Bitmap readBitMap(Context context, int resId){
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}
	/**
	 * Returns the cached bitmap for index while its soft reference is alive. Otherwise it decodes
	 * mKeyImages[index] again and caches that.
	 */
	public  Bitmap getKeyBitmap(Context context,int index){
		Bitmap bitmap=null;
		if(mImageCache.containsKey(index)){
			SoftReference<Bitmap> srf=mImageCache.get(index);
			bitmap=srf.get();
		}
		if(bitmap==null){
				bitmap=readBitMap(this,mKeyImages[index]);
				mSrf=new SoftReference<Bitmap>(bitmap);
				mImageCache.put(index, mSrf);
		}
		return bitmap;
	}
	/**
	 * Same lookup as getKeyBitmap, but it decodes from mTableImages. Index 0 is the same cache key
	 * as key image 0.
	 */
	public  Bitmap getTableBitmap(Context context,int index){
		Bitmap bitmap=null;
		if(mImageCache.containsKey(index)){
			SoftReference<Bitmap> srf=mImageCache.get(index);
			bitmap=srf.get();
		}
		if(bitmap==null){
				bitmap=readBitMap(this,mTableImages[index]);
				mSrf=new SoftReference<Bitmap>(bitmap);
				mImageCache.put(index, mSrf);
		}
		return bitmap;
	}
	/**
	 * The ad banner is paused together with the activity; there is no matching resume override in
	 * this class.
	 */
	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		  mAdView.destroy();
		// Cancelling the tasks here means their onPostExecute does not run after the activity
		// is gone; a pause lets them finish.
		if(checkTask!=null){
			checkTask.cancel(true);
		}
		if(task!=null){
			task.cancel(true);
		}
		  super.onDestroy();
	}
	/**
	 * Maps grid positions to keys. Positions 0–2, 4–6, 8–10 and 13 append a digit, 3 clears both
	 * fields, 11 deletes one character, 12 flips the sign and 14 adds a decimal point. Position 7
	 * has no case, so clicking it does nothing. Each edit goes through setText, which fires the
	 * watchers that start the conversion.
	 */
	private OnItemClickListener mOnClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			switch(position){
			case 0:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"7");
					Editable etext = Done.getText();
					int position1 = etext.length();
					// setText does not leave the cursor at the end, so it is moved to the end of
					// the new text; the same step follows every edit below.
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"7");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 1:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"8");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"8");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 2:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"9");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"9");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 3:
				// Clearing both fields fires both watchers, and for the field that is the source
				// this posts the message that clears the other field too.
				Done.setText("");
				Done1.setText("");
				break;
			case 4:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"4");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"4");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 5:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"5");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"5");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 6:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"6");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"6");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 8:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"1");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"1");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 9:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"2");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"2");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			case 10:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"3");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"3");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			// On an empty field setText("") is a no-op edit; otherwise one character is removed
			// from the end and the cursor is moved to the new end.
			case 11:
				if(focus==0){
					String a=Done.getText().toString();
					if(a.length() == 0){
						Done.setText("");
					}else{
						Done.setText(a.subSequence(0, a.length()-1));
						Editable etext = Done.getText();
						int position1 = etext.length();
						Selection.setSelection(etext, position1);
					}
				}else{
					String a=Done1.getText().toString();
					if(a.length() == 0){
						Done1.setText("");
					}else{
						Done1.setText(a.subSequence(0, a.length()-1));
						Editable etext = Done1.getText();
						int position1 = etext.length();
						Selection.setSelection(etext, position1);
					}
				}
				break;
			// A trailing dot is dropped first so the number parses, then the negated value is
			// rounded like a conversion result. Example: "12." becomes "12", then -12, shown as
			// "-12"; "-3.5" becomes "3.5".
			case 12://正負號
				if(focus==0){
					String number=Done.getText().toString();
					if(!number.equals("")){
					if (number.endsWith(".")) {
						number = number.substring(0, number.length() - 1);
					}
					rounded = new BigDecimal(-Double.parseDouble(number)).setScale(6, BigDecimal.ROUND_HALF_UP);
					Done.setText(rounded.stripTrailingZeros().toPlainString());
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
			}else{
				String number=Done1.getText().toString();
				if(!number.equals("")){
					if (number.endsWith(".")) {
						number = number.substring(0, number.length() - 1);
					}
					rounded = new BigDecimal(-Double.parseDouble(number)).setScale(6, BigDecimal.ROUND_HALF_UP);
					Done1.setText(rounded.stripTrailingZeros().toPlainString());
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
			}
			break;
			case 13:
				if(focus==0){
					String a=Done.getText().toString();
					Done.setText(a+"0");
					Editable etext = Done.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}else{
					String a=Done1.getText().toString();
					Done1.setText(a+"0");
					Editable etext = Done1.getText();
					int position1 = etext.length();
					Selection.setSelection(etext, position1);
				}
				break;
			// A point is added only to a non-empty field with no point yet. Example: "5" becomes
			// "5.", while "" and "5.2" stay as they are.
			case 14:
				if(focus==0){
					String a=Done.getText().toString();
					if(!a.equals("")){
						if(a.indexOf(".")==-1){
							Done.setText(a+".");
							Editable etext = Done.getText();
							int position1 = etext.length();
							Selection.setSelection(etext, position1);
					}
				}
				}else{
					String a=Done1.getText().toString();
					if(!a.equals("")){
						if(a.indexOf(".")==-1){
							Done1.setText(a+".");
							Editable etext = Done1.getText();
							int position1 = etext.length();
							Selection.setSelection(etext, position1);
						}
					}
				}
				break;
			}
		}
	};
	/**
	 * Builds one cell per entry in mKeyImages, inflating a fresh view every time rather than
	 * reusing convertView.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mKeyImages.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.home_item_grid_image, null);
				ImageView draw = (ImageView) view
						.findViewById(R.id.image);
				// Each call replaces the whole cache with a new map holding only this position's
				// bitmap, so getKeyBitmap on the next line returns that same bitmap. The first
				// call also drops the table image stored by unit().
				mImageCache=new HashMap<Integer, SoftReference<Bitmap>>();
				mBitmap=readBitMap(MainActivity.this,mKeyImages[position]);
				mSrf=new SoftReference<Bitmap>(mBitmap);
				mImageCache.put(position, mSrf);
				draw.setImageBitmap(zoomKeyBitmap(getKeyBitmap(MainActivity.this,position),screenWidth,screenHeight));
				// Position 7 repeats the clear image from position 3; its cell is hidden, and
				// mOnClickListener has no case for it.
				if(position==7){
					view.setVisibility(View.GONE);
				}
				return view;
		}
	}

	/**
	 * Runs CheckVersonDAO.getJsonContent off the UI thread and compares the string it returns with
	 * this package's version name on the UI thread.
	 */
	private class CheckAsyncTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			return new CheckVersonDAO().getJsonContent();
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty string or "x" is treated as no answer, and nothing is shown.
			if (!result.equals("") && !result.equals("x")) {
				if(result!=null){
					try {
						PackageInfo info = MainActivity.this.getPackageManager()
								.getPackageInfo(MainActivity.this.getPackageName(), 0);

						Log.e("ToolActivity", "Version Code = "
								+ GetVersionTool.getVersionName(info)+" . "+result);
						// The dialog appears only when the strings differ and the remote one
						// starts with "1.0.". Example: remote "1.0.5" against local "1.0.4" opens
						// it, while "2.0.0" does not.
						if (!GetVersionTool.getVersionName(info).equals(result) &&result.startsWith("1.0.")) {
							CheckVerson.openOptionsDialog("有新版本", MainActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}


	/**
	 * Downloads the rate page, turns its table cells into the JSON shape that sendRequest parses,
	 * and saves it as RATE together with the time of the fetch.
	 */
	class PageTask extends AsyncTask<String,Integer,String>{
		ProgressDialog pdialog;
		public PageTask(Context context){
            pdialog=new ProgressDialog(context, 0);
            pdialog.setTitle("更新中...");
            // The button cancels the dialog, and the cancel listener below then finishes the
            // activity, so the only way out during a download is leaving the screen.
            pdialog.setButton("cancel", new ProgressDialog.OnClickListener(){
                public void onClick(DialogInterface dialog, int i){
                    dialog.cancel();
                }});
            pdialog.setOnCancelListener(new ProgressDialog.OnCancelListener(){
                   public void onCancel(DialogInterface dialog){ 
                	MainActivity.this.finish();
                }
            });
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back and outside touches cannot dismiss the dialog; only the button or onPostExecute
            // closes it.
            pdialog.setCancelable(false);
            pdialog.show();
        }
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(String... params) {
			try{
			int count=1;
				List<Map<String, Object>> arr=new ArrayList<Map<String, Object>>();
				// Fetches the rate page with a 30-second timeout. Any failure is logged, and null
				// is returned, as it is for a page with fewer than 90 cells.
				Document doc = Jsoup.connect("http://fund.pchome.com.tw/rate_tb.html").timeout(30*1000).get();
				// Selects the td cells with class wb inside the table with id tb; their text, read
				// in document order, fills the matrix.
				Elements es = doc.select("table[id=tb] td[class=wb]");
				int total=es.size();
				for (Element e:es) {
				   String name= e.text();
				   // Progress is the share of cells seen so far. Example: cell 45 of 90 reports
				   // 50.
				   publishProgress((int) (((float) count / total) * 100)); // 计算进度 
				   Map<String, Object> m=new HashMap<String, Object>();
				   Map<String, Object> m1=new HashMap<String, Object>();
				   // Only the first 90 cells are used. Before cells 1, 11, 21, …, 81 and after
				   // cell 90, a "1" entry is inserted, which puts the self-rate on the diagonal.
				   // Example: group 1 is "1" then cells 1–9, group 2 is cell 10, "1", then cells
				   // 11–18, and group 10 is cells 82–90 followed by "1", so each of the ten rows
				   // has ten entries.
				   if(count<91){
				   if(count==1 || count==11 || count==21 || count==31 || count==41 || count==51 || count==61 || count==71 || count==81){
					   System.out.println(count+"="+"1");
					   m1.put("road","1");
					   arr.add(m1);
				   }	
				   m.put("road",name);
				   arr.add(m);
				   System.out.println(count+"="+name);
				   if(count==90){
					   System.out.println(count+"="+"1");
					   m1.put("road","1");
					   arr.add(m1);
				   }	
				   // Every ninth cell closes a row: the row list is serialised with Gson, wrapped
				   // with its country label, appended to json, and a new list is started.
				   if(count%9==0){
					   String group;
					   Gson gson=new Gson();
					   if(count==90){//是否為第90次
						   // The last row has no trailing comma, so the joined rows form a valid
						   // array body.
						   group = "{\"Unit\":"+country[((count/9)-1)]+","+"\"road\":"+gson.toJson(arr)+"}";
					   }else{
						   group = "{\"Unit\":"+country[((count/9)-1)]+","+"\"road\":"+gson.toJson(arr)+"},";
					   }
					   json+=group;
					   arr=new ArrayList<Map<String, Object>>();
				   }
				   }
				   count++;
				}
				// count ends one past the last cell, so a page with at least 90 cells leaves count
				// at 91 or more; anything less returns null.
				if(count<91){
					return null;
				}
				// Wraps the rows as {"markers":[…]}, removes the leading "null" left by the
				// initial json value, and strips all whitespace.
				json1="{\"markers\":["+json+"]}";
				json1 = json1.replace("null","");
			    json1 = json1.replaceAll("\\s+", "");
				System.out.println(json1);
			}catch(Exception e){
				Log.e("doInBackground", e.getMessage());
				return null;
			}
			return json1;
		}
		protected void onPostExecute(String result) {
			// A failed fetch (null) keeps the saved RATE and RECORD.
			if(result!=null){
				SharedPreferences.Editor editor = sp.edit();
				// RECORD keeps the local time in yyyy-MM-dd HH:mm:ss form; onCreate shows it as
				// the last update when offline.
				sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				date = sDateFormat.format(new java.util.Date()); 
				// RATE must be committed before postSendRequest runs, because the msg 7 it posts calls
				// sendRequest, which reads the rates back from RATE.
				editor.putString("RATE",result);
				editor.putString("RECORD",date);
				editor.commit();
			}
			// postSendRequest re-parses the stored table through msg 7. The progress dialog closes
			// only after the data is saved. With no table at all, the network prompt is shown as
			// in onCreate.
			if(sp.getString("RATE", "").equals("")){
				mUpdateManager = new UpdateManager(MainActivity.this);
				mUpdateManager.checkUpdateInfo1(MainActivity.this);
			}else{
				postSendRequest(result);
			}
            pdialog.dismiss();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percentage computed in doInBackground, from 0 to 100, which matches
			// setMax(100).
			pdialog.setProgress(values[0]);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		}
	/**
	 * Converts from Done while Done is the source: non-empty text posts msg 3 and empty text posts
	 * msg 4, which clears Done1.
	 */
	class DoneWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A lone or trailing "-" cannot be parsed as a number, so that case is handled before
			// any conversion is tried.
			boolean endsWithMinus=Done.getText().toString().endsWith("-");
			if(!Done.getText().toString().equals("") && focus==0  && !endsWithMinus){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(Done.getText().toString().equals("") && focus==0  && !endsWithMinus){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 4;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(endsWithMinus){
				// Regardless of focus, text ending in "-" posts msg 6, which empties Done itself.
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 6;
					handler.sendMessage(message);
				}
				};
				click.start();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	class Done1Watcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			boolean endsWithMinus=Done1.getText().toString().endsWith("-");
			// Mirror of DoneWatcher: acts only while focus is 1, so results written into
			// Done1 by msg 3 do not convert back.
			if(!Done1.getText().toString().equals("") && focus==1  && !endsWithMinus){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(Done1.getText().toString().equals("") && focus==1  && !endsWithMinus){
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 6;
					handler.sendMessage(message);
				}
				};
				click.start();
			}else if(endsWithMinus){
				// As in DoneWatcher, a trailing "-" is handled regardless of focus: msg 4 empties
				// Done1 itself.
				Thread click = new Thread() {
				public void run() {
					try {
							sleep(100);
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 4;
					handler.sendMessage(message);
				}
				};
				click.start();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
