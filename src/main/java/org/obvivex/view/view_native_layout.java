/*
 * A RelativeLayout that rotates NativeAdManager views on a Handler, showing one ad at a time.
 * loadAdRate draws a number from 0 to 99 and picks per-network rates from a JSON config held in
 * preferences or in a file on external storage; canShowAd makes a manager eligible when the draw
 * does not exceed its network's rate. Each loopRunnable round walks the next-manager chain to the
 * first eligible, loaded manager, hides the others, shows that one and advances, then
 * scheduleNextLoop picks the next delay or ends the loop. Attaching and detaching the view pause
 * and resume the posted round.
 */
package org.obvivex.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import common.lib.core.io.FileStorage;
import common.lib.core.util.AppLog;
import pref.store.util.core.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.obvivex.libnativemanager.NativeAdManager;
import org.obvivex.libnativemanager.R;
import org.obvivex.libnativemanager.rate.model.AdRateItem;
import org.json.JSONException;
import org.json.JSONObject;

public class view_native_layout extends RelativeLayout{

	private Context context;
	private FrameLayout nativeLayout;
	view_fb_native_view fbNativeView;
	private List<NativeAdManager> adManagers = new ArrayList<NativeAdManager>();
	private boolean stopped = false;
	AdShowListener layoutListener;
	private String logTag = "view_native_layout";
	Handler handler = new Handler();
	NativeAdManager currentAdManager;
	int loopDelay = 10000;
	/**
	 * Set when scheduleNextLoop posts a round; onAttachedToWindow reposts only when this is true.
	 */
	boolean scheduled = false;
	/**
	 * Counts rounds without a visible ad since the last loadAdRate; loopRunnable stops
	 * rescheduling once it passes 100.
	 */
	int retryCount = 0;

