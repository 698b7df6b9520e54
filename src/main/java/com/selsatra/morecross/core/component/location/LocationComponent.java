/*
 * Exposes three JavaScript-callable location APIs. Each reads an optional JSON argument for
 * success, fail and complete callback names, and any empty name is skipped. getLocation and
 * chooseLocation first ask for permissions, then start a Baidu LocationClient whose listener
 * handles the first fix. getLocation reports that fix straight back. chooseLocation opens
 * BaiduMapActivity for a result and parks two named callbacks in ListenerManager.callbackHashMap
 * to deliver the pick. The mLocationClient field holds the most recently started client across
 * these calls.
 */
package com.selsatra.morecross.core.component.location;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selsatra.morecross.core.app.ListenerManager;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.location.ChooseLocationCallBack;
import com.selsatra.morecross.core.entity.location.GetLocationCallBack;
import com.selsatra.morecross.core.entity.location.OpenLocationReq;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.impl.location.BaiduMapActivity;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PermisionUtils;

import org.apache.commons.lang3.StringUtils;

@JsModuleNote(moduleName = "__location__")
public class LocationComponent extends SingleComponent {

	/**
	 * Log tag for the verbose request dumps; it matches the module name in the annotation.
	 */
	String tag = "__location__";

	public LocationComponent(String moduleName){
		super(moduleName);
	}

