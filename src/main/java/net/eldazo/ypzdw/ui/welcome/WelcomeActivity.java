/*
 * Runs the launch screen. It registers a download-complete receiver, uploads stored crash logs,
 * and starts a background thread that loads area data into the local database and records the
 * version code. After a fixed three-second pause the thread messages mHandler, which asks the
 * server for the latest version. A newer version is downloaded (straight away on Wi-Fi, after a
 * confirming dialog on mobile data) and installed by the receiver. Otherwise the user is routed to
 * main, login or guide according to the stored session and first-launch flag.
 */
package net.eldazo.ypzdw.ui.welcome;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.model.City;
import net.eldazo.ypzdw.model.CityDao;
import net.eldazo.ypzdw.model.District;
import net.eldazo.ypzdw.model.DistrictDao;
import net.eldazo.ypzdw.model.Province;
import net.eldazo.ypzdw.model.ProvinceDao;
import net.eldazo.ypzdw.temp.ErrorLog;
import net.eldazo.ypzdw.tool.CrashHandler;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.FileUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.VersionDialog;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;

/**
 * 
 * @ClassName: WelcomeActivity 
 * @Description: 欢迎界面；首次启动加载省市乡区等
 */
public class WelcomeActivity extends BaseActivity implements Runnable {
	
	/**
	 * The handler is created with the no-argument constructor while the activity is built, so it
	 * is bound to the main thread's looper. The version check, dialogs and navigation below
	 * therefore run there, even though run() posts from a worker thread. The message content is
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mMedicinal.api.checkVersion(new API.ResponseListener() {
				
				@Override
				public void onResponse(int result, String msg, String data) {
					LogUtil.i("Response", data);	
					if(result==1) {
						JSONArray array = JSON.parseArray(data);
						// Only the first element of the returned array is read.
						JSONObject jsonObject = array.getJSONObject(0);
						
						int vernumber = jsonObject.getIntValue("vernumber"); // 新版本号
						final String verintro = jsonObject.getString("verintro"); // 新版本描述
						final String vername = jsonObject.getString("vername"); // 新版本名
						final String releaseDate = jsonObject.getString("ReleaseDate"); // 发布日期
						final String url = jsonObject.getString("url");
						
						try {
							PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
							// A server version code of 12 against an installed 11 starts the
							// update path. A value of 11 or lower falls through to routing.
							if(vernumber>pi.versionCode) {
								final VersionDialog dialog = new VersionDialog(WelcomeActivity.this);
								try{  
								    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
								    NetworkInfo networkInfo = manager.getActiveNetworkInfo();  
								    // With no active network, or a connection type other than WIFI
								    // or MOBILE, neither branch runs, and no dialog or navigation
								    // follows.
								    if (networkInfo != null && networkInfo.isConnected()) {
								    	String type = networkInfo.getTypeName();
								    	if (type.equalsIgnoreCase("WIFI")) {
								    		// On Wi-Fi the download starts without asking. No
								    		// dismiss call is made for the progress dialog here,
								    		// and installation is left to mDownloadComplete.
								    		download(url);
											final ProgressDialog progressDialog = new ProgressDialog(WelcomeActivity.this);
											progressDialog.setMessage("正在下载新版本中......");  
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										} else if (type.equalsIgnoreCase("MOBILE")) {
							            	// Back presses and outside touches cannot close the
							            	// dialog, so the user must choose sure (download) or
							            	// cancel (finish the activity).
							            	dialog.setCanceledOnTouchOutside(false);
											dialog.setCancelable(false);
											dialog.show();
											dialog.setVersionCode(pi.versionName, vername, releaseDate, verintro);
											dialog.setOnSureListener(new VersionDialog.OnSureListener() {
												
												@Override
												public void onSure() {
													download(url);
													dialog.dismiss();
													final ProgressDialog progressDialog = new ProgressDialog(WelcomeActivity.this);
													progressDialog.setMessage("正在下载新版本中......");  
													progressDialog.setCanceledOnTouchOutside(false);
													progressDialog.show();
												}
											});
											dialog.setOnCancelListener(new VersionDialog.OnCancelListener() {
												
												@Override
												public void onCancel() {
													dialog.dismiss();
													finish();
												}
											});
							            }
								    } 
								}catch(Exception e){  
								    e.printStackTrace();  
								}  
							} else {
								String session = PreferenceUtil.getString("session", "");
								boolean isFirst = PreferenceUtil.getBoolean("is_first", true);
								// A session goes to main (also on a first launch, as after an
								// upgrade from a version without the flag) and no session goes to
								// login. A first launch without a session goes to the guide and
								// clears the first-launch flag.
								if(StringUtil.isNotEmpty(session)) {
									ToActivity(MainActivity.class, true);
								} else if(StringUtil.isEmpty(session) && !isFirst) {
									ToActivity(LoginActivity.class, true);
								} else if(StringUtil.isEmpty(session) && isFirst) {
									ToActivity(GuideActivity.class, true);
									PreferenceUtil.commitBoolean("is_first", false);
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// This branch covers a failed check, including a network error routed here
						// by onErrorResponse. The message is shown and routing runs as in the
						// up-to-date case.
						Tips(msg);
						String session = PreferenceUtil.getString("session", "");
						boolean isFirst = PreferenceUtil.getBoolean("is_first", true);
						if(StringUtil.isNotEmpty(session)) {
							ToActivity(MainActivity.class, true);
						} else if(StringUtil.isEmpty(session) && !isFirst) {
							ToActivity(LoginActivity.class, true);
						} else if(StringUtil.isEmpty(session) && isFirst) {
							ToActivity(GuideActivity.class, true);
							PreferenceUtil.commitBoolean("is_first", false);
						}
					}
				}
				
				@Override
				public void onErrorResponse(String error) {
					// A check that cannot reach the server routes as a failed one does.
					onResponse(0, error, null);
				}
			});	
		};
	};
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void trySetupData() {
		// The receiver is registered before any download can be queued and is unregistered in
		// onDestroy, so a completion broadcast during this screen's life reaches it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadComplete, intentFilter);
		
		// The thread keeps the database work and the three-second wait off the main thread, and it
		// ends by messaging mHandler.
		new Thread(this).start();

		// 上传ErrorLog
		uploadLogs();
	}

	@Override
	public void run() {
		// This stays 0 if the package lookup fails, and that 0 is then stored under versionCode.
		int currentVerCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVerCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The area flag chooses between the one-time import from area.json and, on later launches,
		// a check of the province count against the server.
		boolean isLoad = PreferenceUtil.getBoolean("area", false);
		final ProvinceDao provinceDao = mMedicinal.session.getProvinceDao();
		final ArrayList<Province> serverProvinces = new ArrayList<Province>();
		if(!isLoad) {
			String jsonStr = FileUtil.getAssetsJson(this, "area.json");
			JSONArray jsonArray = JSON.parseArray(jsonStr);
			CityDao cityDao = mMedicinal.session.getCityDao();
			DistrictDao districtDao = mMedicinal.session.getDistrictDao();
			List<Province> provinces = new ArrayList<Province>();
			List<City> cities = new ArrayList<City>();
			List<District> districts = new ArrayList<District>();
			// Each row has code c, name n and parent p. A p of 0 makes a province, a parent equal
			// to the most recent province's code makes a city, and anything else is a district.
			// For example, rows (11, p 0), (1101, p 11) and (110101, p 1101) give one of each. The
			// rows must start with a province, because a non-zero p before any province makes
			// provinces.get(-1) throw.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				LogUtil.i("JSONObject", json);
				long c = json.getLongValue("c");
				String n = json.getString("n");
				long p = json.getLongValue("p");
				if(p==0) {
					Province province = new Province(c, n, p);
					provinces.add(province);
				} else if(p==provinces.get(provinces.size()-1).getC()) {
					City city = new City(c, n, p);
					cities.add(city);
				} else {
					District district = new District(c, n, p);
					districts.add(district);
				}
			}
			// Only cities and districts are written here. The provinces list serves to classify
			// rows, and the province table is filled from the server response below.
			cityDao.insertInTx(cities);
			districtDao.insertInTx(districts);
			LogUtil.i("Total", provinces.size()+cities.size()+districts.size());
			
			mMedicinal.api.getOpenAreaList(new API.ResponseListener() {
				
				@Override
				public void onResponse(int result, String msg, String data) {
					if(result==1) {
						List<JSONObject> areaList = JSON.parseArray(data, JSONObject.class);
						if(areaList!=null && areaList.size()!=0) {
							for (JSONObject area : areaList) {
								Province province = new Province(area.getLong("areacode"), area.getString("areaname"), 0l);
								serverProvinces.add(province);
							}
							// The table is replaced only when the server returns a non-empty list,
							// so a failed or empty reply keeps the stored provinces.
							provinceDao.deleteAll();
							provinceDao.insertInTx(serverProvinces);
						}
					} 
				}
				
				@Override
				public void onErrorResponse(String error) {
				}
			});
			
			// The flag is set as soon as the request is issued, without waiting for its reply. The
			// area.json import therefore happens once even if the province request fails, and
			// later launches take the count-check branch.
			PreferenceUtil.commitBoolean("area", true);
		} else {
			mMedicinal.api.getOpenAreaCount(new API.ResponseListener() {
				
				@Override
				public void onResponse(int result, String msg, String data) {
					if(result==1) {
						List<JSONObject> mData = JSON.parseArray(data, JSONObject.class);
						if(mData!=null && mData.size()!=0) {
							// The stored row count is compared with the server's count field. For
							// example, 30 stored against 31 on the server triggers a full reload
							// of the province list, while equal counts leave the table untouched.
							long size = provinceDao.count();
							if(size!=mData.get(0).getIntValue("count")) {
								mMedicinal.api.getOpenAreaList(new API.ResponseListener() {
									
									@Override
									public void onResponse(int result, String msg, String data) {
										if(result==1) {
											List<JSONObject> areaList = JSON.parseArray(data, JSONObject.class);
											if(areaList!=null && areaList.size()!=0) {
												for (JSONObject area : areaList) {
													Province province = new Province(area.getLong("areacode"), area.getString("areaname"), 0l);
													// serverProvinces is created anew on each run() and
													// is filled in only one of the two branches, so it
													// is empty before this fill.
													serverProvinces.add(province);
												}
												provinceDao.deleteAll();
												provinceDao.insertInTx(serverProvinces);
											}
										} 
									}
									
									@Override
									public void onErrorResponse(String error) {
									}
								});
							}
						}
					} 
				}
				
				@Override
				public void onErrorResponse(String error) {
				}
			});
		}
		// This value is written on every launch, whether or not the area requests succeed.
		PreferenceUtil.commitInt("versionCode", currentVerCode);
		
		try {
			// The delay is fixed. The asynchronous area requests may still be pending when the
			// version check starts.
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mHandler.sendEmptyMessage(0);
	}

	private void uploadLogs() {
		// Each file in the crash directory is read as one JSON ErrorLog. A missing or empty
		// directory ends the upload at once.
		File[] file = new File(CrashHandler.PATH ).listFiles();
		if(file==null || file.length==0) {
			return;
		}
		for (int i = 0; i < file.length; i++) {
			final File mFile = file[i];
			String data = new String(FileUtil.getBytesFromFile(mFile));
			try {
				ErrorLog log = JSON.parseObject(data, ErrorLog.class);
				mMedicinal.api.uploadErrorLog(log.brands, log.model, log.sysversion, log.appversion, log.content, log.time, new API.ResponseListener() {
					
					@Override
					public void onResponse(int result, String msg, String data) {
						if(result==1) {
							// Only a successful upload deletes the file, so files that fail stay
							// on disk and are sent again on the next launch.
							mFile.delete();
						} else {
							LogUtil.i("--------upload log---------", "error");
						}
					}
					
					@Override
					public void onErrorResponse(String error) {
						LogUtil.i("--------upload log---------", "error");
					}
				});
			} catch(Exception e) {
				// A file that cannot be read into an ErrorLog is left in place, and the loop moves
				// on to the next file.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The receiver reacts to any download-complete broadcast and then looks for the fixed path
	 * that download() writes to, /YPZDW/ypzdw.apk on external storage.
	 */
	BroadcastReceiver mDownloadComplete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				File apk = new File(Environment.getExternalStorageDirectory().getPath().concat("/YPZDW/ypzdw.apk"));
				if (isSignedAsThisApp(apk)) {
					installApk(apk);
				}
			}
		}
	};
	
	/**
	 * Returns true only when the archive parses with signatures, carries this app's package name,
	 * and has a signature array equal element by element to the installed app's. Any other outcome
	 * gives false.
	 */
	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void download(String url) {
		// A null or empty url, or one without "http", queues nothing. The callers still show their
		// progress dialog, but no completion broadcast follows.
		if (StringUtil.isEmpty(url) ||  !url.contains("http")) {
			return;
		}
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
		// Wi-Fi or mobile data: on mobile data the user has confirmed the download first.
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The directory and file name must match the path mDownloadComplete reads, so changing one
		// requires changing the other.
		req.setDestinationInExternalPublicDir("/YPZDW", "ypzdw.apk");
		req.setTitle("ypzdw.apk");
		req.setDescription("下载完后请点击打开");
		req.setMimeType("application/vnd.android.package-archive");

		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(req);
	}
	
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("application/vnd.android.package-archive");
		intent.setData(Uri.fromFile(file));
		// setData and setType each clear the other, so only this combined call leaves the intent
		// with both the file URI and the package-archive type.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in trySetupData.
		unregisterReceiver(mDownloadComplete);
	}
	
}
