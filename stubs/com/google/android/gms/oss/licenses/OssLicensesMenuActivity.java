// Stand-in for com.google.android.gms:play-services-oss-licenses OssLicensesMenuActivity (not
// served here): a plain screen listing the third-party libraries the app uses.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {

    static final String[] LIBRARIES = {
            "AndroidX AppCompat",
            "AndroidX Core",
            "AndroidX RecyclerView",
            "AndroidX DrawerLayout",
            "AndroidX SwipeRefreshLayout",
            "AndroidX WorkManager",
            "AndroidX Room",
            "AndroidX Security Crypto",
            "Material Components for Android",
            "FlexboxLayout",
            "Google Play services Auth",
            "Google Play services Base",
            "Google Play services Location",
            "Google Fit (Play services Fitness)",
            "Firebase Analytics",
            "Firebase Auth",
            "Crashlytics",
            "Realm Java",
            "MPAndroidChart",
            "Mapbox Maps SDK for Android",
            "Mapbox Java SDK (GeoJSON)",
            "WebRTC",
            "Socket.IO Java client",
            "Gson",
            "Guava",
            "Apache Commons Lang",
            "Joda-Time",
            "ZXing",
            "ZXing Android Embedded",
            "QRGenerator",
            "DragListView",
            "Android Floating Action Button",
            "CircleProgress",
            "Glide",
            "SlyCalendarView",
            "ColorPicker",
            "TimePickerWithSeconds",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");
        ListView list = new ListView(this);
        // A fixed list of names with no click handling, where the real screen lists the licenses
        // gathered at build time and opens each license text.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}
