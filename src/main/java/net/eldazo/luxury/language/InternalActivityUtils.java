/*
 * Applies the language code stored under "language" (fallback "cn") to the app's resource
 * configuration when this activity is created, then stores that code again.
 */
package net.eldazo.luxury.language;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.Locale;

import net.eldazo.luxury.utils.PreferenceUtils;

/**
 * 语言切换
 */
public class InternalActivityUtils extends Activity{  
	  @Override  
	  public void onCreate(Bundle savedInstanceState) {  
		  super.onCreate(savedInstanceState);  
		  
		  switchLanguage(PreferenceUtils.getString("language", "cn"));  
	  }  
	  
	  /** 
	   * 设置语言 
	   * @param language   可填写的参数: en，ja，ko，cn 
	   */  
	  public void switchLanguage(String language){  
	      //设置应用语言类  
		  Resources resources = getResources();
		  Configuration config = resources.getConfiguration();   
	      DisplayMetrics dm = resources.getDisplayMetrics();    
	      // A code other than en, ja, ko or cn leaves config.locale unchanged, but that code is
	      // still saved below.
	      if ("en".equals(language))   
	          config.locale = Locale.ENGLISH;  
	      else if ("ja".equals(language))  
	          config.locale = Locale.JAPANESE;  
	      else if ("ko".equals(language))  
	          config.locale = Locale.KOREAN;  
	      else if ("cn".equals(language))  
	          config.locale = Locale.SIMPLIFIED_CHINESE;  
	      
	      // Writes the changed locale back into the shared Resources, so strings loaded after this
	      // point use it.
	      resources.updateConfiguration(config, dm);  

	      //保存设置语言的类型  
	      PreferenceUtils.commitString("language", language);  
	  }   
}
