/*
 * Shows a point passed in Intent extras, and in choose mode returns that point with an address
 * looked up from the coordinates. onCreate reads the extras before building the view, because
 * initView needs the mode, the coordinates and the scale. The confirm button, the back button and
 * the back key all end in finish. In choose mode each of these sets a result whose "funcName"
 * extra holds the success or fail callback name to run.
 */
package com.selsatra.morecross.core.impl.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsatra.morecross.core.R;

import java.util.List;
import java.util.Locale;

/**
 * 地图位置页面。opentype "open" 显示传入的位置；"choose" 选择该位置，确定后以 RESULT_OK 返回
 * funcName（succfuncName）、address、latitude、longitude（均为字符串），返回键或取消以 RESULT_OK
 * 返回 funcName（failfuncName）。The map itself is drawn by no SDK here: the screen shows the
 * point plainly, with its coordinates and zoom level.
 */
public class BaiduMapActivity extends Activity {

    /**
     * Only this opentype value enables choosing; any other value, null included, shows the point
     * read-only.
     */
    private static final String OPEN_TYPE_CHOOSE = "choose";

    private double latitude;
    private double longitude;
    private float scale;
    private String openType;
    private String succFuncName;
    private String failFuncName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initView, which reads openType, the coordinates and the scale.
        initBundles();
        setContentView(R.layout.mc_api_location_map);
        initView();
    }

    /**
     * 初始化数据
     */
    private void initBundles() {
        Intent intent = getIntent();
        // Missing extras give latitude 0, longitude 0 and zoom 18.
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        scale = intent.getFloatExtra("scale", 18);
        openType = intent.getStringExtra("opentype");
        succFuncName = intent.getStringExtra("succfuncName");
        failFuncName = intent.getStringExtra("failfuncName");
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Calling equals on the constant makes a null openType read as false instead of throwing.
        boolean choose = OPEN_TYPE_CHOOSE.equals(openType);
        TextView title = (TextView) findViewById(R.id.mc_api_map_title);
        title.setText(choose ? R.string.mc_api_location_choose : R.string.mc_api_location_open);

        TextView point = (TextView) findViewById(R.id.mc_api_map_point);
        point.setText(getString(R.string.mc_api_location_point, String.valueOf(latitude), String.valueOf(longitude)));
        TextView scaleText = (TextView) findViewById(R.id.mc_api_map_scale);
        // A whole zoom level is shown without a fraction: 18.0 gives "18", while 12.5 stays
        // "12.5".
        scaleText.setText(getString(R.string.mc_api_location_scale,
                scale % 1 == 0 ? String.valueOf((int) scale) : String.valueOf(scale)));

        findViewById(R.id.mc_api_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });

        View confirm = findViewById(R.id.mc_api_map_confirm);
        if (choose) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAction();
                }
            });
        } else {
            // In open mode the confirm button is hidden, so chooseAction can only run in choose
            // mode.
            confirm.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through backAction, so choose mode still reports the fail callback
        // before closing.
        backAction();
    }

    /**
     * 选定当前位置：地址由系统的 Geocoder 查得，查不到时为空字符串
     */
    public void chooseAction() {
        Intent intent = new Intent();
        intent.putExtra("funcName", succFuncName);
        intent.putExtra("address", getAddress(latitude, longitude));
        intent.putExtra("latitude", String.valueOf(latitude));
        intent.putExtra("longitude", String.valueOf(longitude));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 回退函数。Choosing reports a cancel with RESULT_OK and the fail name, as the other picker
     * screens do; showing a point returns nothing.
     */
    public void backAction() {
        if (OPEN_TYPE_CHOOSE.equals(openType)) {
            Intent intent = new Intent();
            intent.putExtra("funcName", failFuncName);
            setResult(RESULT_OK, intent);
        }
        // In open mode no result is set, so the caller receives the platform default,
        // RESULT_CANCELED with no data.
        finish();
    }

    /**
     * The first address the Geocoder gives for the point: its first address line, or else its
     * parts from province down to street and number.
     */
    private String getAddress(double latitude, double longitude) {
        // With no Geocoder backend on the device, the address is empty.
        if (!Geocoder.isPresent()) return "";
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            // A null or empty list means no address is known for the point.
            if (addresses == null || addresses.isEmpty()) return "";
            Address address = addresses.get(0);
            // getMaxAddressLineIndex returns -1 when the address has no lines, so the parts below
            // are used instead.
            if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                return address.getAddressLine(0);
            }
            StringBuilder sb = new StringBuilder();
            String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()};
            for (String part : parts) {
                // A part already contained in the text so far is skipped. For example, a province
                // and a city both named "Beijing" give "Beijing" once. A distinct part that
                // happens to be a substring of earlier text is dropped too.
                if (part != null && sb.indexOf(part) < 0) sb.append(part);
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an IOException from the lookup or an IllegalArgumentException
            // for out-of-range coordinates, yields an empty address.
            e.printStackTrace();
            return "";
        }
    }
}
