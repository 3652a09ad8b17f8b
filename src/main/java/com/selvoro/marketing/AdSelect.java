/*
 * Keeps a cache of ad images under the app's private files directory, split into banner,
 * interstitial and appspot folders, and picks one ad to show. When the cache root is missing, the
 * constructor fills the cache. It walks the bundled drawable resources and copies those whose
 * names match fixed patterns, naming each copy "<target>_<tag>_x<counter>.jpg". getAdvert parses
 * those names back, drops ads whose target appears in the installed-apps string or whose tag does
 * not fit the current orientation, and picks one of the rest at random. The chosen name is wrapped
 * in Advert, which builds the full path from the outer instance's folders.
 */
package com.selvoro.marketing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;

public class AdSelect {
	/**
	 * getAdvert compares the ad type only against BANNER, and Advert resolves a path only for
	 * BANNER and INTERSTITIAL.
	 */
	public static final int APPSPOT = 22004;
	public static final int BANNER = 22001;
	public static final int INTERSTITIAL = 22002;
	public static final int PREAD = 22003;
	/**
	 * Folder names joined under getFilesDir(); the three ad folders sit inside MEDIA_ROOT.
	 */
	private final String MEDIA_ROOT = "ad_media";
	private final String BANNER_ROOT = "banners";
	private final String INTERSTITIAL_ROOT = "interstitials";
	private final String APPSPOT_ROOT = "appspots";
	
	Context context;
	SharedPreferences prefs;
	File mediaRoot, bannerRoot, interstitialRoot, appspotRoot;
	/**
	 * Reseeded from the clock before each pick that has more than one candidate.
	 */
	Random rnd;
	
	
	public AdSelect(Context context) {
		this.context = context;
		String mediaPath = context.getFilesDir() + File.separator + MEDIA_ROOT;
		System.out.println("[MEDIA_ROOT]" + mediaPath);
		
		mediaRoot = new File(mediaPath);
		bannerRoot = new File(mediaPath + File.separator + BANNER_ROOT);
		interstitialRoot = new File(mediaPath + File.separator + INTERSTITIAL_ROOT);
		appspotRoot = new File(mediaPath + File.separator + APPSPOT_ROOT);
		
		rnd = new Random();
		
		// The cache is built only when the root folder is missing; an existing cache, even an
		// empty one, is left as it is.
		if (!mediaRoot.exists()) {
			createCache();
		}
	}
	
	/**
	 * Creates an Advert Object which keeps it's path and target so we always know who it is for
	 * <br/>
	 * Example:
	 * com.selvoro.soundboard.zoo_IL_x1.jpg
	 * @param adType Constant ad choice.  Will only use BANNER and INSTERSTITIAL, other sizes to be handled seperately
	 * @return Advert object containing path and destination APK Package name (eg: com.selvoro.soundboard.zoo), or null if none fits
	 */
	public Advert getAdvert(int adType) {
		String appsInstalled = UserInfos.getOwnAppsInstalled(context);
		File[] ads;
		File folderToSearch;
		
		// Every type other than BANNER searches the interstitial folder, APPSPOT and PREAD
		// included.
		if (adType == BANNER) {
			folderToSearch = this.bannerRoot;
		} else {
			folderToSearch = this.interstitialRoot;
		}
		
		ads = folderToSearch.listFiles();
		StringBuffer wishList = new StringBuffer("");
		
		for (File current:ads) {
			if (current.isFile()) {
				// For "com.a.b_ip_x2.jpg" the split gives target "com.a.b" and tag "ip"; the
				// target holds no "_" because createCache passes it through processName.
				String[] fileData = current.getName().split("_");
				if (fileData.length > 0) {
					// A case-insensitive substring test, so a target such as "com.a.b" also counts
					// as installed when the string holds "com.a.bc".
					if (!appsInstalled.toLowerCase(Locale.US).contains(fileData[0].toLowerCase(Locale.US))) { // not installed
						int ori = context.getResources().getConfiguration().orientation;
						// Tags match ignoring case: "IL" only in landscape, "IP" only in portrait,
						// "B" in any orientation; any other orientation value admits only "B".
						if ((ori == Configuration.ORIENTATION_LANDSCAPE && (fileData[1].equalsIgnoreCase("IL")) || 
								(ori == Configuration.ORIENTATION_PORTRAIT && (fileData[1].equalsIgnoreCase("IP"))) || 
								(fileData[1].equalsIgnoreCase("B")))) {
							if (wishList.length()>0){
								wishList.append(",");
							}
							wishList.append(current.getName());
						}
					}
				}
			}
		}
		
		// The length guard matters: splitting an empty string yields one empty element, which the
		// branches below would treat as a one-ad list.
		String[] selectionList = wishList.length() > 0 ? wishList.toString().split(",") : new String[0];
		
		Advert advert;
		
		if (selectionList.length == 0) {
			System.out.println("[AdPath-selectionList] 0 :");
			advert = null;
		} else if (selectionList.length == 1) {
			//use
			String[] fileData = selectionList[0].split("_");
			System.out.println("[AdPath-selectionList] 1 :" + selectionList[0]);
			advert = new Advert(selectionList[0],fileData[0],adType);
		} else {
			//random decide if n > 1
			rnd.setSeed(System.currentTimeMillis());
			// nextInt(n) returns 0 to n-1, so with three candidates the index is 0, 1 or 2.
			int selectedAdIndex = rnd.nextInt(selectionList.length);
			
			String[] fileData = selectionList[selectedAdIndex].split("_");
			System.out.println("[AdPath-selectionList] n :" + selectionList[selectedAdIndex]);
			advert = new Advert(selectionList[selectedAdIndex],fileData[0],adType);
		}
		
		return advert;
	}
	