	@JsMethodNote(isApi = true, methodName = "getLocation")
	public void getLocation(Object[] args){
		// With no arguments the request parses from "{}", so every callback name comes back empty
		// and nothing is reported to JavaScript.
		JSONObject request = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
		MLog.verbose(tag, "request===" + request.toString());
		CallbackReq req = new CallbackReq(request);
		final String success = req.getSuccess();
		final String fail = req.getFail();
		final String complete = req.getComplete();

		try {
			// 申请系统权限，成功后执行，包括成功，失败，和完成的回调
			String[] permissions = {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			// locate runs only inside this callback, so no location request starts until
			// verifyPermissions invokes it. The catch below sees only exceptions thrown
			// synchronously here, not errors raised later in the listener.
			PermisionUtils.verifyPermissions(app.getCurrentActivity(), permissions, new OnCallback(){

				@Override
				public Object onCallback(Object... params) {
					locate(success, fail, complete);
					return null;
				}

			});
		}catch(Exception e){
			e.printStackTrace();
			if(!StringUtils.isEmpty(fail))
				app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getLocation:fail " + e.getMessage()))));
			if(!StringUtils.isEmpty(complete))
				app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getLocation:complete"))));
		}
	}

	/**
	 * Every call to locate or doLocate overwrites this field, so with overlapping requests it
	 * points at the newest client only.
	 */
	private LocationClient mLocationClient;

	private void locate(String success, String fail, String complete) {

		// The client is also kept in a final local so the listener stops its own client even if a
		// later call has replaced the field.
		final LocationClient client = new LocationClient(app.getCurrentActivity());
		mLocationClient = client;
		mLocationClient.registerLocationListener(new BDLocationListener(){

			@Override
			public void onReceiveLocation(BDLocation bdlocation) {

				int locType = bdlocation.getLocType();
				// The default is overwritten below; only GPS and network fixes reach the success
				// path, and any other location type reports fail with the SDK's description and
				// returns.
				String accuracy = "GPS";
				if(locType == BDLocation.TypeGpsLocation) {
					accuracy = "GPS";
				} else if(locType == BDLocation.TypeNetWorkLocation) {
					accuracy = "网络";
				} else {
					if (!StringUtils.isEmpty(fail))
						app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getLocation:fail " + bdlocation.getLocTypeDescription()))));
					if (!StringUtils.isEmpty(complete))
						app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getLocation:complete"))));
					client.stop();
					// The field is cleared only if it still holds this client, so a newer
					// request's client is not dropped.
					if (mLocationClient == client)
						mLocationClient = null;
					return;
				}

				double latitude = bdlocation.getLatitude();    //获取纬度信息
				double longitude = bdlocation.getLongitude();    //获取经度信息
				float speed = bdlocation.getSpeed();    //获取运动速度信息
				// The radius is sent as the numeric accuracy, while the accuracy string only names
				// the fix source.
				float accuracyData = bdlocation.getRadius();  //获取定位精度默认值：0.0f

				if (!StringUtils.isEmpty(success))
					app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new GetLocationCallBack(latitude, longitude, speed, accuracyData, accuracy))));
				if (!StringUtils.isEmpty(complete))
					app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getLocation:complete"))));
				// Stopping after the first result makes each getLocation a single-shot request.
				client.stop();
				if (mLocationClient == client)
					mLocationClient = null;
			}

		});
		// The listener is registered before start, so it is in place when the first result
		// arrives.
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAltitude(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@JsMethodNote(isApi = true, methodName = "openLocation")
	public void openLocation(Object[] args){
		JSONObject request = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
		MLog.verbose(tag, "request===" + request.toString());
		OpenLocationReq req = new OpenLocationReq(request);
		final String success = req.getSuccess();
		final String fail = req.getFail();
		final String complete = req.getComplete();

		try{
			// No permissions are requested here, and success and complete fire as soon as
			// startActivity returns, not when the user leaves the map. The "open" opentype and the
			// request's own scale are passed as extras.
			Intent intent = new Intent(app.getCurrentActivity(), BaiduMapActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putDouble("latitude", req.getLatitude());
			mBundle.putDouble("longitude", req.getLongitude());
			mBundle.putFloat("scale", req.getScale());
			mBundle.putString("opentype", "open");
			intent.putExtras(mBundle);
			app.getCurrentActivity().startActivity(intent);
			if(!StringUtils.isEmpty(success))
				app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("openLocation:ok"))));
			if(!StringUtils.isEmpty(complete))
				app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("openLocation:complete"))));
		}catch(Exception e){
			e.printStackTrace();
			if(!StringUtils.isEmpty(fail))
				app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("openLocation:fail " + e.getMessage()))));
			if(!StringUtils.isEmpty(complete))
				app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("openLocation:complete"))));
		}
	}

	/**
	 * Request code passed with startActivityForResult when the picker map is opened.
	 */
	static final int requestCode = 12;
	@JsMethodNote(isApi = true, methodName = "chooseLocation")
	public void chooseLocation(Object[] args){
		JSONObject request = JSONUtils.parseObject(args.length > 0 ? args[0].toString() : "{}");
		MLog.verbose(tag, "request===" + request.toString());
		CallbackReq req = new CallbackReq(request);
		final String success = req.getSuccess();
		final String fail = req.getFail();
		final String complete = req.getComplete();

		try {
			// 申请系统权限，成功后执行，包括成功，失败，和完成的回调
			String[] permissions = {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			PermisionUtils.verifyPermissions(app.getCurrentActivity(), permissions, new OnCallback(){

				@Override
				public Object onCallback(Object... params) {
					// Unlike getLocation, the first fix here only centres the picker map; the
					// final result comes from the user's choice.
					doLocate(success, fail, complete);
					return null;
				}

			});
		}catch(Exception e){
			e.printStackTrace();
			if(!StringUtils.isEmpty(fail))
				app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseLocation:fail " + e.getMessage()))));
			if(!StringUtils.isEmpty(complete))
				app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseLocation:complete"))));
		}
	}

	private void doLocate(String success, String fail, String complete) {

		BDLocation currentLocation = new BDLocation();
		final LocationClient client = new LocationClient(app.getCurrentActivity());
		mLocationClient = client;
		mLocationClient.registerLocationListener(new BDLocationListener(){

			@Override
			public void onReceiveLocation(BDLocation bdlocation) {

				int locType = bdlocation.getLocType();
				// A GPS or network fix opens the picker; any other type fails immediately, as in
				// locate.
				if(locType == BDLocation.TypeGpsLocation ||
						locType == BDLocation.TypeNetWorkLocation) {

					// The fixed keys mean a second chooseLocation replaces the callbacks of an
					// earlier one still open. The same keys go to the activity as succfuncName and
					// failfuncName extras.
					ListenerManager.callbackHashMap.put("chooseLocationSucc", new OnCallback(){

						@Override
						public Object onCallback(Object... params) {
							// params[0] must be an Intent; latitude and longitude are read as
							// strings, so they reach JavaScript as strings, not numbers.
							Intent data = (Intent)params[0];
							String address = data.getStringExtra("address");
							String latitude = data.getStringExtra("latitude");
							String longitude = data.getStringExtra("longitude");
							if(!StringUtils.isEmpty(success))
								app.executeJsCallBack(success,
										new JsObject(JSONUtils.getJSONString(new ChooseLocationCallBack(address, latitude, longitude))));
							if(!StringUtils.isEmpty(complete))
								app.executeJsCallBack(complete,
										new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseLocation:complete"))));
							// Removing both keys keeps the other outcome from firing later for the
							// same pick. The client is stopped only here, so it keeps running
							// while the map is open.
							ListenerManager.callbackHashMap.remove("chooseLocationSucc");
							ListenerManager.callbackHashMap.remove("chooseLocationFail");
							mLocationClient.stop();
							mLocationClient = null;
							return null;
						}

					});
					ListenerManager.callbackHashMap.put("chooseLocationFail", new OnCallback(){

						@Override
						public Object onCallback(Object... params) {
							// The fail message carries no detail, unlike the immediate-fail branch
							// below.
							if(!StringUtils.isEmpty(fail))
								app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseLocation:fail"))));
							if(!StringUtils.isEmpty(complete))
								app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseLocation:complete"))));
							ListenerManager.callbackHashMap.remove("chooseLocationSucc");
							ListenerManager.callbackHashMap.remove("chooseLocationFail");
							mLocationClient.stop();
							mLocationClient = null;
							return null;
						}

					});
					Intent intent = new Intent(app.getCurrentActivity(), BaiduMapActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putDouble("latitude", bdlocation.getLatitude());
					mBundle.putDouble("longitude", bdlocation.getLongitude());
					// Zoom is fixed at 18 here, whereas openLocation takes the scale from the
					// request.
					mBundle.putFloat("scale", 18);
					mBundle.putString("succfuncName", "chooseLocationSucc");
					mBundle.putString("failfuncName", "chooseLocationFail");
					mBundle.putString("opentype", "choose");
					intent.putExtras(mBundle);
					// Launched from inside the location listener, so the map opens only once a
					// usable fix has arrived.
					app.getCurrentActivity().startActivityForResult(intent, requestCode);
				} else {
					if (!StringUtils.isEmpty(fail))
						app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseLocation:fail " + bdlocation.getLocTypeDescription()))));
					if (!StringUtils.isEmpty(complete))
						app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("chooseLocation:complete"))));
					// On an unusable fix no callbacks are registered, so this branch alone stops
					// the client and clears the field.
					client.stop();
					if (mLocationClient == client)
						mLocationClient = null;
				}

			}

		});
		// Same option setup as locate; the listener is already registered before start.
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAltitude(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

}