    public view_native_layout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public view_native_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public view_native_layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }
    
	/**
	 * One draw serves every network, so eligibility is nested by rate: with randomRate 30, a
	 * network at rate 30 or higher is eligible and one at 29 is not, and a rate of 0 passes only
	 * on a draw of 0. A null manager, a null name or a name not listed returns false.
	 */
	public boolean canShowAd(NativeAdManager nad){
		if(nad!=null){
			if(nad.getClassName()!=null){
				if(nad.getClassName().equals("view_fb_native_view")&&randomRate<=adRateItem.getFbRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_dap_native_view")&&randomRate<=adRateItem.getDapRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_kika_native_view")&&randomRate<=adRateItem.getKikaRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_batmobi_native_view")&&randomRate<=adRateItem.getBatmobiRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_pingstart_native_view")&&randomRate<=adRateItem.getPingstartRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_altamob_native_view")&&randomRate<=adRateItem.getAltamobRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_mobjoy_native_view")&&randomRate<=adRateItem.getMobjoyRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_pubnative_native_view")&&randomRate<=adRateItem.getPubnativeRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_mobvista_native_view")&&randomRate<=adRateItem.getMobvistaRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_yeahmobi_native_view")&&randomRate<=adRateItem.getYeahmobiRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_mobpower_native_view")&&randomRate<=adRateItem.getMobpowerRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_self_native_view")&&randomRate<=adRateItem.getSelfRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_mopub_native_view")&&randomRate<=adRateItem.getMopubRate()){
					return true;
				}
				else if(nad.getClassName().equals("view_admob_native_view")&&randomRate<=adRateItem.getAdmobRate()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Resets the list and flags and loads the HOMETOP rates; the outer catch covers the preference
	 * read, which sits outside loadAdRate's own try blocks.
	 */
	private void initLayout() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_home_native_layout, this, true);

        nativeLayout = findViewById(R.id.native_layout);
        adManagers.clear();
        loopEnabled = true;
        stopped = false;
        try{
        	loadAdRate(NativeAdManager.NativeAdPosition.HOMETOP);
        }
        catch (Exception e) {
			AppLog.error(logTag,e.toString());
		} catch (Throwable e) {
			AppLog.error(logTag,e.toString());
		}
    }
	/**
	 * Round delays in milliseconds: fbLoopDelay applies while the Facebook view is loaded or
	 * current, nativeLoopDelay otherwise.
	 */
	private int nativeLoopDelay = 10000;
	private int fbLoopDelay = 15000;
	public void setFbLoopDelayed(int delayed){
		fbLoopDelay = delayed;
	}
	public void setNatvieLoopDelayed(int delayed){
		nativeLoopDelay = delayed;
	}

	boolean loopEnabled = true;
	public void setIsLoop(boolean isLoop){
		loopEnabled = isLoop;
	}
	private boolean bigImageLightShow = false;

	public void setBigImageLightShow(boolean isShow){
		this.bigImageLightShow = isShow;
		
		if(adManagers!=null && adManagers.size()>0){
			for(int i=0;i<adManagers.size();i++){
				adManagers.get(i).setBigImageLightShow(bigImageLightShow);
			}
		}
	}
    Runnable loopRunnable = new Runnable() {

        @Override
        public void run() {
        	
        	if(adManagers==null)return;
        	
        	try {
        		
        		if(adManagers.size()>0){
					// The first round starts from the Facebook view only if the draw passes its
					// rate, else from the first list entry.
					if(currentAdManager == null){
						if (fbNativeView != null&&randomRate<=adRateItem.getFbRate()) {
							currentAdManager = fbNativeView;
						} else {
							currentAdManager = adManagers.get(0);
						}
					}
					boolean hasEligibleSuccess = false;
					for(int i = 0;i<adManagers.size();i++){
						if(canShowAd(adManagers.get(i))){
							if(adManagers.get(i).getIsSuccess()){
								hasEligibleSuccess  = true;
							}
						}

					}
					//判断当前是否有成功的广告，如果没有，当前显示状态不变循环等待。

					if(hasEligibleSuccess){
						if(layoutListener!=null){
							layoutListener.onAdShow();
						}
						
						// Only reached when hasEligibleSuccess is true; the walk stops at the first manager
						// on the chain that is both eligible and successful.
						do{
							// The walk follows getNextButtonAdManager links from the current
							// manager, so an eligible, loaded manager must be reachable on that
							// chain; a null link throws, the catch logs it and the round ends
							// without rescheduling.
							if(!canShowAd(currentAdManager)){
								currentAdManager = currentAdManager.getNextButtonAdManager();
							}
							else if(!currentAdManager.getIsSuccess()){
								currentAdManager = currentAdManager.getNextButtonAdManager();
							}
							else{
								break;
							}
						}while(true);
						
						for(int i=0;i<adManagers.size();i++){
								adManagers.get(i).hide();
						}
						
						if(canShowAd(currentAdManager)){
							if(currentAdManager.getIsSuccess()){
								currentAdManager.show();
							}
						}
						
						// Advance so the next round shows the following ad
						currentAdManager = currentAdManager.getNextButtonAdManager();
					}
		        }
        		
        		// hasVisibleAd holds what scheduleNextLoop found on its previous call, not the
        		// result of this round's show; stopped ends the loop at once, and with looping off
        		// the loop ends once an ad was on screen.
        		if((hasVisibleAd && !loopEnabled) || stopped){
            		return;
            	}
	            else{
	            	
	            	// Without a visible ad, give up after about 100 attempts
	            	if(!hasVisibleAd && retryCount++>100){
	            		return;
	            	}
	            	
					scheduleNextLoop();
				}
			} catch (Exception e) {
				AppLog.error(logTag,e.toString());
			} catch (Throwable e) {
				AppLog.error(logTag,e.toString());
			}
        }
    };
    
    boolean hasVisibleAd = false;
    public void scheduleNextLoop(){
    	try{
			// With the defaults, 15000 ms applies whenever the Facebook view has loaded or is
			// current, even if another ad is showing, and 10000 ms otherwise.
			if (fbNativeView != null&&(fbNativeView.getIsSuccess()||currentAdManager == fbNativeView)) {
				loopDelay = fbLoopDelay;
			}
			else{
				loopDelay = nativeLoopDelay;
			}

			// Only eligible managers are counted, through getIsShow, which is true for VISIBLE
			// views.
			hasVisibleAd = false;
			
			for(int i = 0;i<adManagers.size();i++){
				if(canShowAd(adManagers.get(i))){
					if(adManagers.get(i).getIsShow() ){
						hasVisibleAd = true;
				    }
				}
			}

			// When no eligible ad is on screen, the next round comes after 500 ms instead of a
			// full rotation delay.
			if(!hasVisibleAd){
			     loopDelay = 500;
			}

			// With looping off and the Facebook view loaded, refreshCurrentAd shows an ad once and
			// nothing is posted, so the loop ends here.
			if(!loopEnabled && fbNativeView!=null && fbNativeView.getIsSuccess()){
				refreshCurrentAd();
				return;
			}

			scheduled = true;
			handler.postDelayed(loopRunnable, loopDelay);
    	} catch (Exception e) {
			AppLog.error(logTag,e.toString());
		} catch (Throwable e) {
			AppLog.error(logTag,e.toString());
		}
    }
    
    /**
     * Unlike loopRunnable, this ignores the rate draw: it prefers the Facebook view whenever it
     * has loaded, else walks the chain from currentAdManager to any loaded manager, which must be
     * reachable. Either way currentAdManager ends on the Facebook view for later rounds.
     */
    private void refreshCurrentAd(){
    	//拿当前的广告顶上去
    	for(int i =0;i<adManagers.size();i++){
    			if(adManagers.get(i)==null){
    				adManagers.remove(i);
    			}
    	}
    	if(adManagers.size()>0){
			if(currentAdManager == null){
				if (fbNativeView != null) {
					currentAdManager = fbNativeView;
				} else {
					currentAdManager = adManagers.get(0);
				}
			}
			boolean hasSuccess = false;
			for(int i =0;i<adManagers.size();i++){
    			if(adManagers.get(i)!=null){
					if(adManagers.get(i).getIsSuccess()){
						hasSuccess = true;
					}       				
    			}
			}
			
			if(hasSuccess){
				if(layoutListener!=null){
					layoutListener.onAdShow();
				}
				if(fbNativeView != null && fbNativeView.getIsSuccess()){
		        	currentAdManager = fbNativeView;
		        	
		        	for(int i=0;i<adManagers.size();i++){
		    				adManagers.get(i).hide();
		        	}
		        	
		        	currentAdManager.show();
		        	
		        	currentAdManager = fbNativeView;
		        	
				}
				else{
					while(true){
						if(currentAdManager.getIsSuccess()){
							break;
						}
						else{
							currentAdManager = currentAdManager.getNextButtonAdManager();
						}
					}
					
		        	for(int i=0;i<adManagers.size();i++){
		        			adManagers.get(i).hide();
		        	}
		        	currentAdManager.show();
		        	currentAdManager = fbNativeView;
				}

			}							
			
        }
    }
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A rotation stopped by a detach goes on once the view is back, with one step posted.
		handler.removeCallbacks(loopRunnable);
		// scheduled becomes true only in scheduleNextLoop, so a layout whose rotation never
		// started stays idle on attach; the removeCallbacks just before keeps two rounds from
		// being pending at once.
		if (scheduled) {
			scheduleNextLoop();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The posted step holds this view and its activity, so it goes while the view is detached.
		handler.removeCallbacks(loopRunnable);
	}

	/**
	 * onAdShow fires on every round that finds a loaded ad, before the chosen view is shown, not
	 * once per layout.
	 */
	public interface AdShowListener{
		public void onAdShow();
	}
	
	public void setNatvieAdManagerlayoutInterface(AdShowListener adListener){
		layoutListener = adListener;
	}

	public AdRateItem getAdRateItem(){
		return adRateItem;
	}
	
	AdRateItem adRateItem = new AdRateItem();
	int randomRate = 0;
	public void loadAdRate(NativeAdManager.NativeAdPosition adType){

        // Preferences are tried first; the file on external storage is read only when no
        // preference value is stored.
        String jsonRate = PreferenceUtil.getString(getContext(), "ad_rate_info", "rate_info_json");
        retryCount = 0;
        // The if has no braces, so its body is the whole try statement below: building the path,
        // creating the folder and reading the file all run only when the preference is null.
        if(jsonRate==null)
        try {
        	// The file sits inside a folder of the same name, under a dot-prefixed folder named
        	// after the package.
        	File dir = new File(Environment.getExternalStorageDirectory().getPath()+"/."+context.getPackageName()+"/rate_info_json");
        	if(!dir.exists()){
        		dir.mkdirs();
        	}
        			
        		
        	String path = dir.getPath()+"/rate_info_json";
        	FileStorage fs = new FileStorage(context);
        	jsonRate = fs.readString(path);
        } catch (Exception e) {
			AppLog.error(logTag,e.toString());
		} catch (Throwable e) {
			AppLog.error(logTag,e.toString());
		}

		try {
			// A new draw on every call, so reloading can change which networks are eligible.
			randomRate = new Random().nextInt(100);
			// A string shorter than 5 characters is not parsed, and the previous adRateItem is
			// kept.
			if(jsonRate!=null && jsonRate.length()>=5){
				JSONObject jsonObj = new JSONObject(jsonRate);
				List<AdRateItem> list = AdRateItem.parseList(jsonObj);
				if(list!=null&&list.size()>=1){
					// The first item is the fallback; later matches overwrite it, so the last
					// matching item wins. BANNER and CHARGE both take MainPage, SHARE and SAVE
					// take SharePage, and a position with no mapping, such as BACK, keeps the
					// first item.
					adRateItem = list.get(0);
					for(AdRateItem item:list){
						if(adType == NativeAdManager.NativeAdPosition.HOMETOP && item.getRateType() == AdRateItem.AdRateType.HomeTop){
							adRateItem = item;
						}
						else if(adType == NativeAdManager.NativeAdPosition.EXIT && item.getRateType() == AdRateItem.AdRateType.ExitApp){
							adRateItem = item;
						}
						else if(adType == NativeAdManager.NativeAdPosition.SHARE && item.getRateType() == AdRateItem.AdRateType.SharePage){
							adRateItem = item;
						}
						else if(adType == NativeAdManager.NativeAdPosition.BANNER && item.getRateType()==AdRateItem.AdRateType.MainPage){
							adRateItem = item;
						}
						else if(adType == NativeAdManager.NativeAdPosition.CHARGE && item.getRateType()==AdRateItem.AdRateType.MainPage){
							adRateItem = item;
						}
						else if(adType == NativeAdManager.NativeAdPosition.SAVE && item.getRateType()==AdRateItem.AdRateType.SharePage){
							adRateItem = item;
						}
					}

					AppLog.debug(logTag, "getYeahmobRate2:"+adRateItem.getYeahmobiRate());
				}
			}
		} catch (JSONException e) {
			AppLog.error(logTag,e.toString());
		}catch (Exception e) {
			AppLog.error(logTag,e.toString());
		} catch (Throwable e) {
			AppLog.error(logTag,e.toString());
		}
	}
	
	/**
	 * After a rotation round this already points at the manager after the one shown;
	 * getVisiableInterface returns the one on screen.
	 */
	public NativeAdManager getCurrentNatvieManagerInterface(){
		return currentAdManager;
	}
	
	/**
	 * Casts each manager to View, so every entry must be a View; returns null when none is
	 * VISIBLE, including when all were hidden with INVISIBLE.
	 */
	public NativeAdManager getVisiableInterface(){
		for(NativeAdManager adManager:adManagers){
			if(((View)adManager).getVisibility()==View.VISIBLE){
				return adManager;
			}
		}
		return null;
	}
}
