package com.melvera.redkangaroo.xiaomi.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.a.a.b.d_2;
import com.melvera.redkangaroo.xiaomi.R;

/**
 * Shows a single image whose address arrives in the "uri" intent extra.
 */
public class ActiveActivity extends BaseActivity {
    
    private ImageView activeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_layout);
        activeImage=(ImageView)findViewById(R.id.active_img);
        // The address is passed unchanged to d_2.a() together with the image view.
        String uri=getIntent().getStringExtra("uri");
        if(uri==null){finish();}
        d_2 imageLoader=d_2.a();
        activeImage=(ImageView)findViewById(R.id.active_img);
        imageLoader.a(uri,activeImage);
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
