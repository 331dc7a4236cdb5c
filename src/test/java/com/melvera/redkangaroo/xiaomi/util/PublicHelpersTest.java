package com.melvera.redkangaroo.xiaomi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract;
import com.melvera.redkangaroo.xiaomi.model.LibraryItem;
import com.melvera.redkangaroo.xiaomi.monitor.ContentChangeObserver;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The helpers nothing calls yet: image target size and scale, MD5 of a file and of a
	 * string, device id fallbacks and carrier, the content observer, library items from JSON.
	 */
	@Test
	public void publicHelpersWork() throws Exception {
		ImageSize size = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(new ImageView(app)), new ImageSize(640, 360));
		assertEquals("640x360", size.getWidth() + "x" + size.getHeight());
		assertEquals(0.2f, ImageSizeUtils.computeImageScale(new ImageSize(1000, 500), new ImageSize(200, 200), ViewScaleType.FIT_INSIDE, false), 0f);
		assertEquals(0.4f, ImageSizeUtils.computeImageScale(new ImageSize(1000, 500), new ImageSize(200, 200), ViewScaleType.CROP, false), 0f);
		assertEquals(1f, ImageSizeUtils.computeImageScale(new ImageSize(100, 50), new ImageSize(200, 200), ViewScaleType.FIT_INSIDE, false), 0f);
		assertEquals(2f, ImageSizeUtils.computeImageScale(new ImageSize(100, 50), new ImageSize(200, 200), ViewScaleType.FIT_INSIDE, true), 0f);

		assertEquals(Md5Util.stringMd5("168"), Md5Util.fileMd5(file("168")));

		ReflectionHelpers.setStaticField(PhoneInfo.class, "instance", null);
		PhoneInfo phone = PhoneInfo.getInstance(app);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		shadowOf(telephony).setDeviceId("860000000000001");
		assertEquals("860000000000001", phone.getDeviceId(app));
		shadowOf(telephony).setDeviceId("");
		shadowOf(wifi).setMacAddress("aa:bb:cc:00:11:22");
		assertEquals("aabbcc001122", phone.getDeviceId(app));
		shadowOf(wifi).setMacAddress(null);
		assertEquals("unknown", phone.getDeviceId(app));
		String carriers = "";
		for (String subscriber : new String[] {"460001", "460071", "460011", "460061", "460031", "460051", "310260", null}) {
			shadowOf(telephony).setSubscriberId(subscriber);
			carriers += phone.getCarrier() + " ";
		}
		assertEquals("CHINA_MOBILE CHINA_MOBILE CHINA_UNICOM CHINA_UNICOM CHINA_TELECOM CHINA_TELECOM OTHERS OTHERS ",
				carriers);

		List<Integer> posted = new ArrayList<Integer>();
		app.getContentResolver().registerContentObserver(AppDatabaseContract.Province.CONTENT_URI, true,
				new ContentChangeObserver(new Handler(Looper.getMainLooper(), message -> posted.add(message.what))));
		app.getContentResolver().notifyChange(Uri.withAppendedPath(AppDatabaseContract.Province.CONTENT_URI, "3"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[112]", posted.toString());

		LibraryItem courseware = LibraryItem.fromJson(new JSONObject(
				"{id:'c1',name:'Bear',storepath:'/up/c/bear.zip',cover:'/i.png',teacherName:null,syncTime:7}"),
				LibraryItem.ItemType.Courseware);
		assertEquals("c1|Bear|/i.png|null|7", courseware.id + "|" + courseware.name + "|" + courseware.cover + "|"
				+ courseware.teacherName + "|" + courseware.syncTime);
		assertTrue(courseware.path, courseware.path.endsWith(".redkangaroo/slide/bear.zip"));
		LibraryItem book = LibraryItem.fromJson(new JSONObject(
				"{id:'b1',name:'Moon',author:'Ann',cover:'/m.png',publishtime:2014}"), LibraryItem.ItemType.Book);
		assertEquals("null|b1|Moon|Ann|/m.png|2014", book.id + "|" + book.path + "|" + book.name + "|"
				+ book.teacherName + "|" + book.cover + "|" + book.syncTime);
		LibraryItem diary = LibraryItem.fromJson(new JSONObject("{id:'d1',title:'Day',teacherName:'Lee',syncTime:3}"),
				LibraryItem.ItemType.Diary);
		assertEquals("d1|Day|Lee|3|Diary", diary.id + "|" + diary.name + "|" + diary.teacherName + "|"
				+ diary.syncTime + "|" + diary.type);
	}

	/** Power-of-two and plain sample sizes for both scale types, never below 1; texture limit. */
	@Test
	public void sampleSizes() {
		ImageSize photo = new ImageSize(4000, 3000);
		ImageSize target = new ImageSize(500, 500);
		assertEquals(4, ImageSizeUtils.computeImageSampleSize(photo, target, ViewScaleType.FIT_INSIDE, true));
		assertEquals(8, ImageSizeUtils.computeImageSampleSize(photo, target, ViewScaleType.FIT_INSIDE, false));
		assertEquals(4, ImageSizeUtils.computeImageSampleSize(photo, target, ViewScaleType.CROP, true));
		assertEquals(6, ImageSizeUtils.computeImageSampleSize(photo, target, ViewScaleType.CROP, false));
		assertEquals(4, ImageSizeUtils.computeImageSampleSize(new ImageSize(4000, 1000), target, ViewScaleType.FIT_INSIDE, true));
		assertEquals(1, ImageSizeUtils.computeImageSampleSize(new ImageSize(4000, 1000), target, ViewScaleType.CROP, true));
		assertEquals(1, ImageSizeUtils.computeImageSampleSize(new ImageSize(100, 100), target, ViewScaleType.FIT_INSIDE, false));
		assertEquals(1, ImageSizeUtils.computeImageSampleSize(new ImageSize(100, 100), target, ViewScaleType.CROP, true));
		assertEquals(3, ImageSizeUtils.computeMinImageSampleSize(new ImageSize(5000, 100)));
		assertEquals(1, ImageSizeUtils.computeMinImageSampleSize(new ImageSize(2048, 2048)));
	}

	/** Known digests, lower case and 32 digits even with leading zeros; no state kept between calls. */
	@Test
	public void md5MatchesKnownDigests() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.stringMd5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.stringMd5("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.stringMd5("abc"));
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", Md5Util.fileMd5(file("168")));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.fileMd5(file("a")));
		assertEquals("", Md5Util.fileMd5(new File(app.getCacheDir(), "missing")));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.fileMd5(file("abc")));
	}

	private File file(String content) throws Exception {
		File file = File.createTempFile("md5", ".txt", app.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}
}