	/**
	 * Copies the bundled ad drawables into the media cache, counters starting at 0.
	 */
	private void createCache() {
		createCache(0,0);
	}
	
	/**
	 * Copies the bundled ad drawables into the media cache.
	 * @param bSeed starting value of the banner counter
	 * @param iSeed starting value of the interstitial counter
	 */
	private void createCache(int bSeed, int iSeed) {
		if (!mediaRoot.exists()) {
			mediaRoot.mkdir();
			bannerRoot.mkdir();
			interstitialRoot.mkdir();
			appspotRoot.mkdir();
		}
		
		/* walk all drawable resources by reflection */
	    int counter_b = bSeed;
	    // Counters are incremented before use, so with seed 0 the first banner is numbered x1;
	    // legacy and named banners share counter_b, and both interstitial kinds share counter_i.
	    int counter_i = iSeed;
	    // Each static int field of R.drawable holds one resource ID; getInt(null) reads it, and
	    // any field that cannot be read is skipped.
	    Field[] fields = R.drawable.class.getDeclaredFields();
	    for (int i = 0; i < fields.length; i++) {
	        Field field = fields[i];
	        int resourceId;
	        
	        try {
	        	resourceId = field.getInt(null);
	        } catch (Exception e) {
	        	continue; // move to next file
	        }
	        
	        // getResourceName returns "package:type/entry"; keeping the text after the last "/"
	        // leaves the entry name.
	        String adName = context.getResources().getResourceName(resourceId);
	        if (adName.indexOf("/")>-1) {
	        	adName = adName.substring(adName.lastIndexOf("/")+1);
	        }
	               
	        // These exact names become "legacy_b_xN.jpg", so their target field is "legacy".
	        if (adName.equalsIgnoreCase("ad_banner_default_1")) {
	        	counter_b++;
	        	
	        	InputStream is = context.getResources().openRawResource(resourceId);
	        	copyAssets(is, new File(this.bannerRoot + "/legacy_b_x" + String.valueOf(counter_b) + ".jpg"));
	        } else if (adName.equalsIgnoreCase("ad_interstitial_default")||(adName.equalsIgnoreCase("ad_interstitial_default_landscape"))) {
	        	counter_i++;
	        	
	        	// The resource is opened twice because isPortrait consumes and closes the stream
	        	// it decodes; this first stream stays unread for copyAssets.
	        	InputStream is = context.getResources().openRawResource(resourceId);
	        	if (isPortrait(context.getResources().openRawResource(resourceId))) {
	        		copyAssets(is, new File(this.interstitialRoot + "/legacy_ip_x" + String.valueOf(counter_i) + ".jpg"));
	        	} else {
	        		copyAssets(is, new File(this.interstitialRoot + "/legacy_il_x" +  String.valueOf(counter_i) + ".jpg"));
	        	}
	        } else if (adName.toLowerCase(Locale.US).startsWith("defban_")) {
	        	// The target is the text after the first "__". "defban_a__com_x_y" gives
	        	// "com_x_y", and processName turns that into "com.x.y". With a zero seed it is
	        	// saved as "com.x.y_b_x1.jpg".
	        	String[] fileData = adName.split("__");
	        	
	        	InputStream is = context.getResources().openRawResource(resourceId);
	        	counter_b++;
	    		copyAssets(is, new File(this.bannerRoot + "/" + processName(fileData[1]) + "_b_x" +  String.valueOf(counter_b) + ".jpg"));
	        } else if (adName.toLowerCase(Locale.US).startsWith("defint_")) {
	        	String[] fileData = adName.split("__");
	        	
	        	InputStream is = context.getResources().openRawResource(resourceId);
	        	System.out.println("[AdPath-resource] resourceId: " + resourceId);
	        	System.out.println("[AdPath-resource] is == null: " + String.valueOf(is==null));
	        	counter_i++;
	        	// Same double open as the legacy case; portrait images get "ip", all others "il".
	        	if (isPortrait(context.getResources().openRawResource(resourceId))) {
	        		copyAssets(is, new File(this.interstitialRoot + "/" + processName(fileData[1]) + "_ip_x" +  String.valueOf(counter_i) + ".jpg"));
	        	} else {
	        		copyAssets(is, new File(this.interstitialRoot + "/" + processName(fileData[1]) + "_il_x" +  String.valueOf(counter_i) + ".jpg"));
	        	}
	        }
	    }
	    
	}
	
