/*
 * Handles a tap in AllEbookActivity's list by opening EbookDetailActivity with request code 1 for
 * the tapped Slideshow, passing its id, its title under the "name" key, and its orientation in a
 * Bundle. Unlike the video list listeners it records no selected position and starts no play
 * record task.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvera.redkangaroo.xiaomi.model.Slideshow;

class AllEbookItemClickListener implements AdapterView.OnItemClickListener {
    final AllEbookActivity activity;

    AllEbookItemClickListener(AllEbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Slideshow ebook = activity.ebooks.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.d("rk", "e book =" + ebook.title);
        intent.setClass(activity, EbookDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("id", ebook.id);
        bundle.putString("name", ebook.title);
        bundle.putString("orientation", ebook.orientation);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1);
    }
}
