package com.peldelix.sdk.UI;

import com.peldelix.sdk.UI.components.DefaultSocialBarHandle;

import java.util.ArrayList;

/**
 * A singleton class that is used to configure the UI.
 */
public class Configuration {
	
	/**
	 * Listener that is called whenever the Configuration changed.
	 */
	public static interface OnConfigurationChangedListener{
		void onConfigurationChanged(Configuration configuration);
	}
	
	private static Configuration singleton;
	
	private Boolean isTablet;
	private int preferredSocialBarPosition = 1;
	private int actualSocialBarPosition;
	private float socialBarHandleOffset = 48;
	private boolean scaleSocialBarHandleOffset = true;
	private int socialBarPositionVisibility = 3;
	private DefaultSocialBarHandle socialBarHandle;
	private boolean useHitMask;
	
	private ArrayList<OnConfigurationChangedListener> onConfigurationChangedListeners = new ArrayList<Configuration.OnConfigurationChangedListener>();
	
	public static Configuration getInstance(){
		if(singleton == null){
			singleton = new Configuration();
		}
		return singleton;
	}
	
	private Configuration(){
		
	}
	
	public int getActualSocialBarPosition(){
		return actualSocialBarPosition;
	}
	
	public float getSocialBarHandleOffset(){
		return socialBarHandleOffset;
	}
	
	public boolean getScaleSocialBarHandleOffset(){
		return scaleSocialBarHandleOffset;
	}
	
	public int getSocialBarPositionVisibility(){
		return socialBarPositionVisibility;
	}
	
	public DefaultSocialBarHandle getSocialBarHandle(){
		return socialBarHandle;
	}
	
	public boolean getUseHitMask(){
		return useHitMask;
	}
	
	/**
	 * Sets whether the application is running on a tablet or phone. This
	 * decides the actual position when the preferred position is automatic.
	 * @param isTablet
	 */
	public void setIsTablet(boolean isTablet){
		this.isTablet = isTablet;
		updateActualSocialBarPosition();
		onConfigurationChanged();
	}
	
	/**
	 * Sets where the socialBarHandle should appear.
	 * The default value is the automatic position, which is resolved once
	 * setIsTablet has been called.
	 * @param preferredSocialBarPosition
	 */
	public void setPreferredSocialBarPosition(int preferredSocialBarPosition){
		this.preferredSocialBarPosition = preferredSocialBarPosition;
		updateActualSocialBarPosition();
		onConfigurationChanged();
	}
	
	/**
	 * Sets the visibility mode of the social bar handle.
	 * @param visibility
	 */
	public void setSocialBarHandleVisibility(int visibility){
		this.socialBarPositionVisibility = visibility;
		updateActualSocialBarPosition();
		onConfigurationChanged();
	}
	
	// Position 1 is automatic: it becomes 2 on tablets and 3 on phones once the device type is known.
	private void updateActualSocialBarPosition(){
		if(isTablet == null || preferredSocialBarPosition != 1)
			this.actualSocialBarPosition = preferredSocialBarPosition;
		else if(isTablet)
			this.actualSocialBarPosition = 2;
		else
			this.actualSocialBarPosition = 3;
	}
	
	/**
	 * Sets the vertical offset of the social bar handle from the top of the screen.
	 * @param socialBarHandleOffset
	 */
	public void setSocialBarHandleOffset(float socialBarHandleOffset){
		this.socialBarHandleOffset = socialBarHandleOffset;
		onConfigurationChanged();
	}
	
	/**
	 * Sets whether the social bar handle offset should be scaled according to screen density.
	 * @param scaleSocialBarHandleOffset
	 */
	public void setScaleSocialBarHandleOffset(boolean scaleSocialBarHandleOffset){
		this.scaleSocialBarHandleOffset = scaleSocialBarHandleOffset;
		onConfigurationChanged();
	}
	
	/**
	 * Sets the social bar handle.
	 * Use setUseHitMask to determine whether to set a hit mask for the social bar.
	 * @param socialBarHandle
	 */
	public void setSocialBarHandle(DefaultSocialBarHandle socialBarHandle){
		this.socialBarHandle = socialBarHandle;
		if (socialBarHandle != null) {
			socialBarHandle.updatePosition(actualSocialBarPosition);
		}
		onConfigurationChanged();
	}
	
	/**
	 * Sets whether to use a hit mask to make only the social bar touchable and
	 * discard all other touches.
	 * @param useHitMask
	 */
	public void setUseHitMask(boolean useHitMask){
		this.useHitMask = useHitMask;
		onConfigurationChanged();
	}
	
	/**
	 * Add an OnConfigurationChangedListener to be called when the Configuration changed.
	 * @param onConfigurationChangedListener
	 */
	public void addOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener){
		onConfigurationChangedListeners.add(onConfigurationChangedListener);
	}
	
	/**
	 * Removes an OnConfigurationChangedListener previously added.
	 * @param onConfigurationChangedListener
	 */
	public void removeOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener){
		onConfigurationChangedListeners.remove(onConfigurationChangedListener);
	}
	
	private void onConfigurationChanged(){
		for(OnConfigurationChangedListener onConfigurationChangedListener : onConfigurationChangedListeners){
			onConfigurationChangedListener.onConfigurationChanged(this);
		}
	}
}
