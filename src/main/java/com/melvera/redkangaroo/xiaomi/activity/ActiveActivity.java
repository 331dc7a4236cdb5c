/*
 * Displays one image passed in by the caller: onCreate reads the "uri" string extra from the
 * launching intent, finishes the activity when it is absent, and asks the shared Universal Image
 * Loader instance to load that address into the active_img view.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvera.redkangaroo.xiaomi.R;

public class ActiveActivity extends BaseActivity {
    
    private ImageView activeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_layout);
        activeImage=(ImageView)findViewById(R.id.active_img);
        // The address is passed unchanged to ImageLoader.displayImage together with the image view.
        String uri=getIntent().getStringExtra("uri");
        if(uri==null){finish();}
        // getInstance returns the process-wide loader, which must already have been initialised
        // with a configuration before displayImage is used.
        ImageLoader imageLoader=ImageLoader.getInstance();
        activeImage=(ImageView)findViewById(R.id.active_img);
        imageLoader.displayImage(uri,activeImage);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
    }
    
    @Override
    protected void onPause(){
        super.onPause();
    }
}
