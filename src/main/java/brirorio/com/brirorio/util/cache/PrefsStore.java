/*
 * Wraps one private-mode SharedPreferences file. Its typed getters take a default, and its setters
 * write through a single shared editor.
 */
package brirorio.com.brirorio.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {

	private Context mContext = null; 
	private String prefsName = "zdr_conf";
	
	private SharedPreferences prefs = null;
	
	private SharedPreferences.Editor editor = null;	
	
	public PrefsStore(Context context,String prefsName) {		
		this.mContext = context; 
		// A null or empty name falls back to "zdr_conf".
		if(!TextUtils.isEmpty(prefsName))
		{
			this.prefsName = prefsName;
		}
		prefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);   
		editor = prefs.edit();
	}
	
	public void setString(String key,String value)
	{
		editor.putString(key, value);
        // commit writes synchronously, so the value is persisted when this returns.
        editor.commit();
	}
	
	public String getString(String key,String defaultValue)
	{        
        return prefs.getString(key,defaultValue);
	}	
	
	public void setBoolean(String key,boolean flag)
	{
        editor.putBoolean(key, flag);
        editor.commit();
	}
	
	public boolean getBoolean(String key,boolean defaultValue)
	{        
		return prefs.getBoolean(key, defaultValue);
	}
	
	
}