	/**
	 * Deletes cached entries whose second name part starts with 'x' and rebuilds the cache,
	 * continuing the counters from the highest one found.
	 */
	private void updateCache() {
		int b_seed = 0;
		File[] cachedFiles = bannerRoot.listFiles();
		
		for (File adMedia:cachedFiles) {
			String[] data = adMedia.getName().split("_");
			
			try {
				// The trimmed third "_" field is parsed as a counter: "a_x_12" gives 12; a third
				// field that is not a bare integer leaves the seed unchanged.
				int counter = Integer.valueOf(data[2].trim());
				if (counter > b_seed) {
					b_seed = counter;
				}
			} catch (NumberFormatException nfe) {
				//don't care
			}
			
			// The seed is read before deletion, so a deleted file's counter still raises it;
			// "a_x_12" is removed because its second field starts with "x".
			if (data[1].toLowerCase().startsWith("x")) {
				adMedia.delete();
			}
		}
		
		int i_seed = 0;
		cachedFiles = bannerRoot.listFiles();
		
		for (File adMedia:cachedFiles) {
			String[] data = adMedia.getName().split("_");
			
			try {
				int counter = Integer.valueOf(data[2].trim());
				if (counter > i_seed) {
					i_seed = counter;
				}
			} catch (NumberFormatException nfe) {
				//don't care
			}
			
			if (data[1].toLowerCase().startsWith("x")) {
				adMedia.delete();
			}
		}
		
		createCache(b_seed, i_seed); //build new with biggest legacy ID as seed for running counters
	}
	
	/**
	 * Copies until read returns 0 or less, then closes both streams. Errors are only printed, a
	 * file that could not be written whole is removed, and the caller gets no signal.
	 */
	private void copyAssets(InputStream is, File outFile) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outFile);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.flush();
			out.close();
		} catch (FileNotFoundException fnfe) {
			System.out.println("[AdPath-copyAssets] "+fnfe.getMessage());
		} catch (IOException ioe) {
			System.out.println("[AdPath-copyAssets] "+ioe.getMessage());
			outFile.delete();
		} finally {
			try {
				// The input stream is closed here in every case, so copyAssets takes ownership of
				// the stream passed to it.
				is.close();
			} catch (IOException ioe) {
				System.out.println("[AdPath-copyAssets] "+ioe.getMessage());
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
				System.out.println("[AdPath-copyAssets] "+ioe.getMessage());
			}
		}
	}
	
	/**
	 * Decodes the whole image and closes the stream; portrait means strictly narrower than tall,
	 * so a 480x480 image counts as landscape.
	 */
	private boolean isPortrait(InputStream is) {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException ioe) {
			System.out.println("[AdPath-isPortrait] "+ioe.getMessage());
		}
		return (bitmap.getWidth() < bitmap.getHeight());
	}
	
	/**
	 * Replaces every "_" with "." and, if the result equals a cappedList entry ignoring case,
	 * returns that entry's own spelling; otherwise "com_a_b" simply becomes "com.a.b".
	 */
	private String processName(String orig) {
		String[] cappedList = {"com.selvoro.soundboard.baum.FartSoundBoard"};
		System.out.println("[AdPath-processedName] orig: " + orig);
		String name = orig.replace("_", ".");
		
		for(int i=0;i<cappedList.length;i++) {
			if(name.equalsIgnoreCase(cappedList[i])) {
				System.out.println("[AdPath-processedName] " + cappedList[i]);
				return cappedList[i];
			}
		}
		
		System.out.println("[AdPath-processedName] !cappedList: " + name);
		return name;
	}
	
	/**
	 * Stores the ID under "last_cache_update"; commit() writes synchronously before it returns.
	 */
	private void updateVersionRecord(int newVersionID) {
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putInt("last_cache_update", newVersionID);
		prefEdit.commit();
	}
	
	/**
	 * An inner class, so each Advert needs an AdSelect instance and reads that instance's folder
	 * fields for its path.
	 */
	public class Advert {
		private String filename;
		private String targetApk;
		private String filepath;
		private int adType;
		
		public Advert(String filename, String targetApk, int adType) {
			this.filename = filename;
			this.targetApk = targetApk;
			this.adType = adType;
			
			// Types other than BANNER and INTERSTITIAL leave filepath null.
			if (adType == BANNER) {
				this.filepath = bannerRoot + "/" + this.filename;
			} else if (adType == INTERSTITIAL) {
				this.filepath = interstitialRoot + "/" + this.filename;
			}
		}
		
		public String getFilename() {
			return filename;
		}
		
		public String getFilepath() {
			return filepath;
		}
		
		public String getAPK() {
			return targetApk;
		}
		
		/**
		 * Returns as Constant BANNER, INTERSTITIAL, etc.
		 * @return Integer
		 */
		public int getAdType() {
			return adType;
		}
	}
}
